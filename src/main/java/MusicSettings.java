/**
 * Music settings. The intro asks whether music is on; the settings menu steps the volume.
 */
public final class MusicSettings {

    // Music plays only while this is set.
    public static boolean enabled = true;

    // Music volume 0..100, stepped by 20 in the settings menu.
    public static int volume = 100;
}
