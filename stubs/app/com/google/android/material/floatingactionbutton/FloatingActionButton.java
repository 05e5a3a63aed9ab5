// Stand-in for Material Components' FloatingActionButton (com.google.android.material), which is not served here: written from its callers.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A round action button floating above the content: an image button on an oval of the theme's
 * accent colour, unless the layout gives it a background.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            TypedValue accent = new TypedValue();
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
                oval.setColor(accent.data);
            }
            setBackground(oval);
        }
    }
}
