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
 * Draws a behind a single-line value text, which is laid out in a square of side c_3 inside equal
 * padding.
 */
public class a_2 extends ViewGroup implements b.a_2 {
    private int c_3;
    private TextView b_3;
    /**
     * Drawable painted behind the value text.
     */
    b a;

    private int d;

    public a_2(Context context, AttributeSet attrs, int defStyleAttr,
               String text, int radius, int offset) {
        super(context, attrs, defStyleAttr);

        setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Parse style attributes
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.DiscreteSeekBar, R.attr.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);

        // 4dp is doubled: at density 2 this gives 16 px of padding on every side of the view and
        // on the left and right of the text.
        int paddingTmp = (int) (4 * displayMetrics.density);
        int indicatorPadding = paddingTmp * 2;

        int textAppearance = attributes.getResourceId(R.styleable.DiscreteSeekBar_dsb_indicatorTextAppearance,
                R.style.Widget_DiscreteIndicatorTextAppearance);

        //Init TextView
        b_3 = new TextView(context);
        b_3.setPadding(indicatorPadding, 0, indicatorPadding,  0);
        b_3.setTextAppearance(context, textAppearance);
        b_3.setGravity(Gravity.CENTER);
        b_3.setText(text);
        b_3.setMaxLines(1);
        b_3.setSingleLine(true);
        c.a(b_3, View.TEXT_DIRECTION_LOCALE);
        b_3.setVisibility(View.INVISIBLE);

        setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);

        // Sizing uses the text with a leading minus, so the negative form also fits. It also
        // replaces the text set above until setValue is called.
        a(text);

        this.d = offset;

        ColorStateList indicatorColor = attributes.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);

        a = new b(indicatorColor, radius);
        a.setCallback(this);
        a.a(this);
        a.a(indicatorPadding);

        // 8dp unless the style sets dsb_indicatorElevation.
        float dsbIndicatorElevation = displayMetrics.density * 8; // 8dp default
        dsbIndicatorElevation = attributes.getDimension(R.styleable.DiscreteSeekBar_dsb_indicatorElevation, dsbIndicatorElevation);

        ViewCompat.setElevation(this, dsbIndicatorElevation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            c.a(this, a);
        }

        attributes.recycle();
    }

    public void a(String text) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        b_3.setText("-" + text);

        int i = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int j = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        b_3.measure(i, j);
        // The square side is the larger of the measured width and height.
        c_3 = Math.max(b_3.getMeasuredWidth(), b_3.getMeasuredHeight());

        // Removing first keeps the child added only once, because addView throws if the view
        // already has a parent.
        removeView(b_3);
        addView(b_3, new FrameLayout.LayoutParams(c_3, c_3, Gravity.LEFT | Gravity.TOP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn first so the text appears over it.
        a.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int borderSpace = getPaddingLeft() + getPaddingRight();
        int widthSize = c_3 + borderSpace;
        borderSpace = getPaddingTop() + getPaddingBottom();
        int hexagonHeight = c_3 + borderSpace;

        // Adds about 0.2 times c_3 of extra height: for c_3 = 100 this is (141 - 100) / 2 = 20 px,
        // added along with the offset d.
        int hexDiff = (int)(1.41f*c_3-c_3)/2;
        int heightSize = hexagonHeight + hexDiff + d;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        b_3.layout(left, top, c_3 + left, c_3 + top);
        a.setBounds(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed so redraw requests from a, whose callback is this view, invalidate it.
        return who == a || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        c();
    }

    public void setValue(CharSequence value) {
        b_3.setText(value);
    }

    public CharSequence getValue() {
        return b_3.getText();
    }

    public void c() {
        a.stop();
        a.b();
    }

    public void d() {
        // The text is hidden before a.c() runs.
        a.stop();
        b_3.setVisibility(View.INVISIBLE);
        a.c();
    }

    @Override
    public void b() {
        // Shows the text, then forwards the call to the parent only if the parent implements the
        // same interface.
        b_3.setVisibility(View.VISIBLE);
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
        a.stop();
    }


}
