/**
 * State shared by every screen: the canvas size, the services the screens reach, and the race
 * that the menus choose and hand on to the race screens.
 */
public final class GameContext {

    // Canvas size in pixels, read once the canvas is full screen.
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // Services built by MainMIDlet
    public static ScreenManager screenManager = null;
    public static SoundPlayer   soundPlayer   = null;
    public static Preferences   prefs         = null;

    /**
     * Follows MainMIDlet.effectsLevel: applyEffectsLevel() clears it at level 0.
     */
    public static boolean effectsEnabled = true;

    // The race chosen in the menus
    public static boolean challengeMode = false;
    public static int carIndex = 1;         // car 1..4
    public static int trackNumber = 1;      // menu track 1..12
    public static int trackIndex = 0;       // the track's index in the race data
    public static int raceScreenId = 3;     // screen that runs the race (3 or 4)
    public static boolean firstSeries = true; // tracks 1 to 6
}
