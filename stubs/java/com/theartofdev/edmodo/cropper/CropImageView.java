// Stand-in for the Android Image Cropper library's CropImageView: only the guideline setting the
// app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
