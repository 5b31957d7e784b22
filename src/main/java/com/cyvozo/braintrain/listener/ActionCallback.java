package com.cyvozo.braintrain.listener;

/**
 * The avatar picker's two choices: take a photo with the camera, or pick one from the album.
 */
public interface ActionCallback {

    public void onCameraClick();

    public void onAlbumClick();
}
