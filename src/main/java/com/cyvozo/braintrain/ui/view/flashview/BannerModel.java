/*
 * Immutable pair of strings set once in the constructor. Neither value is checked, so either
 * getter may return null or an empty string.
 */
package com.cyvozo.braintrain.ui.view.flashview;

/**
 * One banner page: the image to show and the page a tap opens.
 */
public class BannerModel {
    private String imageUrl;
    private String linkUrl;

    public BannerModel(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
