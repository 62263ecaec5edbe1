/*
 * Drives the intro screen frame by frame through Game and checks its state, its selected item, and
 * what the choices leave in RaceProgress, MusicSettings and the fonts. Every test calls
 * Game.firstStart first, so nothing is stored when it begins. State 0 asks for the language and 1
 * for the music, 2 and 3 are timed splashes, and 4 is the poster, where a key opens the race
 * menus. The tests set BaseScreen.frameTime by hand, which moves the timed states on without
 * waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The intro (MainMenu, screen 0) and the loading animation, and their rules. */
public class IntroTest {

    /**
     * Casts without a check, so this is only valid while screen 0 is current.
     */
    private static MainMenu intro() {
        return (MainMenu) GameContext.screenManager.current;
    }

    @Test
    public void firstStartChoosesLanguageThenAsksForMusic() throws Exception {
        Game.firstStart();
        assertEquals(0, intro().state);
        int englishText = BaseScreen.textFont.getStringWidth(7);
        int englishHeading = BaseScreen.headingFont.getStringWidth(5);
        // Through the canvas as the host hands keys on: up (-1), then the right soft key (-7).
        Game.canvas.keyPressed(-1);
        // Each key gets two frames: the first hands the pressed bits to keys, and the next state
        // shows in the second.
        Game.frames(2);
        Game.canvas.keyPressed(-7);
        Game.frames(2);
        // Up wraps the selection from item 0 to item 4, and the language is stored as that index
        // plus one, which gives 5.
        assertEquals(5, RaceProgress.language);
        assertEquals(1, intro().state);
        assertEquals(9, intro().itemIds[0]);
        assertEquals(5, intro().itemIds[1]);
        // Choosing a language reloads both fonts, so the widths measured before now differ.
        assertTrue(englishText != BaseScreen.textFont.getStringWidth(7));
        assertTrue(englishHeading != BaseScreen.headingFont.getStringWidth(5));
    }

    @Test
    public void musicQuestionSetsMusicThenShowsTheCompanySplash() throws Exception {
        Game.firstStart();
        // OK picks the language here, then after DOWN picks the second music item, which leaves
        // music on and marks the progress to be saved.
        Game.press(Game.OK);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertTrue(MusicSettings.enabled);
        assertTrue(GameContext.prefs.dirty);
        assertEquals(2, intro().state);

        Game.firstStart();
        // FIRE twice takes the first item of both lists: music goes off and, unlike the case
        // above, nothing is marked to be saved.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertFalse(MusicSettings.enabled);
        assertFalse(GameContext.prefs.dirty);
        assertEquals(2, intro().state);
    }

    @Test
    public void splashesLastThreeSecondsAndAnyKeyOnThePosterOpensTheRaceMenus() throws Exception {
        Game.firstStart();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Each frame now counts 1000 ms: after three frames the splash is still shown, and after
        // five, state 3 has been entered.
        BaseScreen.frameTime = 1000;
        Game.frames(3);
        assertEquals(2, intro().state);
        Game.frames(2);
        assertEquals(3, intro().state);
        // State 3 times out the same way: it stays for three frames and moves to the poster, state
        // 4, after two more.
        Game.frames(3);
        assertEquals(3, intro().state);
        Game.frames(2);
        assertEquals(4, intro().state);
        // The poster stays however many frames pass; RIGHT then asks for screen 1, which is built
        // at the start of the next frame.
        Game.frames(5);
        assertTrue(GameContext.screenManager.current instanceof MainMenu);
        Game.press(Game.RIGHT);
        assertTrue(GameContext.screenManager.current instanceof RaceMenuScreen);
    }

