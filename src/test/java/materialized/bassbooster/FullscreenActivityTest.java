/*
 * Robolectric tests that launch FullscreenActivity and drive it as a user would: clicks on the
 * boost button, synthetic touches on DiscreteSeekBar sliders, and pause, resume and recreate
 * through the controller. Each test calls launch() first, which fills the controller and activity
 * fields that every helper reads. The player and audio effects are read from the activity's
 * private fields by reflection. Time moves only when idle() advances the main looper, so delayed
 * label updates and animations finish only after an explicit wait.
 */
package materialized.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.a.a_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Uses the screen as a user does: launched by Robolectric, then clicked, dragged and paused.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * Kept so tests can step the lifecycle (pause, resume, recreate) after launch().
     */
    private ActivityController<FullscreenActivity> controller;
    /**
     * Reassigned after recreate(), since recreating yields a new activity instance whose views the
     * helpers must read.
     */
    private FullscreenActivity activity;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        // Every data source gets 4000 ms of media and no preparation delay, so the shadow player
        // reaches PREPARED without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Music volume is 7 before launch; the 47% label is 7 of a maximum of 15 (46.7, shown as
        // 47), and the later 60% is 9 of 15.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    @Test
    public void launchShowsTheScreenFullscreenAndCountsTheLabelsUp() {
        // Registers a bass boost descriptor so the activity has an effect to log; the check at the
        // end expects the first log under its tag to describe it.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_BASS_BOOST.toString(),
                "0634f220-ddd4-11db-a0fc-0002a5d5c51b", AudioEffect.EFFECT_AUXILIARY, "Bass Boost", "host"));
        // No stored bass step exists, so the strength label reads 0% after the launch wait.
        launch();
        assertEquals("0%", label(R.id.mainTextView));
        assertEquals("47%", label(R.id.volumeTextView));
        assertEquals(R.drawable.ic_play, icon());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowLog.getLogsForTag("FullScreenActivity").get(0).msg.startsWith("Bass Boost, type: "));
    }

    @Test
    public void boostAsksForHeadphonesOnceThenPlaysAndPauses() {
        launch();
        View boost = activity.findViewById(R.id.fabBoost);
        // With no wired headset, the first click vibrates for 50 ms and shows a dialog instead of
        // starting playback; the second click plays and the third pauses, each swapping the icon.
        boost.performClick();
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player().isPlaying());
        boost.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause, icon());
        boost.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void boostWithWiredHeadsetPlaysTheLoopAtOnce() {
        // The headset is plugged in before launch, so the first click skips the dialog and starts
        // the looping player.
        audioManager.setWiredHeadsetOn(true);
        launch();
        activity.findViewById(R.id.fabBoost).performClick();
        // Null because no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(R.drawable.ic_pause, icon());
    }

    @Test
    public void headphonesDialogShowsTwoColoursAndGotItDismissesIt() {
        launch();
        activity.findViewById(R.id.fabBoost).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hint text is a Spanned carrying exactly two foreground colour spans, which must
        // differ.
        Spanned hint = (Spanned) ((TextView) dialog.findViewById(R.id.multiColor)).getText();
        ForegroundColorSpan[] colours = hint.getSpans(0, hint.length(), ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        assertNotEquals(colours[0].getForegroundColor(), colours[1].getForegroundColor());
        dialog.findViewById(R.id.gotItButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bassDragSetsTheStrengthLabelAndStoredStep() {
        launch();
        DiscreteSeekBar bass = activity.findViewById(R.id.bassSeekbar);
        // The effect object is read straight from the activity so its strength and enabled state
        // can be checked.
        BassBoost bassBoost = ReflectionHelpers.getField(activity, "bassBoost");
        // Step 7 gives strength 700 (step × 100) and the label 70% (step × 10), and step 7 is
        // stored under "bass"; step 0 disables the effect and stores 0.
        drag(bass, 7);
        assertTrue(bassBoost.getEnabled());
        assertEquals(700, bassBoost.getRoundedStrength());
        assertEquals("70%", label(R.id.mainTextView));
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.mainTextView)).getText();
        // Index 2 of "70%" is the percent sign, which is drawn at half size.
        assertEquals(0.5f, text.getSpans(2, 3, RelativeSizeSpan.class)[0].getSizeChange(), 0);
        assertEquals(7, preferences().getInt("bass", -1));
        drag(bass, 0);
        assertFalse(bassBoost.getEnabled());
        assertEquals(0, preferences().getInt("bass", -1));
    }

    @Test
    public void volumeDragSetsTheVolumeWhileItsBubbleShowsTheRawStep() {
        launch();
        DiscreteSeekBar volume = activity.findViewById(R.id.volumeSeekBar);
        View window = activity.getWindow().getDecorView();
        // The press starts at the current progress so the thumb does not jump before the move.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getProgress());
        touch(volume, MotionEvent.ACTION_MOVE, 9);
        // Waits 300 ms so the marker's open animation can run before its value and visibility are
        // checked.
        idle(300);
        // The marker shows the raw step 9, not the percentage shown in the label.
        assertEquals("9", marker(window).getValue().toString());
        assertTrue(marker(window).getChildAt(0).isShown());
        touch(volume, MotionEvent.ACTION_UP, 9);
        idle(300);
        // After the lift and another 300 ms, no a_2 view remains anywhere under the decor view.
        assertNull(marker(window));
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("60%", label(R.id.volumeTextView));
        assertEquals(9, preferences().getInt("mediaVolume", -1));
    }

    @Test
    public void eqSwitchFlipsOnEachLiftAndCannotBeDragged() {
        launch();
        DiscreteSeekBar eqSwitch = activity.findViewById(R.id.eqSwitch);
        touch(eqSwitch, MotionEvent.ACTION_DOWN, 0);
        touch(eqSwitch, MotionEvent.ACTION_MOVE, 1);
        // A move alone leaves the switch at 0; only lifting the finger changes it.
        assertEquals(0, eqSwitch.getProgress());
        touch(eqSwitch, MotionEvent.ACTION_UP, 1);
        Equalizer equalizer = ReflectionHelpers.getField(activity, "equalizer");
        assertEquals(1, eqSwitch.getProgress());
        assertTrue(equalizer.getEnabled());
        // Enabling sets bands 0 and 1 to 1500 millibels, the top of the -1500..1500 range that
        // HostShadows gives the equalizer.
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        assertEquals(1500, equalizer.getBandLevel((short) 1));
        assertEquals("on", label(R.id.eqTextView));
        // A lone lift at step 0 turns the equalizer off again.
        touch(eqSwitch, MotionEvent.ACTION_UP, 0);
        assertEquals(0, eqSwitch.getProgress());
        assertFalse(equalizer.getEnabled());
        assertEquals("off", label(R.id.eqTextView));
        touch(eqSwitch, MotionEvent.ACTION_UP, 1);
        equalizer = ReflectionHelpers.getField(activity, "equalizer");
        // Pause and resume build a new Equalizer, which must come back enabled.
        controller.pause().resume();
        Equalizer resumed = ReflectionHelpers.getField(activity, "equalizer");
        assertNotSame(equalizer, resumed);
        assertTrue(resumed.getEnabled());
        // After recreation the label still reads on, and a lift at step 0 turns it off.
        activity = controller.recreate().get();
        assertEquals("on", label(R.id.eqTextView));
        touch(activity.findViewById(R.id.eqSwitch), MotionEvent.ACTION_UP, 0);
        assertEquals("off", label(R.id.eqTextView));
    }

    @Test
    public void pauseReleasesThePlayerAndResumeRestoresTheSliders() {
        audioManager.setWiredHeadsetOn(true);
        launch();
        MediaPlayer first = player();
        activity.findViewById(R.id.fabBoost).performClick();
        // Pausing must release the playing player (shadow state END) and reset the icon to play.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.ic_play, icon());
        // Writes a new bass step while paused, so resume must reload sliders from preferences.
        preferences().edit().putInt("bass", 4).commit();
        controller.resume();
        assertNotSame(first, player());
        // Resume builds a fresh player that is already prepared and looping, ready for the next
        // click.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertTrue(player().isLooping());
        assertEquals(4, ((DiscreteSeekBar) activity.findViewById(R.id.bassSeekbar)).getProgress());
        // The bar jumps to 4 at once, but the label only reaches 40% after time passes; 1600 ms is
        // enough.
        assertEquals("0%", label(R.id.mainTextView));
        idle(1600);
        assertEquals("40%", label(R.id.mainTextView));
        assertEquals("47%", label(R.id.volumeTextView));
    }

    private void launch() {
        // setup() runs create, start, resume and makes the activity visible, so views are laid out
        // before touches are sent.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        // Lets the delayed label updates finish before any test checks labels.
        idle(1600);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running every task and animation frame due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon() {
        // Compares the fab drawable by the resource id it was created from, since drawable
        // instances differ.
        return shadowOf(((ImageView) activity.findViewById(R.id.fabBoost)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("BassBooster", Context.MODE_PRIVATE);
    }

    private static void touch(DiscreteSeekBar bar, int action, int step) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps a step onto the track between the paddings; for example, a 300 px track with max 15
        // puts step 9 at paddingLeft + 180.
        float x = bar.getPaddingLeft() + width * step / bar.getMax();
        // Touches the vertical middle of the bar with event and down times of 0 and no meta state.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
    }

    private static void drag(DiscreteSeekBar bar, int step) {
        // A full gesture: press at the current step, move to the target, lift there.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, step);
        touch(bar, MotionEvent.ACTION_UP, step);
    }

    private static a_2 marker(View view) {
        // Depth-first search of the view tree; returns the first a_2 found, or null when none is
        // attached.
        if (view instanceof a_2) {
            return (a_2) view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            a_2 found = marker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
