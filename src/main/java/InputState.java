import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen game canvas. Key presses are gathered as bits for the next frame, and its
 * thread runs the frame loop of the screen that GameContext.screenManager shows.
 */
public final class InputState extends GameCanvas implements Runnable {

    /**
     * Keys pressed since the last frame, read by the screens and cleared after it: 1 up, 2 down,
     * 4 left, 8 right, 0x10 fire, 0x20 the left soft key (under the back image), 0x40 the right
     * soft key (under the ok image).
     */
    public static int keys = 0;

    // Keys pressed while a frame runs, handed to keys when the next one starts
    private int pressed = 0;

    // The MIDlet, for screens that end the program
    public static MainMIDlet app = null;

    // Pause after each frame, in milliseconds
    private static final int FRAME_DELAY = 30;

    /** Cleared by stop(); the loop then ends after its current frame. */
    private volatile boolean running = false;

    public InputState(MainMIDlet midlet) {
        // false: keyPressed is still called, which is where the key bits are set.
        super(false);
        app = midlet;
        setFullScreenMode(true);
        BaseScreen.graphics = getGraphics();
    }

    /** Starts the frame loop thread. */
    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    protected final synchronized void keyPressed(int keyCode) {
        // The soft keys have no game action, so they are told apart by their key codes.
        if (keyCode == -6) {
            pressed |= 0x20;
        } else if (keyCode == -7) {
            pressed |= 0x40;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:    pressed |= 0x1;  break;
                case DOWN:  pressed |= 0x2;  break;
                case LEFT:  pressed |= 0x4;  break;
                case RIGHT: pressed |= 0x8;  break;
                case FIRE:  pressed |= 0x10; break;
            }
        }
    }

    /** Frame loop: frameTime, then one frame, until stop(). */
    public final void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            BaseScreen.frameTime = (int) (now - last);
            last = now;
            nextFrame();
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
                // Woken early: the next frame just comes sooner.
            }
        }
    }

    /**
     * One frame: a pending screen change first, then the screen's input, 3D clear and drawing,
     * and the picture on the display.
     */
    public final void nextFrame() {
        // The keys stay the same for the whole frame; presses during it wait for the next one.
        synchronized (this) {
            keys |= pressed;
            pressed = 0;
        }
        BaseScreen screen = GameContext.screenManager.changeScreen();
        if (screen != null) {
            screen.handleInput();
            // The exit question ends the program inside handleInput, and the end releases the
            // screen: a released screen is never drawn again.
            if (screen == GameContext.screenManager.current) {
                screen.clearOffscreen();
                screen.drawScreen();
                flushGraphics();
            }
        }
        keys = 0;
    }
}