    @Test
    public void laterStartWithAStoredLanguageBeginsAtTheMusicQuestion() throws Exception {
        Game.firstStart();
        // DOWN twice selects item 2, so language 3 is stored.
        Game.press(Game.DOWN, 2);
        Game.press(Game.FIRE);
        int frenchText = BaseScreen.textFont.getStringWidth(7);
        // This is saved by hand because restart does not run destroyApp. Restart then sets
        // language back to 0, so the 3 below can only come from the record store.
        GameContext.prefs.save();
        Game.restart();
        assertEquals(3, RaceProgress.language);
        assertEquals(1, intro().state);
        assertEquals(frenchText, BaseScreen.textFont.getStringWidth(7));
    }

    @Test
    public void loadingAnimationDrawsItsFramesUntilStopped() throws Exception {
        Game.firstStart();
        // A second animation on the test canvas, started and stopped only by the test.
        LoadingAnimation loading = new LoadingAnimation(Game.canvas);
        loading.start();
        Thread.sleep(300);
        loading.stop();
        Thread.sleep(200);
        // After stop, Game.screen keeps what the animation last drew: the corner holds its
        // backdrop and the centre one of its three frame colours.
        assertEquals(0x072705, Game.pixel(2, 2));
        int frame = Game.pixel(120, 160);
        assertTrue(frame == 0x505050 || frame == 0x6e6e6e || frame == 0x8c8c8c);

        // The screen is painted white and read 200 ms later, to check that a stopped animation has
        // not drawn over it.
        BaseScreen.graphics.setColor(0xffffff);
        BaseScreen.graphics.fillRect(0, 0, 240, 320);
        Thread.sleep(200);
        assertEquals(0xffffff, Game.pixel(2, 2));
    }

    @Test
    public void introListsWrapAtBothEnds() throws Exception {
        Game.firstStart();
        // UP from item 0 wraps to the last of the five languages, and DOWN from there goes back to
        // 0.
        Game.press(Game.UP);
        assertEquals(4, intro().selected);
        Game.press(Game.DOWN);
        assertEquals(0, intro().selected);
        Game.press(Game.FIRE);
        // The music question has two items, so UP from 0 wraps to 1.
        Game.press(Game.UP);
        assertEquals(1, intro().selected);
        Game.press(Game.DOWN);
        assertEquals(0, intro().selected);
    }

    @Test
    public void aKeyHeldOnTheFrameAStateIsEnteredIsNotHandledThere() throws Exception {
        Game.firstStart();
        // FIRE is handled on this frame and enters state 1. The second FIRE falls on the frame in
        // which that state is entered, so the music question ignores it and music stays on.
        InputState.keys = Game.FIRE;
        Game.frames(1);
        InputState.keys = Game.FIRE;
        Game.frames(2);
        assertEquals(1, intro().state);
        assertTrue(MusicSettings.enabled);

        Game.raceMenus();
        // The race menus follow the same rule: the second FIRE does not move RaceMenuScreen.state
        // past 1.
        InputState.keys = Game.FIRE;
        Game.frames(1);
        InputState.keys = Game.FIRE;
        Game.frames(2);
        assertEquals(1, RaceMenuScreen.state);
    }

    @Test
    public void posterTextIsOneLineWhenItFitsAndWrappedWhenWider() throws Exception {
        // English text 26 fits the width; the Italian one is wider and wraps onto two lines.
        int[] languages = { 0, 3 };
        int[] expected = { 0x5a286e, 0x000000 };
        for (int i = 0; i < languages.length; i++) {
            Game.firstStart();
            // The number of DOWN presses picks the language: 0 keeps item 0, and 3 selects the
            // fourth item.
            Game.press(Game.DOWN, languages[i]);
            Game.press(Game.FIRE);
            Game.press(Game.FIRE);
            // Ten frames of 1000 ms pass both splashes and reach the poster.
            BaseScreen.frameTime = 1000;
            Game.frames(10);
            assertEquals(4, intro().state);
            // The last two frames pass only 1 ms each before pixel (120, 150) is read against the
            // colour expected for each language.
            BaseScreen.frameTime = 1;
            Game.frames(2);
            assertEquals(expected[i], Game.pixel(120, 150));
        }
    }
}
