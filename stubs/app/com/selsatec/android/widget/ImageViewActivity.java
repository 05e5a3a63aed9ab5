// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen image viewer. Its intent names the image: EXTRA_IMAGE_DATA_TYPE 0 with a file path or 1
 * with a content Uri string in EXTRA_IMAGE_PATH, and optionally the owner's EXTRA_UID and EXTRA_NICKNAME.
 * The image is decoded in the background to at most the screen size. A header holds the back button,
 * the title and a right button (hidden until a subclass shows it); a button row sits at the bottom.
 */
public class ImageViewActivity extends DataLoadableActivity {

    private static final String TAG = ImageViewActivity.class.getSimpleName();

    public static final String EXTRA_IMAGE_DATA_TYPE = "imageDataType";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_NICKNAME = "nickname";

    /** 0: imagePath is a file path; 1: imagePath is a content Uri string. */
    protected int imageDataType;
    protected String imagePath;
    /** The decoded image; null until it is loaded or when it cannot be read. */
    protected Bitmap imageBitmap;
    protected String uid;
    protected String nickname;

    /** The row at the bottom of the screen. */
    protected View bottomLayout;

    private ImageView imageView;
    private TextView titleView;
    private View rightButtonLayout;
    private Button rightButton;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        imageDataType = intent.getIntExtra(EXTRA_IMAGE_DATA_TYPE, 0);
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        uid = intent.getStringExtra(EXTRA_UID);
        nickname = intent.getStringExtra(EXTRA_NICKNAME);
        // the image is decoded once, when the screen is created
        reloadOnResume = false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout header = new RelativeLayout(this);
        header.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        header.setMinimumHeight(dp(48));

        Button backButton = createButton("返回");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(backButton, backParams);

        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setText(getTitle());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(titleView, titleParams);

        FrameLayout rightLayout = new FrameLayout(this);
        rightLayout.setVisibility(View.GONE);
        rightButton = createButton("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClick();
            }
        });
        rightLayout.addView(rightButton);
        rightButtonLayout = rightLayout;
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(rightLayout, rightParams);

        root.addView(header, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER);
        bottom.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        Button closeButton = createButton("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottom.addView(closeButton);
        bottomLayout = bottom;
        root.addView(bottom, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);
    }

    @Override
    protected void initListeners() {
    }

    /** Decodes the image named by the intent, at most the size of the screen. */
    @Override
    protected DataFromServer queryData(String... params) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = decodeImage(metrics.widthPixels, metrics.heightPixels);
        return new DataFromServer().setSuccess(bitmap != null).setReturnValue(bitmap);
    }

    @Override
    protected void refreshToView(Object returnValue) {
        imageBitmap = (Bitmap) returnValue;
        imageView.setImageBitmap(imageBitmap);
    }

    private Bitmap decodeImage(int reqWidth, int reqHeight) {
        if (imagePath == null) {
            return null;
        }
        if (imageDataType == 0) {
            return BitmapFactory.decodeFile(imagePath, BitmapHelper.createDecodeOptions(imagePath, reqWidth, reqHeight));
        }
        if (imageDataType == 1) {
            Uri uri = Uri.parse(imagePath);
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(in, null, bounds);
                } finally {
                    in.close();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
                in = getContentResolver().openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + imagePath, e);
                return null;
            }
        }
        return null;
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The layout around the right button of the header; hidden at first. */
    public View getRightButtonLayout() {
        return rightButtonLayout;
    }

    /** The right button of the header; hidden at first. */
    public Button getRightButton() {
        return rightButton;
    }

    /** The right button of the header was pressed. */
    protected void onRightButtonClick() {
    }

    private Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
