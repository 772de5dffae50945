/*
 * A floating value indicator: a ViewGroup whose single TextView is sized by a() to a square that
 * fits the widest text expected, with padding, extra height and offset added around it. The
 * constructor reads the style attributes, builds the text, sizes the square and attaches
 * markerDrawable with this view as its callback. onMeasure and onLayout place the text in the
 * top-left of the padded area and give the drawable the whole padded area, and dispatchDraw paints
 * the drawable before the text. b() and a() come back from the drawable; b() shows the text, and
 * both forward to the parent when it implements b.a_2.
 */
package org.adw.library.widgets.discreteseekbar.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.R;
import org.adw.library.widgets.discreteseekbar.a.a.c;
import org.adw.library.widgets.discreteseekbar.a.b.b;

/**
 * Draws markerDrawable behind a single-line value text, which is laid out in a square of side
 * squareSide inside equal padding.
 */
public class a_2 extends ViewGroup implements b.a_2 {
    /**
     * Larger of the measured width and height of the sizing text; recomputed in a() and used by
     * onMeasure and onLayout.
     */
    private int squareSide;
    private TextView valueText;
    /**
     * Drawable painted behind the value text.
     */
    b markerDrawable;

    /**
     * Extra pixels added below the measured height.
     */
    private int offset;

    public a_2(Context context, AttributeSet attrs, int defStyleAttr,
               String text, int radius, int offset) {
        super(context, attrs, defStyleAttr);

        setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Parse style attributes
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.DiscreteSeekBar, R.attr.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);

        // 4 dp in pixels; the padding is twice that, for example 16 px at density 2.
        int paddingTmp = (int) (4 * displayMetrics.density);
        int indicatorPadding = paddingTmp * 2;

        int textAppearance = attributes.getResourceId(R.styleable.DiscreteSeekBar_dsb_indicatorTextAppearance,
                R.style.Widget_DiscreteIndicatorTextAppearance);

        //Init TextView
        valueText = new TextView(context);
        // Horizontal padding on the text itself, so the measured width in a() includes it.
        valueText.setPadding(indicatorPadding, 0, indicatorPadding,  0);
        valueText.setTextAppearance(context, textAppearance);
        valueText.setGravity(Gravity.CENTER);
        valueText.setText(text);
        valueText.setMaxLines(1);
        valueText.setSingleLine(true);
        c.a(valueText, View.TEXT_DIRECTION_LOCALE);
        // Starts hidden; b() shows it and d() hides it again.
        valueText.setVisibility(View.INVISIBLE);

        setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);

        // Sizes squareSide before the first measure pass.
        a(text);

        this.offset = offset;

        ColorStateList indicatorColor = attributes.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);

        markerDrawable = new b(indicatorColor, radius);
        markerDrawable.setCallback(this);
        markerDrawable.a(this);
        markerDrawable.a(indicatorPadding);

        // The default is 8 dp, which the dsb_indicatorElevation attribute overrides.
        float dsbIndicatorElevation = displayMetrics.density * 8; // 8dp default
        dsbIndicatorElevation = attributes.getDimension(R.styleable.DiscreteSeekBar_dsb_indicatorElevation, dsbIndicatorElevation);

        ViewCompat.setElevation(this, dsbIndicatorElevation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            c.a(this, markerDrawable);
        }

        // TypedArray must be recycled once its values are read.
        attributes.recycle();
    }

    public void a(String text) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Measures "-" plus the text, so the square also fits a leading minus; for "100" it is
        // sized for "-100". The view then shows that string until setValue replaces it.
        valueText.setText("-" + text);

        // AT_MOST with the screen size lets the single-line text take its natural size, capped by
        // the display.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        valueText.measure(widthSpec, heightSpec);
        squareSide = Math.max(valueText.getMeasuredWidth(), valueText.getMeasuredHeight());

        // A view cannot be added while it already has a parent, so it is removed before it is
        // added again with the new square size.
        removeView(valueText);
        addView(valueText, new FrameLayout.LayoutParams(squareSide, squareSide, Gravity.LEFT | Gravity.TOP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn first, so the children's text appears on top of the drawable.
        markerDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int borderSpace = getPaddingLeft() + getPaddingRight();
        int widthSize = squareSide + borderSpace;
        borderSpace = getPaddingTop() + getPaddingBottom();
        int hexagonHeight = squareSide + borderSpace;

        // Adds about 0.2 times squareSide of extra height: for squareSide = 100 this is
        // (141 - 100) / 2 = 20 px, added along with the offset.
        int hexDiff = (int)(1.41f*squareSide-squareSide)/2;
        // For example, with squareSide 100, 8 px padding on each side and offset 10, the view is
        // 116 wide and 116 + 20 + 10 = 146 high.
        int heightSize = hexagonHeight + hexDiff + offset;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // The text keeps its square at the top-left of the padded area, while the drawable bounds
        // also take the extra height.
        valueText.layout(left, top, squareSide + left, squareSide + top);
        markerDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed so redraw requests from markerDrawable, whose callback is this view, invalidate
        // it.
        return who == markerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // c() runs on every attach.
        c();
    }

    public void setValue(CharSequence value) {
        valueText.setText(value);
    }

    public CharSequence getValue() {
        return valueText.getText();
    }

    public void c() {
        markerDrawable.stop();
        markerDrawable.b();
    }

    public void d() {
        // The text is hidden before markerDrawable.c() runs.
        markerDrawable.stop();
        valueText.setVisibility(View.INVISIBLE);
        markerDrawable.c();
    }

    /**
     * Called back through the b.a_2 interface; it makes the text visible and passes the call up
     * the parent chain.
     */
    @Override
    public void b() {
        valueText.setVisibility(View.VISIBLE);
        if (getParent() instanceof b.a_2) {
            ((b.a_2)getParent()).b();
        }
    }

    @Override
    public void a() {
        if (getParent() instanceof b.a_2) {
            ((b.a_2)getParent()).a();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops markerDrawable once the view leaves the window.
        markerDrawable.stop();
    }


}
