import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the shared state, the canvas and the services the screens use, shows the
 * intro (screen 0) and starts the frame loop. It also holds the effects level.
 */
public final class MainMIDlet extends MIDlet {

    /**
     * Sound effects level 0..10, stepped by 2 in the settings menu.
     */
    public static int effectsLevel = 10;

    private InputState canvas = null;

    /** Effects are on while the level is above 0, as music is while its volume is. */
    public static void applyEffectsLevel() {
        GameContext.effectsEnabled = effectsLevel > 0;
    }

    protected final void startApp() {
        // startApp runs again after a pause; everything is built on the first call only.
        if (canvas != null) {
            return;
        }
        // The progress is read first: the fonts load the stored language.
        GameContext.prefs = new Preferences();
        GameContext.prefs.load();

        canvas = new InputState(this);
        Display.getDisplay(this).setCurrent(canvas);
        GameContext.screenWidth = canvas.getWidth();
        GameContext.screenHeight = canvas.getHeight();

        BaseScreen.textFont = new ImageFont(BaseScreen.graphics, "7s_Font", 1);
        BaseScreen.headingFont = new ImageFont(BaseScreen.graphics, "7s_HeadFont", 2);
        BaseScreen.graphics3D = Graphics3D.getInstance();
        BaseScreen.background = new Background();
        BaseScreen.camera = new GameCamera();

        GameContext.soundPlayer = new SoundPlayer();
        GameContext.screenManager = new ScreenManager(new LoadingAnimation(canvas));
        GameContext.screenManager.showScreen(0);
        canvas.start();
    }

    protected final void pauseApp() {
    }

    /** Stops the loop, the screen and the music, and saves the progress if it changed. */
    protected final void destroyApp(boolean unconditional) {
        canvas.stop();
        if (GameContext.screenManager.current != null) {
            GameContext.screenManager.current.releaseResources();
            GameContext.screenManager.current = null;
        }
        GameContext.soundPlayer.stopAll();
        if (GameContext.prefs.dirty) {
            GameContext.prefs.save();
        }
    }

    /** Ends the program, as the exit question does. */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
