// Stand-in for the B4A runtime (anywheresoftware.b4a.audio.MediaPlayerStreamWrapper): written from its callers in this app.
package anywheresoftware.b4a.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;

/**
 * Streams an http(s) URL through android.media.MediaPlayer. Load starts an asynchronous preparation;
 * when it ends the BA gets <EventName>_StreamReady() or <EventName>_StreamError(message As String,
 * code As Int) (code = MediaPlayer's "what"); <EventName>_Complete when playback reaches the end.
 * Events of a player that was released meanwhile are dropped. Playing, stopping, volume, position and
 * duration are the file player's.
 */
public class MediaPlayerStreamWrapper extends MediaPlayerWrapper {
    public MediaPlayerStreamWrapper() {
    }

    public void Initialize(BA ba, String eventName) {
        Initialize2(ba, eventName);
    }

    /** Starts preparing url; the outcome arrives as StreamReady or StreamError. */
    public void Load(BA ba, String url) throws IOException {
        if (mp == null) Initialize(ba, eventName);
        final MediaPlayer player = mp;
        player.reset();
        prepared = false;
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer m) {
                if (m != mp) return;
                prepared = true;
                raise(m, "_streamready");
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (m == mp) prepared = false;
                raise(m, "_streamerror", "MediaPlayer error: what=" + what + ", extra=" + extra, Integer.valueOf(what));
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                raise(m, "_complete");
            }
        });
        player.setDataSource(url);
        player.prepareAsync();
    }
}
