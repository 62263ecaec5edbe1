/*
 * Drives the race menu screen with simulated key presses and frames. It then checks the public
 * `state` number, private fields read through `Game.field`, the static settings in GameContext,
 * MusicSettings, MainMIDlet and RaceProgress, and sampled pixel colours. Each test begins with
 * `Game.raceMenus()`. The helpers walk from the top menu into a sub-state, so they assume state 0
 * with the cursor on entry 0. The states the tests reach are 0 top menu, 1 mode, 2 settings, 3
 * help, 4 about, 5 exit question, 6 car, 7 track, 8 language list and 9 briefing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;
import javax.microedition.media.Player;

import org.junit.Test;

/** The race menus (RaceMenuScreen, screen 1), and the rules they rest on. */
public class RaceMenuTest {

    private static int selected(RaceMenuScreen menu) throws Exception {
        // Reads the private field by reflection and unboxes it, so the cast fails if the field is
        // not an int.
        return ((Integer) Game.field(menu, "selectedIndex")).intValue();
    }

    private static int car(RaceMenuScreen menu) throws Exception {
        // The car shown in car choice. The tests see LEFT from 1 give 4 and RIGHT from 4 give 1,
        // so four cars wrap.
        return ((Integer) Game.field(menu, "selectedCar")).intValue();
    }

    private static int scrollLines(RaceMenuScreen menu) throws Exception {
        // The help text offset in lines. DOWN raises it until the text ends, then it stays.
        return ((Integer) Game.field(menu, "scrollLines")).intValue();
    }

    /** From the top menu, entries 2 to 5 open the state of the same number. */
    private static void openEntry(int entry) {
        // Counts from index 0, so entry 2 means two DOWN presses and the cursor rests on
        // optionIds[2], which is 12.
        Game.press(Game.DOWN, entry);
        Game.press(Game.FIRE);
        assertEquals(entry, RaceMenuScreen.state);
    }

    /** From the top menu: play, then normal (index 0) or challenge (index 1) mode. */
    private static void toCarChoice(int mode) {
        // FIRE on entry 0 opens the mode choice. DOWN is pressed `mode` times before FIRE confirms
        // the mode.
        Game.press(Game.FIRE);
        Game.press(Game.DOWN, mode);
        Game.press(Game.FIRE);
        assertEquals(6, RaceMenuScreen.state);
    }

    @Test
    public void topMenuLeadsToEachEntry() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        // Six top entries, so the cursor runs from 0 to 5.
        assertArrayEquals(new int[] { 11, 51, 12, 13, 14, 15 }, (int[]) Game.field(menu, "optionIds"));
        // A cursor move starts the bounce animation, and two frames later it has ended.
        Game.press(Game.DOWN);
        assertTrue(menu.bouncing);
        Game.frames(2);
        assertFalse(menu.bouncing);
        // Puts the cursor back on 0 so that the loop's DOWN counts are absolute.
        Game.press(Game.UP);

