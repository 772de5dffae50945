package org.adw.library.widgets.discreteseekbar.a.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Replacement of the DiscreteSeekBar slider library: the bubble behind the value marker. It opens
 * from a circle of the given radius to its whole bounds and closes back, telling its listener.
 */
public class b extends Drawable {

    /**
     * Told when the bubble has closed (a) or opened (b).
     */
    public interface a_2 {
        void a();

        void b();
    }

    private final ColorStateList color;
    private final int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();
    private a_2 listener;
    private int offset;
    private float openness;
    private ValueAnimator animator;

    public b(ColorStateList color, int radius) {
        this.color = color;
        this.radius = radius;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * The padding between the bounds and the bottom of the closed circle.
     */
    public void a(int offset) {
        this.offset = offset;
    }

    public void b() {
        animateTo(1f);
    }

    public void c() {
        animateTo(0f);
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void animateTo(final float target) {
        animator = ValueAnimator.ofFloat(openness, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openness = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (target == 1f) {
                    listener.b();
                } else {
                    listener.a();
                }
            }
        });
        animator.start();
    }

    private RectF shape() {
        Rect bounds = getBounds();
        float x = bounds.exactCenterX();
        float y = bounds.bottom + offset - radius;
        shape.set(x - radius + (bounds.left - x + radius) * openness,
                y - radius + (bounds.top - y + radius) * openness,
                x + radius + (bounds.right - x - radius) * openness,
                y + radius + (bounds.bottom - y - radius) * openness);
        return shape;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bubble = shape();
        paint.setColor(color.getColorForState(getState(), color.getDefaultColor()));
        canvas.drawRoundRect(bubble, bubble.width() / 2, bubble.width() / 2, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        RectF bubble = shape();
        Rect rect = new Rect();
        bubble.round(rect);
        outline.setRoundRect(rect, bubble.width() / 2);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
