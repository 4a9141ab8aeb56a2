// Stand-in for com.android.camera.CropImageIntentBuilder, which no registry here serves. Builds a
// crop request for the system image cropper ("com.android.camera.action.CROP") that writes the
// cropped picture to a given Uri.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outlineColor;
    private boolean hasOutlineColor;
    private Uri sourceImage;

    /** outputX and outputY are the size in pixels of the cropped picture, written to saveUri. */
    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    /** Colour of the crop frame, as an ARGB int. */
    public void setOutlineColor(int color) {
        outlineColor = color;
        hasOutlineColor = true;
    }

    /** The picture to crop. */
    public void setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
    }

    /**
     * Returns the crop request. The aspect ratio is the output size reduced by its greatest common
     * divisor, so 200 x 200 asks for 1:1.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(ACTION_CROP);
        if (sourceImage != null) {
            intent.setDataAndType(sourceImage, "image/*");
        } else {
            intent.setType("image/*");
        }
        intent.putExtra("crop", "true");
        if (outputX > 0 && outputY > 0) {
            int divisor = gcd(outputX, outputY);
            intent.putExtra("aspectX", outputX / divisor);
            intent.putExtra("aspectY", outputY / divisor);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        if (hasOutlineColor) {
            intent.putExtra("outlineColor", outlineColor);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra("outputFormat", "JPEG");
        // The picture goes to saveUri, so the cropper need not send a bitmap back in the result.
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int rest = a % b;
            a = b;
            b = rest;
        }
        return a;
    }
}
