import javax.microedition.lcdui.Image;

/**
 * Loading animation thread.
 *
 * Responsibilities:
 *  - Draws the loading text, progress markers and frame images
 *  - Loads the three loading frame images
 */
public final class LoadingAnimation implements Runnable {

    // Worker thread for animation
    private Thread thread = null;

    // Canvas to host the animation
    private InputState canvas;

    /** True while the animation thread should keep running. */
    public volatile boolean running = false;

    // Animation frames
    private Image frame1Image = null;
    /**
     * Used for frame indexes 3 and 4.
     */
    private Image frame3Image = null;
    private Image frame2Image = null;

    // Current frame index
    private int frameIndex = 0;

    /** Creates the loader and preloads all animation frames. */
    public LoadingAnimation(InputState canvas) {
        this.canvas = canvas;
        try {
            frame1Image = Image.createImage("/7s_loading1.png");
            frame2Image = Image.createImage("/7s_loading2.png");
            frame3Image = Image.createImage("/7s_loading3.png");
        } catch (Exception e) {
            // Load errors are ignored here.
        }
    }

    /** Starts the loading animation thread. */
    public final void start() {
        // Each start() creates a new thread and restarts the cycle at frame 0.
        running = true;
        frameIndex = 0;
        thread = new Thread(this);
        thread.start();
    }

    /** Main loop: draws frames until running becomes false. */
    public final void run() {
        // stop() only clears this flag. The loop ends after finishing its current frame and sleep.
        while (running) {
            // The clip is reset because BaseScreen.graphics is shared and may hold a clip left by
            // another screen.
            BaseScreen.graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            BaseScreen.graphics.setColor(0x072705); // background color
            BaseScreen.graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);

            // text (id 27) above the frame image
            BaseScreen.textFont.drawString(27, (GameContext.screenWidth >> 1) - 40,
                    (GameContext.screenHeight >> 1) - (frame1Image.getHeight() >> 1) - 20);

            // Cycle through frames 0..5
            if (frameIndex > 5) {
                frameIndex = 0;
            }


            switch (frameIndex) {
                case 0:
                case 1:
                    // First two frames: draw only the first frame and a single marker
                    BaseScreen.graphics.drawImage(frame1Image,
                            (GameContext.screenWidth >> 1) - (frame1Image.getWidth() >> 1),
                            (GameContext.screenHeight >> 1) - (frame1Image.getHeight() >> 1), 0);
                    BaseScreen.graphics.setColor(0xFFD83A);
                    // The dots start 5 px past the end of text 27 and are spaced 8 px apart.
                    BaseScreen.graphics.fillArc(
                            (GameContext.screenWidth >> 1) - 40 + BaseScreen.textFont.getStringWidth(27) + 5,
                            (GameContext.screenHeight >> 2) + 8,
                            5, 5, 0, 360);
                    break;

                case 2:
                    // Third frame: two markers + frame2
                    BaseScreen.graphics.drawImage(frame2Image,
                            (GameContext.screenWidth >> 1) - (frame2Image.getWidth() >> 1),
                            (GameContext.screenHeight >> 1) - (frame2Image.getHeight() >> 1), 0);
                    BaseScreen.graphics.setColor(0xFFD83A);
                    for (int i = 0; i < 2; i++) {
                        BaseScreen.graphics.fillArc(
                                (GameContext.screenWidth >> 1) - 40 + BaseScreen.textFont.getStringWidth(27) + 5 + (i * 8),
                                (GameContext.screenHeight >> 2) + 8,
                                5, 5, 0, 360);
                    }
                    break;

                case 3:
                case 4:
                    // Next frames: three markers + frame3
                    BaseScreen.graphics.setColor(0xFFD83A);
                    for (int i = 0; i < 3; i++) {
                        BaseScreen.graphics.fillArc(
                                (GameContext.screenWidth >> 1) - 40 + BaseScreen.textFont.getStringWidth(27) + 5 + (i * 8),
                                (GameContext.screenHeight >> 2) + 8,
                                5, 5, 0, 360);
                    }
                    BaseScreen.graphics.drawImage(frame3Image,
                            (GameContext.screenWidth >> 1) - (frame3Image.getWidth() >> 1),
                            (GameContext.screenHeight >> 1) - (frame3Image.getHeight() >> 1), 0);
                    break;

                case 5:
                    // Last frame: show frame 2 only
                    BaseScreen.graphics.drawImage(frame2Image,
                            (GameContext.screenWidth >> 1) - (frame2Image.getWidth() >> 1),
                            (GameContext.screenHeight >> 1) - (frame2Image.getHeight() >> 1), 0);
                    break;
            }

            // Advance animation and delay
            try {
                frameIndex++;
                canvas.flushGraphics();
                Thread.sleep(77);
            } catch (Exception e) {
                // Errors are only printed. The loop keeps running.
                System.out.println("loading   " + e);
            }
        }
    }

    /** Stops the animation thread loop. */
    public final void stop() {
        running = false;
    }

    /**
     * Final cleanup when animation is finished.
     */
    public final void releaseResources() {
        // Call only after the run loop has ended, since run() dereferences these frames and the
        // canvas.
        thread = null;
        frame1Image = null;
        frame3Image = null;
        frame2Image = null;
        canvas = null;
    }
}
