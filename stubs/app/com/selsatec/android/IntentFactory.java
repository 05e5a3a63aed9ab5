// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;

import com.selsatec.android.widget.ImageViewActivity;

/**
 * Intents for the framework's own screens.
 */
public class IntentFactory {

    /** Opens the full-screen image viewer on a local image file. */
    public static Intent createImageViewIntent(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.EXTRA_IMAGE_DATA_TYPE, 0);
        intent.putExtra(ImageViewActivity.EXTRA_IMAGE_PATH, imagePath);
        return intent;
    }
}
