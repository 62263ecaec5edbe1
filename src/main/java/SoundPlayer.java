import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the music tracks, one MIDI resource each (/7s_music1.mid is the menu track), looping.
 * Where the phone has no sound device, creating or starting a player may fail; that is printed
 * and the game goes on without music.
 */
public final class SoundPlayer {

    /**
     * Asks RaceMenuScreen.loadResources to set the music back to full volume once.
     */
    public boolean resetVolume = true;

    // Player of the current track, null when freed
    public Player player = null;

    // The track last asked for, 0 for none
    private int track = 0;

    // Set by play, cleared by stop: applyVolume starts the track again when music is turned on
    // after it was stopped.
    private boolean playing = false;

    /** Remembers the track and starts it when music is on. */
    public final void play(int track) {
        if (player != null && track != this.track) {
            stopAll();
        }
        this.track = track;
        if (!MusicSettings.enabled) {
            return;
        }
        try {
            if (player == null) {
                player = Manager.createPlayer(
                        getClass().getResourceAsStream("/7s_music" + track + ".mid"), "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(-1);
            }
            setLevel();
            player.start();
            playing = true;
        } catch (Exception e) {
            System.out.println("music " + e);
        }
    }

    public final void stop() {
        playing = false;
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("music " + e);
        }
    }

    /** Stops and frees the player. */
    public final void stopAll() {
        stop();
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Sets the music to MusicSettings.volume: volume 0 stops it, and music turned on again since
     * it stopped starts the remembered track again.
     */
    public final void applyVolume() {
        if (MusicSettings.volume == 0) {
            stop();
        } else if (MusicSettings.enabled && !playing && track != 0) {
            play(track);
        } else {
            setLevel();
        }
    }

    private void setLevel() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(MusicSettings.volume);
            }
        }
    }
}
