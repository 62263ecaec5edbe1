/**
 * Shows screens by id: 0 the intro (MainMenu) and 1 the race menus (RaceMenuScreen). The race
 * screens (3 and 4) and screen 5 are not part of this program, so asking for them leaves the
 * current screen as it is.
 */
public final class ScreenManager {

    // The screen the frame loop runs
    public BaseScreen current = null;

    // Id asked for by showScreen, -1 when none
    private int pendingId = -1;

    // Shown while a screen is built and loads
    private LoadingAnimation loading;

    public ScreenManager(LoadingAnimation loading) {
        this.loading = loading;
    }

    /**
     * Asks for screen id. Screens ask during their own handleInput, so the change waits for the
     * start of the next frame and the asking screen still finishes drawing this one.
     */
    public final void showScreen(int id) {
        pendingId = id;
    }

    /** Applies a pending change and returns the screen to run this frame. */
    public final BaseScreen changeScreen() {
        int id = pendingId;
        pendingId = -1;
        if (id == 0 || id == 1) {
            loading.start();
            if (current != null) {
                current.releaseResources();
            }
            // Built when shown: the RaceMenuScreen constructor starts the menu music and reads
            // the chosen language.
            if (id == 0) {
                current = new MainMenu();
            } else {
                current = new RaceMenuScreen();
            }
            current.loadResources();
            loading.stop();
        }
        return current;
    }
}
