/*
 * Holds the content of one introduction page, set only in the constructor. PageAdapter puts an
 * instance into a Bundle under "page" for IntroductionPageFragment, and builds the trailing blank
 * page from empty strings and a zero id.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import java.io.Serializable;

/**
 * One introduction page: title, text and the drawable resource shown with them. Serializable,
 * because it travels in the page fragment's arguments.
 */
public class Page implements Serializable {

    private String title;
    private String subtitle;
    private int imageResId;

    public Page(String title, String subtitle, int imageResId) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The drawable resource id of the page image.
     */
    public int getImageResId() {
        return imageResId;
    }
}
