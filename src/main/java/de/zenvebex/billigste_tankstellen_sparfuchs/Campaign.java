package de.zenvebex.billigste_tankstellen_sparfuchs;

/**
 * A campaign shown as a card on the details screen.
 */
class Campaign {
    private int id;
    private String message;
    private int iconResource;
    private boolean ad;

    public Campaign(int id, String message, int iconResource, boolean ad) {
        this.id = id;
        this.message = message;
        this.iconResource = iconResource;
        this.ad = ad;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isAd() {
        return ad;
    }
}
