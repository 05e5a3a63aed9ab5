/*
 * An EditText that draws its left search icon and hint centred until it first gains focus while
 * empty, and again after it loses focus while empty. Whenever focusedEmpty is set, the icons sit
 * at normal positions, with a clear icon on the right while text exists. Tapping that icon empties
 * the field. Pressing Enter hides the soft keyboard and passes the text to an
 * OnSearchClickListener. Focus, key and text callbacks only update fields, and onDraw reads those
 * fields to choose the layout.
 */
package cc.freetimes.common.SortAndSearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.freetimes.emerman.client.R;

public class SearchEditText extends EditText implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
    private Drawable styledClearIcon; // 外部设置的清除图标
    private Drawable clearIcon; // 用来显示在EditText边框的清除图标
    private Drawable searchIcon; // 搜索图标
    private Drawable[] compoundDrawables; // 用来显示在EditText边框的其它图标位置，0 : left位置需要显示的图标，1：top位置需要显示的图标，2：right位置需要显示的图标，3：bottom位置需要显示的图标；
    private boolean focusedEmpty = false; // 输入框有焦点且输入框里面的内容为空
    private boolean enterPressed = false; // 最近一次按键是否为回车键
    private int touchX, touchY; // 用来存储点击位置的坐标
    private Rect clearIconBounds; // 放置清除图标大小和位置的Rect();

    /**
     * Set through setOnSearchClickListener; while it is null, Enter only updates enterPressed.
     */
    private OnSearchClickListener searchClickListener;

    public interface OnSearchClickListener {
        void onSearchClick(View v, String text);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStyledAttributes(context, attrs);
        initListeners();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        loadStyledAttributes(context, attrs);
        initListeners();
    }

    private void initListeners() {
        this.setOnFocusChangeListener(this);
        this.setOnKeyListener(this);
        this.addTextChangedListener(this);
    }

    private void loadStyledAttributes(Context context, AttributeSet attrs) {
        // Only index 0 of the SearchEditText styleable is read, as the clear icon; the array is
        // recycled straight after, as TypedArray requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
        if (typedArray != null) {
            styledClearIcon = typedArray.getDrawable(0);
            typedArray.recycle();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes right after Enter leave focusedEmpty alone. With an empty field, gaining
        // focus sets the flag and losing focus clears it; a non-empty field keeps its previous
        // value.
        if (!enterPressed) {
            String text = getText().toString();
            if (TextUtils.isEmpty(text)) {
                focusedEmpty = hasFocus;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The icon is only chosen here; it reaches the screen through onDraw's
        // setCompoundDrawablesWithIntrinsicBounds call, which runs only while focusedEmpty is
        // true.
        clearIcon = (this.length() < 1) ? null : styledClearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusedEmpty) {
            if (this.length() < 1) {
                clearIcon = null;
            }
            this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
        } else {
            // The compound drawables are captured once, on the first draw outside the
            // focused-empty state, and their left entry becomes searchIcon for all later draws.
            if (compoundDrawables == null) {
                compoundDrawables = this.getCompoundDrawables();
            }

            if (searchIcon == null) {
                searchIcon = compoundDrawables[0];
            }

            // 计算总宽度
            float hintTextWidth = getPaint().measureText(this.getHint().toString()); // 得到hint文字长度
            int drawablePadding = this.getCompoundDrawablePadding(); // 得到左侧图标和文字的距离
            // Total width is icon plus hint plus their gap; the shift is half the space left after
            // it and both paddings, e.g. width 600, paddings 20 and 20, icon 40, hint 200, gap 10
            // give total 250 and shift (600-250-40)/2 = 155.
            float totalWidth = searchIcon.getIntrinsicWidth() + hintTextWidth + drawablePadding;

            // 将图标和hint文字居中显示
            canvas.translate((this.getWidth() - totalWidth - this.getPaddingLeft() - this.getPaddingRight()) / 2, 0);
        }
        // Runs after the optional translate, so text and drawables are painted at the shifted
        // position.
        super.onDraw(canvas);
    }

    /**
     * 监听用户是否点击了删除图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) { // 输入框里面内容不为空
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                if (clearIconBounds == null) {
                    clearIconBounds = new Rect();
                }
                // 取控件的可见区域，右侧清除图标宽度的范围作为点击区域
                this.getGlobalVisibleRect(clearIconBounds);
                // The hit area is the view's global visible rect cut to its rightmost icon-wide
                // strip, e.g. a rect spanning 100..700 with a 48-pixel icon leaves 652..700.
                clearIconBounds.left = clearIconBounds.right - clearIcon.getIntrinsicWidth();
                if (clearIconBounds.contains(touchX, touchY)) {
                    this.setText(""); // 置空
                }
            }
        }
        // Every event still gets EditText's normal touch handling, including a tap that cleared
        // the text.
        return super.onTouchEvent(event);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key event rewrites the flag, so any non-Enter key clears it and onFocusChange
        // tracks focus again.
        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        // Acts only on Enter's down event, so one press triggers one search, and the listener
        // receives the current text after the keyboard is hidden.
        if (enterPressed && searchClickListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            searchClickListener.onSearchClick(v, this.getText().toString());
        }
        // Returning false leaves every key, Enter included, to EditText's default handling.
        return false;
    }
}
