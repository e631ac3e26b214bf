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
 * Station price entry for the map, carrying an icon plus the in-range and highlighted flags used
 * by MapStationList.
 */
public class MapStation extends StationPrice implements Serializable
{
    private Bitmap icon;
    private boolean inRange;
    private boolean highlighted;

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
        roundedDrawable.a(true);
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

    public void setInRange(boolean inRange)
    {
        this.inRange = inRange;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public boolean getInRange()
    {
        return inRange;
    }

    public boolean getHighlighted()
    {
        return highlighted;
    }
}
