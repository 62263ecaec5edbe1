import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main menu screen.
 * Handles:
 *  - Showing the language selection menu.
 *  - Showing the splash screens and the poster.
 *
 * State machine:
 *   0 – choose language (menu)
 *   1 – choose music (menu)
 *   2 – show company splash
 *   3 – show title logo splash
 *   4 – show poster and wait for key
 */
public final class MainMenu extends BaseScreen {

    // Animation/delay timer
    public int timer = 0;

    // Menu layout arrays
    public int[]  itemIds;          // IDs of text entries in textFont
    /**
     * Sized to 5, the largest itemCount set in handleInput() (language menu). The other menus use only the
     * first entries.
     */
    public int[]  itemY;            // Y positions for each item
    public int[]  itemX;            // X positions for each item

    // State machine
    public int nextState = 0;   // value to switch to in the next update
    /**
     * nextState -1 means no pending switch. Setting the same value again re-runs the layout for
     * that state and resets selected to 0.
     */
    public int state = 0;       // current state (0..4)

    // Menu state
    public int selected = 0;        // currently selected item index
    /**
     * 0 in states 2 to 4, which is what lets handleInput() advance timer there.
     */
    public int itemCount = 0;       // number of visible menu items

    // Images
    private Image companyLogoImage = null;  // company splash
    private Image logoImage    = null;  // title logo
    private Image posterImage  = null;  // poster
    /**
     * Advanced in drawScreen(), not handleInput(). It drives the blinking overlay in state 4.
     */
    private int   posterTimer  = 0;     // timer for poster animation
    private Image stripLeftImage   = null; // left part of strip
    private Image stripMiddleImage = null; // tiled middle part of strip
    private Image patternImage      = null; // background pattern tile

    // Selector animation
    public float angle;         // animation angle in degrees (0..360)
    /**
     * Set by up/down input and cleared by drawSelector() once angle reaches 360.
     */
    public boolean bouncing = false; // start bounce animation

    private Image okImage           = null; // "OK" button image

    public MainMenu() {
        try {
            // Load images
            companyLogoImage = Image.createImage("/7s_Mobi3D.png");
            logoImage      = Image.createImage("/7s_Logo.png");
            posterImage    = Image.createImage("/7s_poster.png");
            stripLeftImage = Image.createImage("/7s_Strip1.png");

            stripMiddleImage = Image.createImage("/7s_Strip2.png");
            patternImage     = Image.createImage("/7s_pattern.png");
            okImage          = Image.createImage("/7s_ok.png");

            // Allocate menu layout arrays
            itemY   = new int[5];
            itemX   = new int[5];
            itemIds = new int[5];

            // If no language is set yet, start from language selection (state 0).
            // Otherwise jump to music selection (state 1).
            if (RaceProgress.language == 0) {
                // nextState is set as well as state so that the first handleInput() fills the layout
                // arrays. With state alone, itemCount would stay 0 and no items would show.
                nextState = 0;
                state = 0;
            } else {
                nextState = 1;
                state = 1;
            }
        } catch (Exception e) {
            // Load errors are ignored; the screen stays partly initialized.
        }
    }