        // Entry 1 is left out here, and entry 0 opens state 1. BACK must reset the cursor to 0: if
        // the cursor stayed on 2 after entry 2, three DOWN presses would reach 5, not 3.
        int[] entries = { 0, 2, 3, 4, 5 };
        int[] states = { 1, 2, 3, 4, 5 };
        for (int i = 0; i < entries.length; i++) {
            Game.press(Game.DOWN, entries[i]);
            Game.press(Game.FIRE);
            assertEquals(states[i], RaceMenuScreen.state);
            Game.press(Game.BACK);
            assertEquals(0, RaceMenuScreen.state);
        }
        // Screen 5 is not part of this program: the menu stays.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Checks the screen instance itself, not just the state number.
        assertSame(menu, GameContext.screenManager.current);
        assertEquals(0, RaceMenuScreen.state);
    }

    @Test
    public void modeChoiceSetsTheModeAndLeadsToCarChoice() throws Exception {
        Game.raceMenus();
        toCarChoice(0);
        assertFalse(GameContext.challengeMode);
        // BACK from car choice lands in mode choice with the cursor on 0, so one DOWN picks
        // challenge.
        Game.press(Game.BACK);
        assertEquals(1, RaceMenuScreen.state);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(GameContext.challengeMode);
        assertEquals(6, RaceMenuScreen.state);
        // Two BACK presses unwind 6 to 1 to 0.
        Game.press(Game.BACK);
        Game.press(Game.BACK);
        assertEquals(0, RaceMenuScreen.state);
    }

    @Test
    public void settingsStepMusicEffectsAndLanguage() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        openEntry(2);
        // Settings has three rows: music, effects and language.
        assertEquals(3, menu.optionCount);

        // Volume moves in steps of 20 from 100. Four more LEFT presses reach 0, which also turns
        // music off, and one RIGHT turns it back on at 20.
        Game.press(Game.LEFT);
        assertEquals(80, MusicSettings.volume);
        Game.press(Game.LEFT, 4);
        assertEquals(0, MusicSettings.volume);
        assertFalse(MusicSettings.enabled);
        Game.press(Game.RIGHT);
        assertTrue(MusicSettings.enabled);
        assertEquals(20, MusicSettings.volume);

        Game.press(Game.DOWN);
        // Effects move in steps of 2 from 10 down to 0, which clears effectsEnabled. Five RIGHT
        // presses from 2 would give 12, but the result is 10, so the level stops at 10.
        Game.press(Game.LEFT);
        assertEquals(8, MainMIDlet.effectsLevel);
        Game.press(Game.LEFT, 5);
        assertEquals(0, MainMIDlet.effectsLevel);
        assertFalse(GameContext.effectsEnabled);
        Game.press(Game.RIGHT);
        assertEquals(2, MainMIDlet.effectsLevel);
        assertTrue(GameContext.effectsEnabled);
        Game.press(Game.RIGHT, 5);
        assertEquals(10, MainMIDlet.effectsLevel);

        Game.press(Game.DOWN);
        // The width of text id 7 changes once a new language loads its strings.
        int englishText = BaseScreen.textFont.getStringWidth(7);
        Game.press(Game.RIGHT);
        assertEquals(2, RaceProgress.language);
        assertTrue(englishText != BaseScreen.textFont.getStringWidth(7));
        // LEFT twice from 2 goes 2, 1, 5, so the five languages wrap.
        Game.press(Game.LEFT, 2);
        assertEquals(5, RaceProgress.language);
        Game.press(Game.BACK);
        assertEquals(0, RaceMenuScreen.state);
    }

    @Test
    public void languageListStoresOnConfirmAndKeepsTheLanguageOnBack() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        openEntry(2);
        // UP from row 0 wraps to the language row.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(8, RaceMenuScreen.state);
        assertEquals(5, menu.optionCount);
        int englishHeading = BaseScreen.headingFont.getStringWidth(5);
        // Three DOWN presses and FIRE store language 4, and the list returns to settings.
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);
        assertEquals(4, RaceProgress.language);
        assertTrue(englishHeading != BaseScreen.headingFont.getStringWidth(5));
        assertEquals(2, RaceMenuScreen.state);

        // The list is opened again and moved, but BACK leaves the stored language as it was.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.BACK);
        assertEquals(4, RaceProgress.language);
        assertEquals(2, RaceMenuScreen.state);
        // The settings row steps on from the language chosen in the list.
        Game.press(Game.UP);
        Game.press(Game.RIGHT);
        assertEquals(5, RaceProgress.language);
    }

    @Test
    public void helpScrollsDownUntilItsEndAndBackUp() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        openEntry(3);
        // Forty presses run past the end, so the offset stops short of 40.
        Game.press(Game.DOWN, 40);
        int end = scrollLines(menu);
        assertTrue(end > 0 && end < 40);
        Game.press(Game.UP);
        assertEquals(end - 1, scrollLines(menu));
        // Only one of the two DOWN presses counts, because the offset never passes its end.
        Game.press(Game.DOWN, 2);
        assertEquals(end, scrollLines(menu));
        Game.press(Game.BACK);
        assertEquals(0, RaceMenuScreen.state);
    }

    @Test
    public void aboutShowsItsHeadingAndGoesBack() throws Exception {
        Game.raceMenus();
        openEntry(4);
        // Samples a pixel in the heading area of the about page.
        assertEquals(0x285aa0, Game.pixel(120, 15));
        Game.press(Game.BACK);
        assertEquals(0, RaceMenuScreen.state);
    }

    @Test
    public void exitQuestionEndsTheProgramAndSavesProgressOnlyWhenDirty() throws Exception {
        Game.raceMenus();
        // UP from entry 0 wraps to entry 5, the exit question.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(5, RaceMenuScreen.state);
        Game.press(Game.BACK);
        assertEquals(0, RaceMenuScreen.state);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // Progress is changed and marked dirty before OK, so the exit saves it and the restart
        // reads 4 back.
        RaceProgress.unlockedTracks = 4;
        GameContext.prefs.dirty = true;
        Game.press(Game.OK);
        assertNull(GameContext.screenManager.current);
        Game.restart();
        assertEquals(4, RaceProgress.unlockedTracks);

        // The menu is shown again and given two frames to appear. The new value of 6 is never
        // marked dirty, and after the second exit the store still holds 4.
        GameContext.screenManager.showScreen(1);
        Game.frames(2);
        RaceProgress.unlockedTracks = 6;
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // FIRE confirms the exit question just as OK does.
        Game.press(Game.FIRE);
        Game.restart();
        assertEquals(4, RaceProgress.unlockedTracks);
    }

    @Test
    public void carChoiceTurnsTheCarShowsItsBarsAndCyclesFourCars() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        toCarChoice(0);
        assertEquals(0.0f, menu.headingAngle, 0.5f);
        assertEquals(0x463c32, Game.pixel(100, 300));

        float[] before = new float[16];
        float[] after = new float[16];
        // Reads the car's turning transform directly from the private array.
        Transform turning = ((Transform[]) Game.field(menu, "transforms"))[0];
        turning.get(before);
        Game.frames(18);
        turning.get(after);
        // With cos 0 and sin 1, a post-rotation about y sends row 0 (m0, m1, m2) to (-m2, m1, m0).
        // So 18 frames amount to a quarter turn, plus any whole turns.
        assertEquals(-before[2], after[0], 0.001f);
        assertEquals(before[0], after[2], 0.001f);

        Game.press(Game.LEFT);
        assertEquals(4, car(menu));
        // Samples one of the car's bars, and the colour differs between cars 4 and 1.
        assertEquals(0xff0000, Game.pixel(200, 87));
        Game.press(Game.RIGHT);
        assertEquals(1, car(menu));
        assertEquals(0x3c3c3c, Game.pixel(200, 87));
        Game.press(Game.FIRE);
        assertEquals(7, RaceMenuScreen.state);
        // Confirming the car already stores carIndex.
        assertEquals(1, GameContext.carIndex);
        Game.press(Game.BACK);
        // Two BACK presses unwind 7 to 6 to 1.
        Game.press(Game.BACK);
        assertEquals(1, RaceMenuScreen.state);
    }

    @Test
    public void trackChoiceWrapsAndShowsTheCupAndTheLock() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        // Set before entering so that track 1 is drawn with its cup.
        RaceProgress.cups[0] = 3;
        toCarChoice(0);
        Game.press(Game.FIRE);
        assertEquals(7, RaceMenuScreen.state);
        assertEquals(1, menu.selectedTrack);
        assertEquals(0xdcb400, Game.pixel(120, 235));
        assertEquals(0x3778be, Game.pixel(120, 150));
        // LEFT from track 1 wraps to 12. Track 12 is still locked, so FIRE keeps state 7.
        Game.press(Game.LEFT);
        assertEquals(12, menu.selectedTrack);
        assertEquals(0x78788c, Game.pixel(120, 150));
        Game.press(Game.FIRE);
        assertEquals(7, RaceMenuScreen.state);
        Game.press(Game.RIGHT);
        assertEquals(1, menu.selectedTrack);
        Game.press(Game.FIRE);
        assertEquals(9, RaceMenuScreen.state);
        Game.press(Game.BACK);
        assertEquals(7, RaceMenuScreen.state);
        Game.press(Game.BACK);
        assertEquals(6, RaceMenuScreen.state);
    }

    @Test
    public void briefingConfirmFillsTheRaceAndAsksForItsScreen() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        toCarChoice(0);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(9, RaceMenuScreen.state);
        // The key is held for a frame rather than pressed, and that frame fills the race fields
        // and queues screen 3 in pendingId.
        InputState.keys = Game.FIRE;
        Game.frames(1);
        assertEquals(1, GameContext.carIndex);
        assertEquals(1, GameContext.trackNumber);
        assertEquals(0, GameContext.trackIndex);
        assertEquals(3, GameContext.raceScreenId);
        assertTrue(GameContext.firstSeries);
        assertEquals(Integer.valueOf(3), Game.field(GameContext.screenManager, "pendingId"));
        // The race screens are not part of this program: the briefing stays.
        Game.frames(1);
        assertSame(menu, GameContext.screenManager.current);
        Game.press(Game.BACK);
        assertEquals(7, RaceMenuScreen.state);
    }

    @Test
    public void eachTrackSetsItsRaceSettings() throws Exception {
        // track number, track index, race screen, first series (1) or not (0)
        int[][] tracks = {
            { 1, 0, 3, 1 }, { 2, 4, 3, 1 }, { 3, 1, 3, 1 }, { 4, 3, 4, 1 }, { 5, 2, 4, 1 },
            { 6, 5, 4, 1 }, { 7, 7, 3, 0 }, { 8, 10, 4, 0 }, { 9, 6, 3, 0 }, { 10, 9, 4, 0 },
            { 11, 11, 3, 0 }, { 12, 8, 4, 0 },
        };
        Game.raceMenus();
        // All twelve tracks are unlocked so that each one can be confirmed.
        RaceProgress.unlockedTracks = 12;
        toCarChoice(0);
        Game.press(Game.FIRE);
        // Each round confirms the track, confirms the briefing, goes BACK to track choice and
        // steps RIGHT to the next track.
        for (int i = 0; i < tracks.length; i++) {
            Game.press(Game.FIRE);
            Game.press(Game.FIRE);
            assertEquals(tracks[i][0], GameContext.trackNumber);
            assertEquals(tracks[i][1], GameContext.trackIndex);
            assertEquals(tracks[i][2], GameContext.raceScreenId);
            assertEquals(tracks[i][3] == 1, GameContext.firstSeries);
            Game.press(Game.BACK);
            Game.press(Game.RIGHT);
        }
    }

    @Test
    public void lockedCarsAndTracksRefuseConfirmUnlessInChallengeMode() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        toCarChoice(0);
        // Car 2 is refused until unlockedCars is 2, and track 2 is then refused at the default
        // unlock level.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(6, RaceMenuScreen.state);
        RaceProgress.unlockedCars = 2;
        Game.press(Game.FIRE);
        assertEquals(7, RaceMenuScreen.state);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(7, RaceMenuScreen.state);

        Game.press(Game.BACK);
        Game.press(Game.BACK);
        // In challenge mode, car choice starts again at car 1, so two RIGHT presses reach car 3,
        // locked above 2, which FIRE still accepts. Track choice is skipped: FIRE goes straight to
        // briefing, confirming it gives track 10, and BACK returns to car choice.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT, 2);
        assertEquals(3, car(menu));
        Game.press(Game.FIRE);
        assertEquals(9, RaceMenuScreen.state);
        assertEquals(3, GameContext.carIndex);
        Game.press(Game.FIRE);
        assertEquals(10, GameContext.trackNumber);
        Game.press(Game.BACK);
        assertEquals(6, RaceMenuScreen.state);
    }

    private static void assertWraps(RaceMenuScreen menu, int last) throws Exception {
        // Expects the cursor on 0. UP wraps to the last index and DOWN wraps back to 0.
        Game.press(Game.UP);
        assertEquals(last, selected(menu));
        Game.press(Game.DOWN);
        assertEquals(0, selected(menu));
    }

    @Test
    public void raceMenuListsWrapAtBothEnds() throws Exception {
        RaceMenuScreen menu = Game.raceMenus();
        // The lists have six, two, three and five entries in turn. Each helper call leaves the
        // cursor on 0, so UP then reaches the language row.
        assertWraps(menu, 5);
        Game.press(Game.FIRE);
        assertWraps(menu, 1);
        Game.press(Game.BACK);
        openEntry(2);
        assertWraps(menu, 2);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertWraps(menu, 4);
    }

    @Test
    public void musicFollowsTheSettings() throws Exception {
        Game.raceMenus();
        Player player = GameContext.soundPlayer.player;
        assertEquals(Player.STARTED, player.getState());
        openEntry(2);
        // Four steps down to a volume of 20 keep playing. The step to 0 turns music off and stops
        // the player, leaving it prefetched.
        Game.press(Game.LEFT, 4);
        assertEquals(Player.STARTED, player.getState());
        Game.press(Game.LEFT);
        assertFalse(MusicSettings.enabled);
        assertEquals(Player.PREFETCHED, player.getState());
        Game.press(Game.RIGHT);
        assertEquals(Player.STARTED, player.getState());
        // 20 to 0 and then a press held at 0 both leave it stopped.
        Game.press(Game.LEFT, 2);
        assertEquals(Player.PREFETCHED, player.getState());

        // Music turned off in the intro: the race menus start nothing.
        Game.firstStart();
        MusicSettings.enabled = false;
        // With music off before the menus open, no player is created at all.
        GameContext.screenManager.showScreen(1);
        Game.frames(2);
        assertNull(GameContext.soundPlayer.player);
    }
}
