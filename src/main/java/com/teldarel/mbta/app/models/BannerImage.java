package com.teldarel.mbta.app.models;

/**
 * One banner of the banner_images response. Gson fills the fields from "image_url" and "link"
 * through the snake-case naming policy of the banner adapter.
 */
public class BannerImage {

    private String imageUrl;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
