// Stand-in for the Android Image Cropper library: holds only the guidelines choice the app passes to the crop builder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
