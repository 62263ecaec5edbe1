/**
 * What the player has reached. Preferences keeps it in one record store record.
 */
public final class RaceProgress {

    /**
     * 1-based index of the chosen language, so that 0 means none has been chosen yet and the
     * intro asks for one.
     */
    public static int language = 0;

    // The first car and the first track are always open.
    public static int unlockedCars = 1;
    public static int unlockedTracks = 1;

    /**
     * Cup won on each of the 12 tracks: 0 none, 1 silver, 2 bronze, 3 gold.
     */
    public static int[] cups = new int[12];
}
