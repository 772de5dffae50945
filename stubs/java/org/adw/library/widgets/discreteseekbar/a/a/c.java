package org.adw.library.widgets.discreteseekbar.a.a;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.a.b.b;

/**
 * Replacement of the DiscreteSeekBar slider library: view helpers of the value marker.
 */
public class c {

    public static void a(TextView textView, int textDirection) {
        textView.setTextDirection(textDirection);
    }

    /**
     * Gives the view the drawable's outline, which casts the elevation shadow.
     */
    public static void a(View view, final b drawable) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                drawable.getOutline(outline);
            }
        });
    }
}
