package lib.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a fullscreen activity fullscreen: while the flag is set, create and resume hide the status
 * and navigation bars on the decor view (immersive), and pause and destroy give them back.
 */
public class ActivityHelper {

    private static final int HIDE_BARS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private final ViewGroup decorView;
    private final boolean fullscreen;

    public ActivityHelper(Activity activity, ViewGroup decorView, boolean fullscreen) {
        this.decorView = decorView;
        this.fullscreen = fullscreen;
    }

    public void create() {
        setBarsHidden(true);
    }

    public void resume() {
        setBarsHidden(true);
    }

    public void pause() {
        setBarsHidden(false);
    }

    public void destroy() {
        setBarsHidden(false);
    }

    private void setBarsHidden(boolean hidden) {
        if (fullscreen) {
            decorView.setSystemUiVisibility(hidden ? HIDE_BARS : View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
