package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.adw.library.widgets.discreteseekbar.a.a_2;
import org.adw.library.widgets.discreteseekbar.a.b.b;

/**
 * Replacement of the DiscreteSeekBar slider library. The framework's SeekBar steps from 0 to the
 * layout's android:max and takes the touches; while a finger is on it, the a_2 marker stands over
 * the thumb and shows the transformed value.
 */
public class DiscreteSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /**
         * A finger starts moving the slider.
         */
        void a(DiscreteSeekBar seekBar);

        /**
         * The finger lets go.
         */
        void b(DiscreteSeekBar seekBar);
    }

    public interface NumericTransformer {
        int transform(int value);
    }

    private final AttributeSet attrs;
    private OnProgressChangeListener listener;
    private NumericTransformer transformer;
    private a_2 marker;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setOnSeekBarChangeListener(this);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
    }

    private String markerText(int value) {
        return String.valueOf(transformer == null ? value : transformer.transform(value));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (marker != null) {
            marker.setValue(markerText(value));
            moveMarker();
        }
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int radius = getThumb().getIntrinsicWidth() / 2;
        // The marker is sized to the widest value, the maximum.
        marker = new a_2(getContext(), attrs, R.attr.discreteSeekBarStyle, markerText(getMax()), radius, radius);
        marker.setValue(markerText(getProgress()));
        Floater floater = new Floater(getContext());
        floater.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) getRootView()).addView(floater);
        moveMarker();
        if (listener != null) {
            listener.a(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        marker.d();
        marker = null;
        if (listener != null) {
            listener.b(this);
        }
    }

    /**
     * Stands the marker's bottom on the thumb's bottom, centred over the thumb.
     */
    private void moveMarker() {
        int[] location = new int[2];
        getLocationInWindow(location);
        Rect thumb = getThumb().getBounds();
        marker.measure(0, 0);
        marker.setX(location[0] + getPaddingLeft() - getThumbOffset() + thumb.centerX()
                - marker.getMeasuredWidth() / 2f);
        marker.setY(location[1] + getPaddingTop() + thumb.bottom - marker.getMeasuredHeight());
    }

    /**
     * Holds the marker over the window and takes it away once the marker has closed.
     */
    private static class Floater extends FrameLayout implements b.a_2 {

        Floater(Context context) {
            super(context);
        }

        @Override
        public void a() {
            ((ViewGroup) getParent()).removeView(this);
        }

        @Override
        public void b() {
        }
    }
}