    /** Per-frame update: handles state transitions, menu navigation, and input. */
    public final void handleInput() {
        // If we have a pending nextState, apply it for the new state.
        if (nextState != -1) {
            switch (nextState) {
                case 0: // Language selection menu
                    itemCount = 5;
                    for (int i = 0; i < itemCount; i++) {
                        itemIds[i] = i; // item id = language number index
                        itemX[i]   = 20;
                        // The row step is height/8 and the last item sits 35 plus one step above
                        // the bottom. For height 320 the step is 40, giving y = 85, 125, 165, 205,
                        // 245.
                        itemY[i]   = (GameContext.screenHeight - 35) - ((itemCount - i) * (GameContext.screenHeight >> 3));
                    }
                    break;

                case 1: // Music selection menu
                    itemCount = 2;
                    for (int i = 0; i < itemCount; i++) {
                        itemX[i] = 20;
                        // For height 320 this gives y = 190 and 230.
                        itemY[i] = (GameContext.screenHeight - 50) - ((itemCount - i) * (GameContext.screenHeight >> 3));
                    }
                    // Text ids of the two entries
                    itemIds[0] = 9;
                    itemIds[1] = 5;
                    break;

                case 2: // Company splash
                case 3: // Title logo splash
                case 4: // Poster screen
                    itemCount = 0; // no interactive items
                    break;
            }

            state = nextState;
            selected = 0;
            nextState = -1;
            // Input is not read on the frame a state is entered, so a key handled in the old state
            // is not also handled by the new one in the same frame.
            return;
        }

        // When no items remain, advance the timer used for splash screens
        if (itemCount == 0) {
            // The 3000 checks in states 2 and 3 compare against this sum of frameTime values.
            timer += frameTime;
        }

        // Any directional key (bits 1 and 2) starts the bounce animation
        if ((InputState.keys & 1) != 0 || (InputState.keys & 2) != 0) {
            // Also set in splash states, but the bounce only shows where a selector is drawn.
            bouncing = true;
        }

        switch (state) {
            case 0: // Language selection
                if ((InputState.keys & 1) != 0) {
                    selected--;
                    if (selected < 0) {
                        // Selection wraps at both ends: up from 0 goes to the last item.
                        selected = itemCount - 1;
                    }
                } else if ((InputState.keys & 2) != 0) {
                    selected++;
                    if (selected >= itemCount) {
                        selected = 0;
                    }
                }

                // Confirm selection with key bits 0x10 / 0x40
                if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
                    // Stored 1-based so that 0 still means "no language chosen" for the constructor
                    // check. The text and icon sets take the 0-based index.
                    RaceProgress.language = selected + 1;
                    // Load both fonts' strings in the selected language
                    textFont.loadLanguage(selected);
                    headingFont.loadLanguage(selected);
                    nextState = 1; // advance to music selection
                }
                break;

            case 1: // Music selection
                if ((InputState.keys & 1) != 0) {
                    selected--;
                    if (selected < 0) {
                        selected = itemCount - 1;
                    }
                } else if ((InputState.keys & 2) != 0) {
                    selected++;
                    if (selected >= itemCount) {
                        selected = 0;
                    }
                }

                // Confirm music selection: index 0 => off, index 1 => on
                if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
                    if (selected == 0) {
                        MusicSettings.enabled = false;
                    } else if (selected == 1) {
                        MusicSettings.enabled = true;
                        GameContext.prefs.dirty = true;
                    }
                    nextState = 2; // go to company splash
                }
                break;

            case 2: // Company splash
                if (timer > 3000) {
                    // Reset so the next splash also gets its full 3000 before advancing.
                    timer = 0;
                    nextState = 3;
                }
                break;

            case 3: // Title logo splash
                if (timer > 3000) {
                    timer = 0;
                    nextState = 4;
                }
                break;

