// Stand-in for Android Image Cropper's CropImageView: only the option values the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }

    public enum CropShape { OVAL }
}
