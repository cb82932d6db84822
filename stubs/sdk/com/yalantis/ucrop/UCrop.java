// Stand-in for uCrop's UCrop (com.yalantis.ucrop). The only served builds, com.yalantis:ucrop up to 2.2.0,
// are made for the pre-androidx support library: UCropActivity extends
// android.support.v7.app.AppCompatActivity from com.android.support:appcompat-v7, which only Google's
// repository serves, so they can't link here. Only the result code and the intent extras the app and the
// stand-in UCropActivity use.
package com.yalantis.ucrop;

/**
 * There is no builder: uCrop's of, withAspectRatio, withMaxResultSize, start, getOutput and
 * getError are absent, so callers set and read these extras themselves.
 */
public final class UCrop {
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    public static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName";
    public static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private UCrop() {
    }
}
