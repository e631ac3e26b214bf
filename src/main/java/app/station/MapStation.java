package app.station;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.Serializable;

import app.prileza.StationPrice;

/**
 * Station price entry for the map, carrying an icon plus the icon-to-reload and highlighted flags
 * used by MapStationList.
 */
public class MapStation extends StationPrice implements Serializable
{
    private transient Bitmap icon;
    private boolean iconToReload;
    private boolean highlighted;
    private double fuelConsumption;
    private double currentTankVolume;

    public MapStation()
    {

    }

    public MapStation(long id)
    {
        super(id);
    }

    public Drawable toDrawable(Resources resources)
    {
        // Without an icon, the fixed car drawable is returned instead of a rounded bitmap.
        if (getIcon() == null)
            return resources.getDrawable(R.drawable.ic_drive_eta_black_48dp);

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, getIcon());
        roundedDrawable.setCircular(true);
        return roundedDrawable;
    }

    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public void setIconToReload(boolean iconToReload)
    {
        this.iconToReload = iconToReload;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public boolean getIconToReload()
    {
        return iconToReload;
    }

    public boolean getHighlighted()
    {
        return highlighted;
    }

    /**
     * The profile name is kept as the brand, which the settings list shows as the title.
     */
    public String getName()
    {
        return getBrand();
    }

    public void setName(String name)
    {
        setBrand(name);
    }

    /**
     * The tank volume in litres is kept as the price, which the settings list shows beside the
     * fuel type.
     */
    public double getTankVolume()
    {
        return getPrice();
    }

    public void setTankVolume(double tankVolume)
    {
        setPrice(tankVolume);
    }

    public double getFuelConsumption()
    {
        return fuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption)
    {
        this.fuelConsumption = fuelConsumption;
    }

    public double getCurrentTankVolume()
    {
        return currentTankVolume;
    }

    public void setCurrentTankVolume(double currentTankVolume)
    {
        this.currentTankVolume = currentTankVolume;
    }
}
