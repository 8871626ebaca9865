// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.MediaPlayerWrapper): written from its callers in this app.
package anywheresoftware.b4a.objects;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import anywheresoftware.b4a.BA;

/**
 * Plays a local file (or an asset, or a URL given as the file name) through android.media.MediaPlayer.
 * Load prepares synchronously. Raises <EventName>_Complete on the BA when playback reaches the end.
 * Calls that the player's current state does not allow are ignored (Stop before Load, anything after
 * Release).
 */
public class MediaPlayerWrapper {
    protected MediaPlayer mp;
    protected BA ba;
    protected String eventName = "";
    protected boolean prepared;

    public MediaPlayerWrapper() {
    }

    public boolean IsInitialized() {
        return mp != null;
    }

    /** A fresh player; events are raised on ba with the given prefix. */
    public void Initialize2(BA ba, String eventName) {
        if (mp != null) Release();
        this.ba = ba;
        this.eventName = eventName == null ? "" : eventName.toLowerCase();
        final MediaPlayer player = new MediaPlayer();
        mp = player;
        prepared = false;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                raise(m, "_complete");
            }
        });
    }

    /** Raises <eventName><event> on ba, unless source is a player that was released or replaced. */
    protected void raise(MediaPlayer source, String event, Object... params) {
        if (source != mp || ba == null || eventName.length() == 0) return;
        ba.raiseEvent(this, eventName + event, params);
    }

    /** Loads dir/file and prepares it; returns when ready, throws on failure. */
    public void Load(String dir, String file) throws IOException {
        if (mp == null) Initialize2(ba, eventName);
        mp.reset();
        prepared = false;
        if (file.contains("://")) {
            mp.setDataSource(file);
        } else {
            File f = (dir == null || dir.length() == 0) ? new File(file) : new File(dir, file);
            if (f.isFile() || BA.applicationContext == null) {
                mp.setDataSource(f.getPath());
            } else {
                AssetFileDescriptor fd = BA.applicationContext.getAssets().openFd(file);
                try {
                    mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            }
        }
        mp.prepare();
        prepared = true;
    }

    public void Play() {
        if (mp != null && prepared) mp.start();
    }

    public void Stop() {
        if (mp != null && prepared) {
            mp.stop();
            prepared = false;
        }
    }

    public void Release() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        prepared = false;
    }

    public void SetVolume(float left, float right) {
        if (mp != null) mp.setVolume(left, right);
    }

    public boolean IsPlaying() {
        return mp != null && prepared && mp.isPlaying();
    }

    /** Length in ms (0 when nothing is loaded). */
    public int getDuration() {
        return mp != null && prepared ? mp.getDuration() : 0;
    }

    /** Position in ms (0 when nothing is loaded). */
    public int getPosition() {
        return mp != null && prepared ? mp.getCurrentPosition() : 0;
    }
}
