/*
 * Holds one game entry's title, image and URL, set in the constructor and exposed only through
 * getters.
 */
package com.dalbetix.status.Items;

public class GamesItem {

    private String title;
    private String img;
    private String url;

    public GamesItem(String title, String img, String url) {
        this.title = title;
        this.img = img;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