            case 4: // Poster screen
                // Any set bit counts. nextState is not changed, so this screen stays in state 4
                // while screen 1 is shown.
                if (InputState.keys != 0) { // any key switches to screen 1
                    timer = 0;
                    GameContext.screenManager.showScreen(1);
                }
                break;
        }
    }

    /** Clears the 3D target with the background. */
    public final void clearOffscreen() {
        // bindTarget and releaseTarget must stay paired around the clear. The 2D graphics is bound
        // to the 3D target in between.
        graphics3D.bindTarget(graphics);
        graphics3D.clear(background);
        graphics3D.releaseTarget();
    }

    /** Renders the current menu screen. */
    public final void drawScreen() {
        // This color feeds the fillRect calls in states 0 to 2. States 3 and 4 cover the screen
        // with images instead.
        graphics.setColor(0x072705);

        switch (state) {

            case 0: // Language selection
            case 1: // Music selection
                graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);

                // Draw menu items and current selector
                for (int i = 0; i < itemCount; i++) {
                    if (selected == i) {
                        // Drawn before the text so the label sits on top of the strip. The +8 is
                        // undone inside drawStrip.
                        drawSelector(itemX[i] + 8, itemY[i] - 1, textFont.getStringWidth(itemIds[i]));
                    }
                    textFont.drawString(itemIds[i], itemX[i] + 8, itemY[i]);
                }

                // OK button at bottom right
                graphics.drawImage(okImage,
                        GameContext.screenWidth - okImage.getWidth(),
                        GameContext.screenHeight - okImage.getHeight(), 0);
                break;

            case 2: // Company splash
                graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                graphics.drawImage(companyLogoImage,
                        (GameContext.screenWidth >> 1) - (companyLogoImage.getWidth() >> 1),
                        (GameContext.screenHeight >> 1) - (companyLogoImage.getHeight() >> 1), 0);
                break;

            case 3: // Title logo splash
                // Draw background pattern tiles first
                for (int x = 0; x <= GameContext.screenWidth / patternImage.getWidth() + 1; x++) {
                    for (int y = 0; y < GameContext.screenHeight / patternImage.getHeight() + 1; y++) {
                        graphics.drawImage(patternImage,
                                x * patternImage.getWidth(),
                                y * patternImage.getHeight(), 0);
                    }
                }
                // Then draw central logo
                graphics.drawImage(logoImage,
                        (GameContext.screenWidth >> 1) - (logoImage.getWidth() >> 1),
                        (GameContext.screenHeight >> 1) - (logoImage.getHeight() >> 1), 0);
                break;

            case 4: // Poster screen
                posterTimer += frameTime;

                // poster background
                graphics.drawImage(posterImage, 0, 0, 0);
                // The overlay shows while posterTimer is 0–499, is hidden until posterTimer
                // exceeds 1000, then the cycle restarts.
                if (posterTimer < 500) {
                    graphics.setColor(0x000000);
                    // The title is drawn on one line only if it fits the screen width. Otherwise
                    // it is wrapped.
                    if (textFont.getStringWidth(26) < GameContext.screenWidth) {
                        // Simple one-line title overlay

                        graphics.fillRect(
                                (GameContext.screenWidth >> 1) - (textFont.getStringWidth(26) >> 1) - 2,
                                (GameContext.screenHeight >> 1) - (GameContext.screenHeight >> 3) + 3,
                                textFont.getStringWidth(26) + 4, 17);
                        textFont.drawString(26,
                                (GameContext.screenWidth >> 1) - (textFont.getStringWidth(26) >> 1),
                                (GameContext.screenHeight >> 1) - (GameContext.screenHeight >> 3));
                    } else {
                        //long string? wrap the text
                        int wrapHeight = textFont.getStringHeight(26, GameContext.screenWidth >> 4);
                        graphics.fillRect(
                                (GameContext.screenWidth >> 1) - (textFont.getStringWidth(26) >> 1) - 2,
                                (GameContext.screenHeight >> 1) - (GameContext.screenHeight >> 3) + 5,
                                textFont.getStringWidth(26) + 4, wrapHeight + 5);
                        textFont.drawStringWrapped(26, GameContext.screenWidth >> 4,
                                (GameContext.screenHeight >> 1) - (wrapHeight >> 1),
                                GameContext.screenWidth >> 4);
                    }
                } else if (posterTimer > 1000) {
                    posterTimer = 0;
                }
                break;
        }
    }

    /**
     * Animates and draws a bouncing selection strip at (x,y) with given width.
     */
    private void drawSelector(int x, int y, int width) {
        if (bouncing) {
            // Each call steps 90°, so the offsets run 5, 0, -5 px, then the angle resets and the
            // bounce stops. A bounce takes four draws of the selected item.
            angle += 90.0f;
        }
        if (angle >= 360) {
            bouncing = false;
            angle = 0;
        }
        float rad = angle / 180.0f * 3.1415927f;
        float dy = (5.0f * (float) Math.sin(rad));             // vertical bounce

        drawStrip(x, (int) (y + dy), width);
    }

    /** Draws the selector strip: left cap + middle tiles + rotated right cap. */
    private void drawStrip(int x, int y, int width) {
        // The -8 cancels the +8 from drawScreen(), so the strip starts at itemX.
        graphics.drawImage(stripLeftImage, x - 8, y + 2, 0);

        // Integer division: for width 60 with a 10 px cap and 8 px tiles, 6 tiles are drawn. The
        // remaining gap is covered by the right cap.
        for (int i = 0; i < (width - stripLeftImage.getWidth()) / stripMiddleImage.getWidth(); i++) {
            graphics.drawImage(stripMiddleImage,
                    x - 8 + stripLeftImage.getWidth() + (i * stripMiddleImage.getWidth()),
                    y + 2, 0);
        }

        // The right cap reuses the left image turned 180°. It is placed 10 px inside the strip's
        // right edge.
        graphics.drawRegion(stripLeftImage,
                0, 0,
                stripLeftImage.getWidth(), stripLeftImage.getHeight(),
                Sprite.TRANS_ROT180, x + width - 10, y + 2, 0);
    }

    public final void loadResources() {
        // nothing to do
    }

    /**
     * drawScreen() and drawStrip() dereference these images, so they must not run after this call.
     */
    public final void releaseResources() {
        companyLogoImage = null;
        logoImage      = null;
        posterImage    = null;
        patternImage   = null;
        okImage        = null;
        stripLeftImage = null;
        stripMiddleImage = null;
    }
}
