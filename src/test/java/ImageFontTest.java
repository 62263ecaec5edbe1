/*
 * Checks ImageFont against the strings the game loads. Every test calls Game.firstStart first,
 * which builds new fonts, so changes made by one test do not reach the next. Layout checks count
 * heights in 18-pixel lines, and drawing checks read pixels back from an image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** ImageFont's layout rules on the strings the game loads: wrapping, heights, scroll limits. */
public class ImageFontTest {

    @Test
    public void heightAndTheLimitedDrawCountTheSameLines() throws Exception {
        Game.firstStart();
        ImageFont font = BaseScreen.textFont;
        // One line of text is 18 px high, so height / 18 below is the number of lines string 16
        // takes with the same 15.
        assertEquals(18, font.getStringHeight(26, 15));
        int height = font.getStringHeight(16, 15);
        int lines = height / 18;
        assertTrue(lines > 12);
        // Given the full height the draw returns true; given 19 px less, one line and a pixel
        // short, it returns false.
        assertTrue(font.drawStringLimited(16, 15, 0, height, 0));
        assertFalse(font.drawStringLimited(16, 15, 0, height - 19, 0));
        // The last argument makes the result false at lines - 2 and true at lines - 1 and at
        // lines, so this limit counts the same lines as the height does.
        assertTrue(font.drawStringLimited(16, 15, 0, 0, lines - 1));
        assertFalse(font.drawStringLimited(16, 15, 0, 0, lines - 2));
        assertTrue(font.drawStringLimited(16, 15, 0, 0, lines));
    }

    @Test
    public void aWordThatPassesTheRightMarginWrapsOntoTheNextLine() throws Exception {
        Game.firstStart();
        BaseScreen.textFont.loadLanguage(3);
        // With language 3 loaded, string 26 takes 36 px, two lines of 18, where the test above
        // measured one line.
        assertEquals(36, BaseScreen.textFont.getStringHeight(26, 15));
    }

    @Test
    public void aLanguageWithNoFileLeavesTheStringsAsTheyWere() throws Exception {
        Game.firstStart();
        int text = BaseScreen.textFont.getStringWidth(7);
        int heading = BaseScreen.headingFont.getStringWidth(3);
        BaseScreen.textFont.loadLanguage(5);
        BaseScreen.headingFont.loadLanguage(5);
        assertEquals(text, BaseScreen.textFont.getStringWidth(7));
        assertEquals(heading, BaseScreen.headingFont.getStringWidth(3));
    }

    @Test
    public void numbersUseTheDigitGlyphsOfTimesAndDates() throws Exception {
        Game.firstStart();
        Image image = Image.createImage(240, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        // The image is filled black first, so only the glyph's pixels turn white.
        g.fillRect(0, 0, 240, 20);
        // Digit 2 is glyph 14, 7 px wide (glyph 15 is 5 px): drawn right-aligned from x 92 to 98.
        new ImageFont(g, "7s_Font", 1).drawNumber(2, 100, 0);
        int[] row = new int[10];
        // Reads x 91 to 100 on row 5: row[0] is x 91, left of the glyph; row[1] and row[7] are its
        // first and last columns at 92 and 98; row[8] at x 99 is past it.
        image.getRGB(row, 0, 10, 91, 5, 10, 1);
        assertEquals(0x000000, row[0] & 0xffffff);
        assertEquals(0xffffff, row[1] & 0xffffff);
        assertEquals(0xffffff, row[7] & 0xffffff);
        assertEquals(0x000000, row[8] & 0xffffff);
    }

    @Test
    public void theLastGlyphOfTheTextFontHasAWidth() throws Exception {
        Game.firstStart();
        ImageFont font = BaseScreen.textFont;
        short[][] strings = (short[][]) Game.field(font, "stringsType1");
        // String 7 of the text font is replaced, through its private array, by the single glyph
        // 149.
        strings[7] = new short[] {149};
        assertEquals(4, font.getStringWidth(7));
        // This has no assertion: the test fails only if drawing that glyph throws.
        font.drawString(7, 0, 0);
    }
}
