package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import java.io.Serializable;

/**
 * One introduction page: title, text and the drawable resource shown with them. Serializable,
 * because it travels in the page fragment's arguments.
 */
public class Page implements Serializable {

    private String title;
    private String subtitle;
    private int index;

    public Page(String title, String subtitle, int index) {
        this.title = title;
        this.subtitle = subtitle;
        this.index = index;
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
    public int getIndex() {
        return index;
    }
}
