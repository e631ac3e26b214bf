/*
 * Plain data holder for one premium feature row, with a title, a description, an icon resource and
 * an optional larger image resource. A mutable toggled flag lets the list remember whether that
 * larger image is expanded. A big image resource of 0 means there is none, and hasBigImage reports
 * exactly that.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

class PremiumFeature
{
    private String title;
    private String description;
    private int iconResource;
    private int bigImageResource;
    private boolean toggled;

    public PremiumFeature(String title, String description, int iconResource)
    {
        this.title = title;
        this.description = description;
        this.iconResource = iconResource;

        // The three-argument form uses 0 as the marker for no big image; toggled starts false in
        // both constructors as the field default.
        this.bigImageResource = 0;
    }

    public PremiumFeature(String title, String description, int iconResource, int bigImageResource)
    {
        this.title = title;
        this.description = description;
        this.iconResource = iconResource;

        this.bigImageResource = bigImageResource;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public int getIconResource()
    {
        return iconResource;
    }

    public int getBigImageResource()
    {
        return bigImageResource;
    }

    public boolean hasBigImage()
    {
        return bigImageResource != 0;
    }

    public boolean isToggled()
    {
        return toggled;
    }

    public void setToggled(boolean toggled)
    {
        this.toggled = toggled;
    }
}
