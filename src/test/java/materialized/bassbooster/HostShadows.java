package materialized.bassbooster;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Mends the host's audio effect stand-ins, registered for every test in robolectric.properties.
 */
public class HostShadows {

    private static boolean is(ByteBuffer parameter, int id) {
        return parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(id)));
    }

    /**
     * The host answers an unset parameter with 4 bytes, too many for the 2-byte strength.
     */
    @Implements(BassBoost.class)
    public static class BassBoostStrength extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return is(parameter, BassBoost.PARAM_STRENGTH) ? Optional.of(ByteBuffer.wrap(new byte[2]))
                    : super.getDefaultParameter(parameter);
        }
    }

    /**
     * The host's band level range is 0..0; this gives it -1500..1500 millibels.
     */
    @Implements(Equalizer.class)
    public static class EqualizerLevelRange extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (!is(parameter, Equalizer.PARAM_LEVEL_RANGE)) {
                return super.getDefaultParameter(parameter);
            }
            ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            range.putShort((short) -1500).putShort((short) 1500).rewind();
            return Optional.of(range);
        }
    }
}
