/*
 * Plays a bundled MP3 on a loop while three controls drive a BassBoost on audio session 0, the
 * music stream volume and an on/off equalizer that lifts the low bands, and stores the bass and
 * volume slider values in the "BassBooster" preferences. onCreate builds the headset prompt and
 * calls initViews, which creates the effect, the services and every listener. Each onResume
 * creates and prepares a fresh MediaPlayer, reattaches the equalizer if the switch is on, and
 * restores the sliders and labels; onPause stops and releases that player. The slider listeners
 * write each change to preferences at once, and restoreSliders and updateLabels read those keys
 * back.
 */
package materialized.bassbooster;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.Descriptor;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import lib.helper.ActivityHelper;

public class FullscreenActivity extends AppCompatActivity {

    private static String TAG = "FullScreenActivity";
    private FloatingActionButton boostButton;
    private TextView mainTextView;
    private TextView volumeTextView;
    private TextView eqTextView;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private SharedPreferences preferences;
    private DiscreteSeekBar bassSeekBar;
    private DiscreteSeekBar volumeSeekBar;
    private DiscreteSeekBar eqSwitch;
    private Vibrator vibrator = null;
    private Integer maxVolume = 0;
    private Integer savedVolume = 0;
    private Integer delayMillis = 1000;
    private Integer savedBass = 0;
    /**
     * Multiplier that turns a stream volume index into the shown percent; for example, index 10
     * gives 66.5, which rounds to 67.
     */
    double volumeFactor = 6.65;
    private BassBoost bassBoost = null;
    private Equalizer equalizer;
    private Dialog popupDialog;
    private ActivityHelper uiHelper = null;
    /**
     * Set by checkHeadset whatever it finds, so the headset dialog is shown at most once per
     * activity instance.
     */
    private Boolean headsetChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // uiHelper is driven from the matching lifecycle callbacks: create here, then resume,
        // pause and destroy.
        uiHelper = new ActivityHelper(this, (ViewGroup) getWindow().getDecorView(), true);

        popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);

        TextView recommendText = popupDialog.findViewById(R.id.multiColor);
        // The string resource holds HTML markup, which fromHtml turns into styled text.
        recommendText.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        TextView gotItButton = popupDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }

        });
        // Must run before onResume, which reads eqSwitch, preferences, audioManager and bassBoost,
        // all set up in initViews.
        initViews();

        // Lists the audio effects the device offers and only logs them.
        Descriptor[] descriptors = AudioEffect.queryEffects();
        for (Descriptor descriptor : descriptors) {
            Log.d(TAG, descriptor.name.toString() + ", type: " + descriptor.type.toString());
        }

        uiHelper.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.destroy();
        bassBoost.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.resume();
        // Player initialization
        mediaPlayer = new MediaPlayer();
        try {
            // The asset descriptor points into the packaged file, so the start offset and length
            // are passed to pick out just this track.
            AssetFileDescriptor afd = getAssets().openFd("bass_test_xplod.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            // Looping keeps the test track running until the button pauses it or onPause releases
            // the player.
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A switch left on, or restored on, gets its equalizer on the new player's session.
        if (eqSwitch.getProgress() == 1) {
            enableEqualizer();
            eqTextView.setText(R.string.on);
        }
        // This overwrites the stored "mediaVolume" with the current system volume, so
        // restoreSliders below shows any volume change made outside the app.
        saveMediaVolume();
        restoreSliders();
        updateLabels();
    }

    protected void restoreSliders() {
        // savedVolume and savedBass are only fallbacks for a missing key; after saveMediaVolume
        // the "mediaVolume" key always exists.
        volumeSeekBar.setProgress(preferences.getInt("mediaVolume", savedVolume));
        bassSeekBar.setProgress(preferences.getInt("bass", savedBass));
    }

    protected void saveMediaVolume() {
        // An index from 0 up to getStreamMaxVolume for the music stream.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mediaVolume", savedVolume);
        // commit writes synchronously, so the value is on disk before restoreSliders reads it
        // back.
        editor.commit();
    }

    /**
     * Counts the label from start to end over 1500 ms and formats each frame with a small percent
     * sign, so a stored bass value of 5 counts up to "50%".
     */
    public void animateTextValue(final int start, final int end, final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                String animatedValue = valueAnimator.getAnimatedValue().toString();
                textView.setText(formatPercentText(animatedValue));
            }

        });
        valueAnimator.start();
    }

    /**
     * Shows the dialog and returns false when no wired headset is found, so the press that
     * triggered the check does not start playback.
     */
    protected Boolean checkHeadset() {
        headsetChecked = true;
        if (!audioManager.isWiredHeadsetOn()) {
            popupDialog.show();
            return false;
        } else {
            return true;
        }
    }

    public void updateLabels() {
        short strength = bassBoost.getRoundedStrength();
        // The stored slider value is preferred; the rounded effect strength divided by 100 is used
        // only when no "bass" key exists.
        int strengthPercent = preferences.getInt("bass", strength / 100);
        // Slider units become a percent at 10 per step, matching the bass listener.
        int tempPercent = strengthPercent * 10;
        animateTextValue(0, tempPercent, mainTextView);
        tempPercent = preferences.getInt("mediaVolume", savedVolume);
        tempPercent = (int) Math.round(tempPercent * volumeFactor);
        animateTextValue(0, tempPercent, volumeTextView);
    }

    protected void initViews() {
        // Priority 5 on audio session 0, not tied to this activity's player.
        bassBoost = new BassBoost(5, 0);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        preferences = getSharedPreferences("BassBooster", Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        boostButton = findViewById(R.id.fabBoost);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(50);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ((ImageView) view).setImageResource(R.drawable.ic_play);
                } else {
                    // Short-circuit: checkHeadset runs only on the first play press, before
                    // headsetChecked is set.
                    if (headsetChecked || checkHeadset()) {
                        mediaPlayer.start();
                        ((ImageView) view).setImageResource(R.drawable.ic_pause);
                    }
                }
            }
        });

        mainTextView = findViewById(R.id.mainTextView);
        volumeTextView = findViewById(R.id.volumeTextView);
        eqTextView = findViewById(R.id.eqTextView);
        saveMediaVolume();

        bassSeekBar = findViewById(R.id.bassSeekbar);
        // Set before the listener is attached, so this restore neither changes the effect nor
        // writes preferences.
        bassSeekBar.setProgress(preferences.getInt("bass", savedBass / 100));
        bassSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                try {
                    // Slider position 0 turns the effect off instead of leaving it on at zero
                    // strength.
                    if (value == 0) {
                        bassBoost.setEnabled(false);
                    } else {
                        bassBoost.setEnabled(true);
                    }
                    // BassBoost strength runs from 0 to 1000, so the slider value is scaled by
                    // 100; for example, 5 becomes 500, shown as 50%.
                    bassBoost.setStrength((short) (value * 100));
                    int tempPercent = value * 10;
                    String countText = String.valueOf(tempPercent);
                    mainTextView.setText(formatPercentText(countText));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("bass", value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void b(DiscreteSeekBar discreteSeekBar) {
            }
        });

        volumeSeekBar = findViewById(R.id.volumeSeekBar);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Reapplies the volume just read into savedVolume, without the feedback sound or
        // vibration.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        volumeSeekBar.setProgress(preferences.getInt("mediaVolume", savedVolume));
        volumeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                // For example, index 10 gives 10 × 6.65 = 66.5, which Math.round makes 67.
                int tempPercent = (int) Math.round(value * volumeFactor);
                String countText = String.valueOf(tempPercent);
                volumeTextView.setText(formatPercentText(countText));
                // FLAG_PLAY_SOUND plays the system feedback tone at the new level.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value,
                        AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("mediaVolume", value);
                editor.commit();
            }

            @Override
            public void a(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void b(DiscreteSeekBar discreteSeekBar) {
            }
        });
        // Identity transform, so the slider bubble shows the raw volume index, not the percent.
        volumeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }
        });

        eqSwitch = findViewById(R.id.eqSwitch);
        // The switch toggles between progress 0 and 1 when the finger lifts; returning true
        // consumes every touch event, so the bar is never dragged.
        eqSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int onOff = eqSwitch.getProgress();
                    if (onOff == 0) {
                        eqSwitch.setProgress(1);
                        enableEqualizer();
                        eqTextView.setText(R.string.on);
                    } else if (onOff == 1) {
                        eqSwitch.setProgress(0);
                        disableEqualizer();
                        eqTextView.setText(R.string.off);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Leaves the Equalizer object in place; enableEqualizer replaces it on the next turn-on.
     */
    protected void disableEqualizer() {
        equalizer.setEnabled(false);
    }

    protected void enableEqualizer() {
        // A new Equalizer is attached on every enable and bound to the current player's session;
        // the previous one is released.
        if (equalizer != null) {
            equalizer.release();
        }
        // Priority 0, bound to the current player's session, so it affects only this app's
        // playback.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        final short numberOfFrequencyBands = equalizer.getNumberOfBands();
        // The band level range is in millibels, with index 0 as the minimum and index 1 as the
        // maximum.
        final short lowerEqualizerBandLevel = equalizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = equalizer.getBandLevelRange()[1];
        // Raise the two lowest bands to the top of the level range
        for (short i = 0; i < numberOfFrequencyBands; i++){
            if (i == 0 || i == 1) {
                short levelSpan = (short) (upperEqualizerBandLevel - lowerEqualizerBandLevel);
                // span + lower equals upper; for example, a range of −1500 to 1500 gives span 3000
                // and level 1500.
                short topBandLevel = (short) (levelSpan + lowerEqualizerBandLevel);
                equalizer.setBandLevel(i, topBandLevel);
            }
        }
    }

    @Override
    protected void onPause() {
        // The player exists only between onResume and onPause; onResume builds a new one.
        mediaPlayer.stop();
        mediaPlayer.release();
        boostButton = findViewById(R.id.fabBoost);
        if (boostButton != null) {
            // Playback has stopped, so the button goes back to the play icon.
            boostButton.setImageResource(R.drawable.ic_play);
        }
        super.onPause();
        uiHelper.pause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Appends "%" and draws only that last character at half size; "67" becomes "67%" with the
     * span on indices 2 to 3.
     */
    protected Spannable formatPercentText(String percentText) {

        Spannable wordtoSpan = new SpannableString(percentText + "%");

        wordtoSpan.setSpan(new RelativeSizeSpan(0.5f), wordtoSpan.length() - 1, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }
}
