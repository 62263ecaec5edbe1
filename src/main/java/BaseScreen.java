import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * A screen run by the frame loop of InputState. The drawing objects are static because every
 * screen draws on the one canvas.
 */
public abstract class BaseScreen {

    // The canvas's off-screen graphics
    public static Graphics graphics = null;

    // Type-1 font for the texts and type-2 font for the headings
    public static ImageFont textFont = null;
    public static ImageFont headingFont = null;

    // 3D context, its clear background and the camera
    public static Graphics3D graphics3D = null;
    public static Background background = null;
    public static GameCamera camera = null;

    // Milliseconds since the previous frame
    public static int frameTime = 0;

    /** Reads InputState.keys and advances the screen's state; runs first in a frame. */
    public abstract void handleInput();

    /** Clears the 3D target before drawScreen() draws over it. */
    public abstract void clearOffscreen();

    /** Draws the screen on graphics. */
    public abstract void drawScreen();

    /** Loads what the screen draws; called once the screen is shown. */
    public abstract void loadResources();

    /** Frees what loadResources loaded; the screen is not drawn again after this. */
    public abstract void releaseResources();
}
