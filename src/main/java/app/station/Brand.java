/*
 * Serializable Period subtype that adds a numeric id and a logo bitmap that serialization skips.
 */
package app.station;

import android.graphics.Bitmap;

import java.io.Serializable;

import app.prileza.Period;

public class Brand extends Period implements Serializable
{
    private long id;
    /**
     * Marked transient, so after deserialization it is null until setLogo is called again.
     */
    private transient Bitmap logo;

    public void setId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    public void setLogo(Bitmap image)
    {
        logo = image;
    }

    public Bitmap getLogo()
    {
        return logo;
    }

}
