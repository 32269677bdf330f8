/*
 * Plays one of two preloaded short sounds on the music stream, and raises that stream to 90% of
 * its maximum when no headset output is detected. instance() refreshes the AudioManager and
 * volume-control stream on every call, but builds and prepares the two MediaPlayers only on the
 * first call, so later activities reuse them. All state is static and shared: playSound records
 * the user's volume in originalVolume before boosting, and each player's completion listener
 * rewinds the player and writes that level back.
 */
package net.calroza.metrobel.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import net.calroza.metrobel.R;

/**
 * Audio cancellation manager. It plays an ok/error cancellation sound.
 */
public class CancellationAudioManager {
    private static final String TAG = CancellationAudioManager.class.getSimpleName();

    /**
     * Used twice: as the fraction of the stream maximum for the boost, and as each player's own
     * left/right gain set during preparation.
     */
    private static final float VOLUME = 0.90f;
    private static MediaPlayer mediaPlayerOk;
    private static MediaPlayer mediaPlayerError;
    private static CancellationAudioManager cancellationAudioManager;
    private static AudioManager audioManager;
    /**
     * Written by playSound and read by both players' completion listeners, so one value serves
     * whichever sound finishes.
     */
    private static int originalVolume;

    private CancellationAudioManager() {}

    /** Returns the shared instance, building its media players on first use. */
    public static CancellationAudioManager instance(Activity activity) {
        // These two steps run on every call, even when the instance exists, so the AudioManager
        // used for volume changes comes from the most recent activity.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The players are created only here, so the first activity passed in supplies the
        // resources for both sounds for the life of the process.
        if (cancellationAudioManager == null) {
            cancellationAudioManager = new CancellationAudioManager();
            mediaPlayerOk = buildMediaPlayer();
            setDataSourceToMediaPlayer(activity, mediaPlayerOk, R.raw.cancellation_ok);
            mediaPlayerError = buildMediaPlayer();
            setDataSourceToMediaPlayer(activity, mediaPlayerError, R.raw.cancellation_error);
        }
        return cancellationAudioManager;
    }

    /**
     * Plays an OK cancellation sound.
     */
    public void playOkCancellationSound() {
        playSound(mediaPlayerOk);

    }

    /**
     * Plays an ERROR cancellation sound.
     */
    public void playErrorCancellationSound() {
        playSound(mediaPlayerError);
    }

    private void volumeUp() {
        // Example: a stream maximum of 15 gives round(15 × 0.90) = round(13.5) = 14.
        int newVolume = Math.round(getMaxVolume() * VOLUME);
        updateVolume(newVolume);
    }

    private static void updateVolume(int newVolume) {
        // Flags of 0 ask the platform for no volume UI or feedback sound while the level changes.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0 /* flags */);
    }

    private int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private boolean isHeadsetConnected() {
        Integer[] headsetsType = new Integer[]{AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                                AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        };
        // AudioManager.getDevices needs API 23 (M); older devices fall back to the wired, SCO and
        // A2DP boolean queries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() ||
                   audioManager.isBluetoothScoOn() ||
                   audioManager.isBluetoothA2dpOn();
        } else {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo deviceInfo : audioDevices) {
                // Any one output device whose type is in the list is enough to count as a headset;
                // an empty device array yields false.
                if (Arrays.asList(headsetsType).contains(deviceInfo.getType())) {
                    return true;
                }
            }
            return false;
        }
    }

    private void playSound(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Read before any boost, and not while a sound still plays, so completion puts back
            // the level the user had.
            if (!mediaPlayerOk.isPlaying() && !mediaPlayerError.isPlaying()) {
                originalVolume = getCurrentVolume();
            }
            // Over a headset the current level is left as it is; the completion listener still
            // writes originalVolume back afterwards.
            if (!isHeadsetConnected()) {
                volumeUp();
            }
            // A player that finished before was rewound by its completion listener, so start()
            // plays the sound from the beginning.
            mediaPlayer.start();
        }
    }

    private static void setDataSourceToMediaPlayer(Context context, MediaPlayer mediaPlayer,
            int resourceId) {
        // The descriptor is passed with its start offset and length because a raw resource sits
        // inside the package file rather than in a file of its own.
        AssetFileDescriptor file = context.getResources().openRawResourceFd(resourceId);
        try {
            // Data source, then gain, then a blocking prepare(); the player must be prepared
            // before playSound calls start(). An IOException skips the remaining steps and is only
            // logged.
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            mediaPlayer.setVolume(VOLUME, VOLUME);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.w(TAG , e);
        }
    }

    private static MediaPlayer buildMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Both players get this same listener, so either sound restores the volume that was stored
        // when playback began.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding first lets the next start() replay the whole sound.
                mp.seekTo(0);
                updateVolume(originalVolume);
            }
        });
        return mediaPlayer;
    }
}
