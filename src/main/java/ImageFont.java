/*
 * Draws text from a bitmap font, where each glyph is a rectangle cut from one PNG atlas. The
 * constructor builds per-glyph atlas coordinates, widths and a line height for font type 1 or 2,
 * loads the atlas image, and calls loadLanguage to read the localized strings. Strings are stored
 * as arrays of glyph indices, not characters, in static tables that all instances of the same type
 * share. Every drawing method looks up each index in glyphX, glyphY and glyphWidth and copies that
 * region through the Graphics given at construction. Glyph 0 serves as the word-wrap break point,
 * values 300 and 301 act as line controls, and digits are glyphs 12 to 21.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance draws with one atlas, one Graphics and one font type. The string tables it reads
 * are static, so a second instance of the same type reloads them and replaces them for the first
 * instance as well.
 */
public final class ImageFont
{
    // Texture atlas with glyphs //
    private Image image = null;

    // Coordinates of the glyphs on image //
    private short[] glyphX, glyphY;
    // Glyph widths //
    private byte[] glyphWidth;

    // Strings //
    private static short[][] stringsType1 = null;
    /**
     * The type 2 constructor allocates this with 10 rows, and the type 1 table above gets 60. Each
     * row is an array of glyph indices that loadLanguage fills; a row stays null until a string is
     * read into it.
     */
    private static short[][] stringsType2 = null;

    // Font height //
    private int lineHeight = 17;

    // Graphics //
    private Graphics graphics = null;

    /**
     * This is the number of strings loadLanguage reads into the current type's table. It stays 0
     * for other types, so the read loops do nothing.
     */
    private int stringCount = 0;

    /**
     * Every method reads this field to choose the static string table. It is public, so changing
     * it after construction makes later calls read the other type's table while still using this
     * instance's glyph tables.
     */
    public int fontType = 1;

    /**
     * Builds the glyph tables for the given type, then loads the atlas "/" + imageName + ".png".
     * It then loads strings for the language in RaceProgress.language, and only then stores
     * graphics.
     */
    public ImageFont(Graphics graphics, String imageName, int type)
    {
        fontType = type;
        // The atlas is a grid of 17 cells per row: glyph i sits at x = (i % 17) * 15, y = (i / 17)
        // * 17. For example, glyph 40 is column 6, row 2, giving (90, 34). Entries not assigned
        // keep the array default 0, which is the correct value for column 0 and row 0.
        if (type == 1)
        {
            // Position x
            glyphX = new short[150];
            glyphX[ 1] = 15;
            glyphX[ 2] = 30;
            glyphX[ 3] = 45;
            glyphX[ 4] = 60;
            glyphX[ 5] = 75;
            glyphX[ 6] = 90;
            glyphX[ 7] = 105;
            glyphX[ 8] = 120;
            glyphX[ 9] = 135;
            glyphX[10] = 150;
            glyphX[11] = 165;
            glyphX[12] = 180;
            glyphX[13] = 195;
            glyphX[14] = 210;
            glyphX[15] = 225;
            glyphX[16] = 240;
            glyphX[18] = 15;
            glyphX[19] = 30;
            glyphX[20] = 45;
            glyphX[21] = 60;
            glyphX[22] = 75;
            glyphX[23] = 90;
            glyphX[24] = 105;
            glyphX[25] = 120;
            glyphX[26] = 135;
            glyphX[27] = 150;
            glyphX[28] = 165;
            glyphX[29] = 180;
            glyphX[30] = 195;
            glyphX[31] = 210;
            glyphX[32] = 225;
            glyphX[33] = 240;
            glyphX[35] = 15;
            glyphX[36] = 30;
            glyphX[37] = 45;
            glyphX[38] = 60;
            glyphX[39] = 75;
            glyphX[40] = 90;
            glyphX[41] = 105;
            glyphX[42] = 120;
            glyphX[43] = 135;
            glyphX[44] = 150;
            glyphX[45] = 165;
            glyphX[46] = 180;
            glyphX[47] = 195;
            glyphX[48] = 210;
            glyphX[49] = 225;
            glyphX[50] = 240;
            glyphX[52] = 15;
            glyphX[53] = 30;
            glyphX[54] = 45;
            glyphX[55] = 60;
            glyphX[56] = 75;
            glyphX[57] = 90;
            glyphX[58] = 105;
            glyphX[59] = 120;
            glyphX[60] = 135;
            glyphX[61] = 150;
            glyphX[62] = 165;
            glyphX[63] = 180;
            glyphX[64] = 195;
            glyphX[65] = 210;
            glyphX[66] = 225;
            glyphX[67] = 240;
            glyphX[69] = 15;
            glyphX[70] = 30;
            glyphX[71] = 45;
            glyphX[72] = 60;
            glyphX[73] = 75;
            glyphX[74] = 90;
            glyphX[75] = 105;
            glyphX[76] = 120;
            glyphX[77] = 135;
            glyphX[78] = 150;
            glyphX[79] = 165;
            glyphX[80] = 180;
            glyphX[81] = 195;
            glyphX[82] = 210;
            glyphX[83] = 225;
            glyphX[84] = 240;
            glyphX[86] = 15;
            glyphX[87] = 30;
            glyphX[88] = 45;
            glyphX[89] = 60;
            glyphX[90] = 75;
            glyphX[91] = 90;
            glyphX[92] = 105;
            glyphX[93] = 120;
            glyphX[94] = 135;
            glyphX[95] = 150;
            glyphX[96] = 165;
            glyphX[97] = 180;
            glyphX[98] = 195;
            glyphX[99] = 210;
            glyphX[100] = 225;
            glyphX[101] = 240;
            glyphX[103] = 15;
            glyphX[104] = 30;
            glyphX[105] = 45;
            glyphX[106] = 60;
            glyphX[107] = 75;
            glyphX[108] = 90;
            glyphX[109] = 105;
            glyphX[110] = 120;
            glyphX[111] = 135;
            glyphX[112] = 150;
            glyphX[113] = 165;
            glyphX[114] = 180;
            glyphX[115] = 195;
            glyphX[116] = 210;
            glyphX[117] = 225;
            glyphX[118] = 240;
            glyphX[120] = 15;
            glyphX[121] = 30;
            glyphX[122] = 45;
            glyphX[123] = 60;
            glyphX[124] = 75;
            glyphX[125] = 90;
            glyphX[126] = 105;
            glyphX[127] = 120;
            glyphX[128] = 135;
            glyphX[129] = 150;
            glyphX[130] = 165;
            glyphX[131] = 180;
            glyphX[132] = 195;
            glyphX[133] = 210;
            glyphX[134] = 225;
            glyphX[135] = 240;
            glyphX[137] = 15;
            glyphX[138] = 30;
            glyphX[139] = 45;
            glyphX[140] = 60;
            glyphX[141] = 75;
            glyphX[142] = 90;
            glyphX[143] = 105;
            glyphX[144] = 120;
            glyphX[145] = 135;
            glyphX[146] = 150;
            glyphX[147] = 165;
            glyphX[148] = 180;
            glyphX[149] = 195;

            // Position y
            glyphY = new short[150];
            // Indices 0 to 16 keep the default 0 as the first row, and each following block of 17
            // indices steps down 17 pixels. Index 149 is the last cell filled, in row 8 at y =
            // 136.
            glyphY[17] = 17;
            glyphY[18] = 17;
            glyphY[19] = 17;
            glyphY[20] = 17;
            glyphY[21] = 17;
            glyphY[22] = 17;
            glyphY[23] = 17;
            glyphY[24] = 17;
            glyphY[25] = 17;
            glyphY[26] = 17;
            glyphY[27] = 17;
            glyphY[28] = 17;
            glyphY[29] = 17;
            glyphY[30] = 17;
            glyphY[31] = 17;
            glyphY[32] = 17;
            glyphY[33] = 17;
            glyphY[34] = 34;
            glyphY[35] = 34;
            glyphY[36] = 34;
            glyphY[37] = 34;
            glyphY[38] = 34;
            glyphY[39] = 34;
            glyphY[40] = 34;
            glyphY[41] = 34;
            glyphY[42] = 34;
            glyphY[43] = 34;
            glyphY[44] = 34;
            glyphY[45] = 34;
            glyphY[46] = 34;
            glyphY[47] = 34;
            glyphY[48] = 34;
            glyphY[49] = 34;
            glyphY[50] = 34;
            glyphY[51] = 51;
            glyphY[52] = 51;
            glyphY[53] = 51;
            glyphY[54] = 51;
            glyphY[55] = 51;
            glyphY[56] = 51;
            glyphY[57] = 51;
            glyphY[58] = 51;
            glyphY[59] = 51;
            glyphY[60] = 51;
            glyphY[61] = 51;
            glyphY[62] = 51;
            glyphY[63] = 51;
            glyphY[64] = 51;
            glyphY[65] = 51;
            glyphY[66] = 51;
            glyphY[67] = 51;
            glyphY[68] = 68;
            glyphY[69] = 68;
            glyphY[70] = 68;
            glyphY[71] = 68;
            glyphY[72] = 68;
            glyphY[73] = 68;
            glyphY[74] = 68;
            glyphY[75] = 68;
            glyphY[76] = 68;
            glyphY[77] = 68;
            glyphY[78] = 68;
            glyphY[79] = 68;
            glyphY[80] = 68;
            glyphY[81] = 68;
            glyphY[82] = 68;
            glyphY[83] = 68;
            glyphY[84] = 68;
            glyphY[85] = 85;
            glyphY[86] = 85;
            glyphY[87] = 85;
            glyphY[88] = 85;
            glyphY[89] = 85;
            glyphY[90] = 85;
            glyphY[91] = 85;
            glyphY[92] = 85;
            glyphY[93] = 85;
            glyphY[94] = 85;
            glyphY[95] = 85;
            glyphY[96] = 85;
            glyphY[97] = 85;
            glyphY[98] = 85;
            glyphY[99] = 85;
            glyphY[100] = 85;
            glyphY[101] = 85;
            glyphY[102] = 102;
            glyphY[103] = 102;
            glyphY[104] = 102;
            glyphY[105] = 102;
            glyphY[106] = 102;
            glyphY[107] = 102;
            glyphY[108] = 102;
            glyphY[109] = 102;
            glyphY[110] = 102;
            glyphY[111] = 102;
            glyphY[112] = 102;
            glyphY[113] = 102;
            glyphY[114] = 102;
            glyphY[115] = 102;
            glyphY[116] = 102;
            glyphY[117] = 102;
            glyphY[118] = 102;
            glyphY[119] = 119;
            glyphY[120] = 119;
            glyphY[121] = 119;
            glyphY[122] = 119;
            glyphY[123] = 119;
            glyphY[124] = 119;
            glyphY[125] = 119;
            glyphY[126] = 119;
            glyphY[127] = 119;
            glyphY[128] = 119;
            glyphY[129] = 119;
            glyphY[130] = 119;
            glyphY[131] = 119;
            glyphY[132] = 119;
            glyphY[133] = 119;
            glyphY[134] = 119;
            glyphY[135] = 119;
            glyphY[136] = 136;
            glyphY[137] = 136;
            glyphY[138] = 136;
            glyphY[139] = 136;
            glyphY[140] = 136;
            glyphY[141] = 136;
            glyphY[142] = 136;
            glyphY[143] = 136;
            glyphY[144] = 136;
            glyphY[145] = 136;
            glyphY[146] = 136;
            glyphY[147] = 136;
            glyphY[148] = 136;
            glyphY[149] = 136;

            // Glyph widths
            glyphWidth = new byte[] {	3, 4, 4, 9, 6, 9, 8, 3, 6, 6, 4, 6, 4, 7, 7, 5, 7, 7, 8, 7, 7, 7,
                    7, 7, 4, 4, 7, 7, 6, 7, 9, 7, 7, 6, 7, 6, 6, 7, 7, 4, 7, 8, 6, 10,
                    7, 7, 6, 7, 7, 6, 8, 7, 7, 10, 7, 7, 7, 5, 7, 5, 9, 4, 7, 6, 6, 7,
                    7, 6, 7, 6, 4, 6, 7, 4, 10, 7, 7, 6, 6, 6, 6, 6, 7, 6, 10, 7, 7, 6,
                    8, 8, 7, 7, 7, 7, 7, 7, 7, 9, 6, 6, 6, 7, 6, 4, 5, 6, 5, 7, 7, 7,
                    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 7, 7, 10, 6, 7, 7, 7, 7, 4,
                    5, 6, 5, 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 4
            };

            // Type 1 uses 18 as the source region height and the line step.
            lineHeight = 18;

            // Type 1 keeps 60 strings, and these rows are filled by the loadLanguage call at the
            // end of the constructor.
            stringCount = 60;
            stringsType1 = new short[stringCount][];
        }
        // Type 2 uses the same 15 by 17 grid for glyph positions but a wider set of widths and a
        // 16-pixel line height.
        if (type == 2)
        {
            glyphX = new short[150];
            glyphX[ 1] = 15;
            glyphX[ 2] = 30;
            glyphX[ 3] = 45;
            glyphX[ 4] = 60;
            glyphX[ 5] = 75;
            glyphX[ 6] = 90;
            glyphX[ 7] = 105;
            glyphX[ 8] = 120;
            glyphX[ 9] = 135;
            glyphX[10] = 150;
            glyphX[11] = 165;
            glyphX[12] = 180;
            glyphX[13] = 195;
            glyphX[14] = 210;
            glyphX[15] = 225;
            glyphX[16] = 240;
            glyphX[18] = 15;
            glyphX[19] = 30;
            glyphX[20] = 45;
            glyphX[21] = 60;
            glyphX[22] = 75;
            glyphX[23] = 90;
            glyphX[24] = 105;
            glyphX[25] = 120;
            glyphX[26] = 135;
            glyphX[27] = 150;
            glyphX[28] = 165;
            glyphX[29] = 180;
            glyphX[30] = 195;
            glyphX[31] = 210;
            glyphX[32] = 225;
            glyphX[33] = 240;
            glyphX[35] = 15;
            glyphX[36] = 30;
            glyphX[37] = 45;
            glyphX[38] = 60;
            glyphX[39] = 75;
            glyphX[40] = 90;
            glyphX[41] = 105;
            glyphX[42] = 120;
            glyphX[43] = 135;
            glyphX[44] = 150;
            glyphX[45] = 165;
            glyphX[46] = 180;
            glyphX[47] = 195;
            glyphX[48] = 210;
            glyphX[49] = 225;
            glyphX[50] = 240;
            glyphX[52] = 15;
            glyphX[53] = 30;
            glyphX[54] = 45;
            glyphX[55] = 60;
            glyphX[56] = 75;
            glyphX[57] = 90;
            glyphX[58] = 105;
            glyphX[59] = 120;
            glyphX[60] = 135;
            glyphX[61] = 150;
            glyphX[62] = 165;
            glyphX[63] = 180;
            glyphX[64] = 195;
            glyphX[65] = 210;
            glyphX[66] = 225;
            glyphX[67] = 240;
            glyphX[69] = 15;
            glyphX[70] = 30;
            glyphX[71] = 45;
            glyphX[72] = 60;
            glyphX[73] = 75;
            glyphX[74] = 90;
            glyphX[75] = 105;
            glyphX[76] = 120;
            glyphX[77] = 135;
            glyphX[78] = 150;
            glyphX[79] = 165;
            glyphX[80] = 180;
            glyphX[81] = 195;
            glyphX[82] = 210;
            glyphX[83] = 225;
            glyphX[84] = 240;
            glyphX[86] = 15;
            glyphX[87] = 30;
            glyphX[88] = 45;
            glyphX[89] = 60;
            glyphX[90] = 75;
            glyphX[91] = 90;
            glyphX[92] = 105;
            glyphX[93] = 120;
            glyphX[94] = 135;
            glyphX[95] = 150;
            glyphX[96] = 165;
            glyphX[97] = 180;
            glyphX[98] = 195;
            glyphX[99] = 210;
            glyphX[100] = 225;
            glyphX[101] = 240;
            glyphX[103] = 15;
            glyphX[104] = 30;
            glyphX[105] = 45;
            glyphX[106] = 60;
            glyphX[107] = 75;
            glyphX[108] = 90;
            glyphX[109] = 105;
            glyphX[110] = 120;
            glyphX[111] = 135;
            glyphX[112] = 150;
            glyphX[113] = 165;
            glyphX[114] = 180;
            glyphX[115] = 195;
            glyphX[116] = 210;
            glyphX[117] = 225;
            glyphX[118] = 240;
            glyphX[120] = 15;
            glyphX[121] = 30;
            glyphX[122] = 45;
            glyphX[123] = 60;
            glyphX[124] = 75;
            glyphX[125] = 90;
            glyphX[126] = 105;
            glyphX[127] = 120;
            glyphX[128] = 135;
            glyphX[129] = 150;
            glyphX[130] = 165;
            glyphX[131] = 180;
            glyphX[132] = 195;
            glyphX[133] = 210;
            glyphX[134] = 225;
            glyphX[135] = 240;
            glyphX[137] = 15;
            glyphX[138] = 30;
            glyphX[139] = 45;
            glyphX[140] = 60;
            glyphX[141] = 75;
            glyphX[142] = 90;
            glyphX[143] = 105;
            glyphX[144] = 120;
            glyphX[145] = 135;
            glyphX[146] = 150;
            glyphX[147] = 165;
            glyphX[148] = 180;
            glyphX[149] = 195;

            glyphY = new short[150];
            glyphY[17] = 17;
            glyphY[18] = 17;
            glyphY[19] = 17;
            glyphY[20] = 17;
            glyphY[21] = 17;
            glyphY[22] = 17;
            glyphY[23] = 17;
            glyphY[24] = 17;
            glyphY[25] = 17;
            glyphY[26] = 17;
            glyphY[27] = 17;
            glyphY[28] = 17;
            glyphY[29] = 17;
            glyphY[30] = 17;
            glyphY[31] = 17;
            glyphY[32] = 17;
            glyphY[33] = 17;
            glyphY[34] = 34;
            glyphY[35] = 34;
            glyphY[36] = 34;
            glyphY[37] = 34;
            glyphY[38] = 34;
            glyphY[39] = 34;
            glyphY[40] = 34;
            glyphY[41] = 34;
            glyphY[42] = 34;
            glyphY[43] = 34;
            glyphY[44] = 34;
            glyphY[45] = 34;
            glyphY[46] = 34;
            glyphY[47] = 34;
            glyphY[48] = 34;
            glyphY[49] = 34;
            glyphY[50] = 34;
            glyphY[51] = 51;
            glyphY[52] = 51;
            glyphY[53] = 51;
            glyphY[54] = 51;
            glyphY[55] = 51;
            glyphY[56] = 51;
            glyphY[57] = 51;
            glyphY[58] = 51;
            glyphY[59] = 51;
            glyphY[60] = 51;
            glyphY[61] = 51;
            glyphY[62] = 51;
            glyphY[63] = 51;
            glyphY[64] = 51;
            glyphY[65] = 51;
            glyphY[66] = 51;
            glyphY[67] = 51;
            glyphY[68] = 68;
            glyphY[69] = 68;
            glyphY[70] = 68;
            glyphY[71] = 68;
            glyphY[72] = 68;
            glyphY[73] = 68;
            glyphY[74] = 68;
            glyphY[75] = 68;
            glyphY[76] = 68;
            glyphY[77] = 68;
            glyphY[78] = 68;
            glyphY[79] = 68;
            glyphY[80] = 68;
            glyphY[81] = 68;
            glyphY[82] = 68;
            glyphY[83] = 68;
            glyphY[84] = 68;
            glyphY[85] = 85;
            glyphY[86] = 85;
            glyphY[87] = 85;
            glyphY[88] = 85;
            glyphY[89] = 85;
            glyphY[90] = 85;
            glyphY[91] = 85;
            glyphY[92] = 85;
            glyphY[93] = 85;
            glyphY[94] = 85;
            glyphY[95] = 85;
            glyphY[96] = 85;
            glyphY[97] = 85;
            glyphY[98] = 85;
            glyphY[99] = 85;
            glyphY[100] = 85;
            glyphY[101] = 85;
            glyphY[102] = 102;
            glyphY[103] = 102;
            glyphY[104] = 102;
            glyphY[105] = 102;
            glyphY[106] = 102;
            glyphY[107] = 102;
            glyphY[108] = 102;
            glyphY[109] = 102;
            glyphY[110] = 102;
            glyphY[111] = 102;
            glyphY[112] = 102;
            glyphY[113] = 102;
            glyphY[114] = 102;
            glyphY[115] = 102;
            glyphY[116] = 102;
            glyphY[117] = 102;
            glyphY[118] = 102;
            glyphY[119] = 119;
            glyphY[120] = 119;
            glyphY[121] = 119;
            glyphY[122] = 119;
            glyphY[123] = 119;
            glyphY[124] = 119;
            glyphY[125] = 119;
            glyphY[126] = 119;
            glyphY[127] = 119;
            glyphY[128] = 119;
            glyphY[129] = 119;
            glyphY[130] = 119;
            glyphY[131] = 119;
            glyphY[132] = 119;
            glyphY[133] = 119;
            glyphY[134] = 119;
            glyphY[135] = 119;
            glyphY[136] = 136;
            glyphY[137] = 136;
            glyphY[138] = 136;
            glyphY[139] = 136;
            glyphY[140] = 136;
            glyphY[141] = 136;
            glyphY[142] = 136;
            glyphY[143] = 136;
            glyphY[144] = 136;
            glyphY[145] = 136;
            glyphY[146] = 136;
            glyphY[147] = 136;
            glyphY[148] = 136;
            glyphY[149] = 136;

            glyphWidth = new byte[] {	3, 4, 5, 10, 7, 11, 10, 3, 7, 7, 4, 7, 4, 8, 8, 5, 8, 8, 9, 8, 8, 8,
                    8, 8, 4, 4, 8, 8, 7, 8, 11, 8, 8, 8, 8, 7, 7, 8, 8, 4, 7, 9, 7, 12,
                    9, 8, 8, 8, 8, 7, 8, 8, 8, 12, 8, 8, 8, 5, 8, 5, 10, 4, 8, 8, 6, 8,
                    8, 7, 8, 8, 4, 7, 8, 4, 12, 8, 8, 8, 8, 7, 6, 6, 8, 8, 12, 7, 7, 7,
                    10, 10, 8, 8, 8, 8, 8, 8, 8, 11, 8, 7, 7, 7, 7, 5, 5, 6, 6, 9, 8, 8,
                    8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 6, 8, 8, 8, 8,
                    5, 5, 6, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 4
            };

            lineHeight = 16;

            // Type 2 keeps only 10 strings.
            stringCount = 10;
            stringsType2 = new short[stringCount][];
        }

        // Load image from specified resource
        try
        {
            // The path is absolute within the application's resources, so a name "x" loads
            // "/x.png". A failure is only logged, and image stays null.
            image = Image.createImage("/" + imageName + ".png");
        }
        catch (Exception e)
        {
            System.out.println("ImageFont loading" + e);
        }
        // Values 0 and 1 both load file index 0. Any other value n loads index n - 1, so values 1
        // to 5 select files 0 to 4.
        if (RaceProgress.language == 0)
            loadLanguage(0);
        else
            loadLanguage(RaceProgress.language-1);
        // Each draw method renders through this stored reference, so all output goes to whatever
        // surface this Graphics targets.
        this.graphics = graphics;
    }

    // Strings //
    public final void loadLanguage(int language)
    {
        // The stream stays null when the language is outside 0 to 4 or fontType is neither 1 nor
        // 2. Reading from it then throws, the catch logs the failure, and the string table keeps
        // its previous contents.
        InputStream inputStream = null;

        try
        {
            // Type 1 reads the files without "Head" in their name, and type 2 reads the "Head"
            // files. The language index picks one of five files per type.
            if (fontType == 1)
            {
                switch (language)
                {
                    case 0: inputStream = this.getClass().getResourceAsStream("/7s_En.dat"); break;
                    case 1: inputStream = this.getClass().getResourceAsStream("/7s_Du.dat"); break;
                    case 2: inputStream = this.getClass().getResourceAsStream("/7s_Fr.dat"); break;
                    case 3: inputStream = this.getClass().getResourceAsStream("/7s_It.dat"); break;
                    case 4: inputStream = this.getClass().getResourceAsStream("/7s_Es.dat"); break;
                }
            }
            if (fontType == 2)
            {
                switch (language)
                {
                    case 0: inputStream = this.getClass().getResourceAsStream("/7s_Head_En.dat"); break;
                    case 1: inputStream = this.getClass().getResourceAsStream("/7s_Head_Du.dat"); break;
                    case 2: inputStream = this.getClass().getResourceAsStream("/7s_Head_Fr.dat"); break;
                    case 3: inputStream = this.getClass().getResourceAsStream("/7s_Head_It.dat"); break;
                    case 4: inputStream = this.getClass().getResourceAsStream("/7s_Head_Es.dat"); break;
                }
            }
            // readShort takes two bytes, high byte first, so each file is a flat sequence of
            // signed 16-bit values.
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            // One scratch buffer holds the current string until its terminator. A string longer
            // than 400 values overruns it, the exception ends loading, and later strings keep
            // their previous value.
            short buffer[] = new short[400];
            short glyph;
            int j = 0;

            if (fontType == 1)
            {
                for (int i = 0; i < stringCount; i++)
                {
                    j = 0;
                    // Each string is a run of big-endian 16-bit glyph indices ended by -1. If the
                    // stream ends before stringCount terminators, EOFException is caught below;
                    // strings already read stay in place and the rest keep their previous value.
                    while ((glyph = dataInputStream.readShort()) != -1)
                    {
                        buffer[j] = glyph;
                        j++;
                    }
                    // Each string gets an array of exactly its length, because the draw methods
                    // iterate to .length. A terminator read straight away gives a zero-length
                    // array, which draws nothing.
                    stringsType1[i] = new short[j];
                    System.arraycopy(buffer, 0, stringsType1[i], 0, j);
                }
            }
            if (fontType == 2)
            {
                // Type 2 files use the same terminator format as type 1, and the strings go into
                // the type 2 table.
                for (int i = 0; i < stringCount; i++)
                {
                    j = 0;
                    while ((glyph = dataInputStream.readShort()) != -1)
                    {
                        buffer[j] = glyph;
                        j++;
                    }
                    stringsType2[i] = new short[j];
                    System.arraycopy(buffer, 0, stringsType2[i], 0, j);
                }
            }
        }
        catch (Exception exc)
        {
            System.out.println("loading strings error");
            exc.printStackTrace();
        }
        finally
        {
            // Closed here, so that reading that stops early leaves no stream open; a null stream
            // (no file for the language) has nothing to close.
            try
            {
                inputStream.close();
            }
            catch (Exception exc)
            {
            }
        }
    }

    /**
     * Draws string nString with its first glyph's top-left at (x, y). After a break glyph 0 whose
     * following word would not fit, it wraps to a new line starting a sixteenth of the screen
     * width from the left.
     */
    public final void drawString(int nString, int x, int y)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        for (int i = 0; i < strings[nString].length; i++)
        {
            int currentChar = strings[nString][i];
            try
            {
                // Copies a glyphWidth by lineHeight region of the atlas without transform, placing
                // its top-left at (x, y). MIDP treats an anchor of 0 as top-left.
                graphics.drawRegion(image, glyphX[currentChar], glyphY[currentChar], glyphWidth[currentChar], lineHeight, 0, x, y, 0);
            }
            catch (Exception e)
            {
                // A glyph whose drawing throws is logged and skipped. The pen still advances
                // below, so the following glyphs keep their positions.
                System.out.println("drawRegion   " + e);
            }
            // Every glyph is followed by one pixel of spacing. fitsOnLine and getStringHeight use
            // the same width + 1 step, so their measurements match what this method draws.
            x += glyphWidth[currentChar] + 1;

            // Only glyph 0 can trigger a wrap. fitsOnLine measures the run after it up to the next
            // 0 or 300. Example: with a screen 240 wide the limit is 225; at x = 200, a run of
            // widths 7, 7, 6 reaches 223 and fits, while one more width-7 glyph reaches 231 and
            // forces the wrap.
            if (currentChar == 0 && !fitsOnLine(nString, i + 1, x))
            {
                // Wrapped lines start at a margin of 1/16 of the screen width
                x = GameContext.screenWidth >> 4;
                y += lineHeight;
            }
        }
    }

    /**
     * Uses the same layout as drawString, but continuation lines start at x = wrapWidth instead of
     * a sixteenth of the screen width. The fit test still compares against the screen width, not
     * wrapWidth.
     */
    public final void drawStringWrapped(int nString, int startX, int startY, int wrapWidth)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        int x = startX; int y = startY; 
        for (int i = 0; i < strings[nString].length; i++)
        {
            int currentChar = strings[nString][i];
            try
            {
                graphics.drawRegion(image, glyphX[currentChar], glyphY[currentChar], glyphWidth[currentChar], lineHeight, 0, x, y, 0);
            }
            catch (Exception e)
            {
                System.out.println("drawRegion   " + e);
            }
            x += glyphWidth[currentChar] + 1;

            if (currentChar == 0 && !fitsOnLine(nString, i + 1, x))
            {
                // Every wrapped line restarts at wrapWidth, not at startX.
                x = wrapWidth;
                y += lineHeight;
            }
        }
    }
    
    /**
     * Returns whether the run of glyphs starting at index i, added to currentX, stays left of the
     * right margin. The run ends at the string's end, at glyph 0 or at 300, and each glyph adds
     * its width plus one pixel, as drawing does.
     */
    private final boolean fitsOnLine(int nString, int i, int currentX)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        while (i < strings[nString].length && strings[nString][i] != 0 && strings[nString][i] != 300)
        {
            currentX += glyphWidth[strings[nString][i]] + 1;
            i++;
        }
        // The right margin mirrors the one-sixteenth left margin. A 240-pixel screen gives 240 -
        // 15 = 225, and a run must end strictly below that value to fit.
        if (currentX < (GameContext.screenWidth - (GameContext.screenWidth >> 4)))
            return true;
        else
            return false;
    }

    /**
     * Returns the sum of glyph widths without the one-pixel gaps. That is the exact extent
     * drawStringAdvance covers, but one pixel per glyph less than drawString advances. An empty
     * string gives 0.
     */
    public final int getStringWidth(int nString)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        int width = 0;
        // The loop runs backwards, but summation order does not change the result.
        for (int i = strings[nString].length - 1; i >= 0; i--)
        {
            width += glyphWidth[strings[nString][i]];
        }
        return width;
    }

    /**
     * Right-aligns a non-negative integer so that its last digit ends one pixel left of startX.
     * Digits are drawn from least to most significant, each placed to the left of the previous
     * one.
     */
    public final void drawNumber(int number, int startX, int y)
    {
        int x = startX;
        int remaining = number;
        do
        {
            // Digit d uses glyph 12 + d, as in drawDate and drawTime. Example: 42 draws glyph 14,
            // then glyph 16 to its left.
            int glyph = 12 + remaining % 10;
            remaining /= 10;
            // The pen moves left before drawing, so each digit's right edge sits one pixel left of
            // the previous digit's left edge. Spacing therefore follows each glyph's own width.
            x -= glyphWidth[glyph] + 1;
            try
            {
                graphics.drawRegion(image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], lineHeight, 0, x, y, 0);
            }
            catch (Exception e)
            {
                System.out.println("drawRegion   " + e);
            }
        }
        while (remaining > 0);
    }

    /**
     * Measures the height a string takes when laid out from leftMargin, using the same rules as
     * drawStringLimited: forced breaks on 300 and wraps after glyph 0 tested by fitsOnLine. A
     * caller can use the result to decide how far to scroll.
     */
    public final int getStringHeight(int nString, int leftMargin)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        int x = leftMargin;
        // The count starts with one line, so an empty string still measures lineHeight.
        int totalHeight = lineHeight;
        for (int i = 0; i < strings[nString].length; i++)
        {
            int currentChar;
            // Value 300 always starts a new line. Value 301 adds no width and no line here, and
            // only returns the pen to the margin in drawStringLimited.
            if ((currentChar = strings[nString][i]) == 300)
            {
                x = leftMargin;
                totalHeight += lineHeight;
            }
            else if (currentChar != 301)
            {
                x += glyphWidth[currentChar] + 1;
                if (currentChar == 0 && !fitsOnLine(nString, i + 1, x))
                {
                    x = leftMargin;
                    totalHeight += lineHeight;
                }
            }
        }
        return totalHeight;
    }

    /**
     * Draws a string inside a vertical bound, after first skipping skipLines laid-out lines.
     * clipHeight is compared against absolute y, so it acts as a bottom coordinate. Returns false
     * as soon as a new line would start past that bound, and true once the whole remainder is
     * drawn.
     */
    public final boolean drawStringLimited(int nString, int startX, int startY, int clipHeight, int skipLines)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        int x = startX; int y = startY; 
        int leftMargin = startX;
        int i = 0;
        int currentChar;

        // The skip phase walks the same layout without drawing. Skipped lines do not move y, so
        // the first line drawn lands at startY.
        if (skipLines > 0)
        {
            for (; i < strings[nString].length; i++)
            {
                if ((currentChar = strings[nString][i]) == 300)
                {
                    x = leftMargin;
                    skipLines--;
                    if (skipLines <= 0)
                    {
                        // The explicit i++ is needed because break bypasses the loop's own
                        // increment. Without it, the drawing loop would handle the break value
                        // again, and a 300 would push the first visible line down by one line.
                        i++;
                        break;
                    }
                }
                else if (currentChar != 301)
                {
                    x += glyphWidth[currentChar] + 1;
                    if (currentChar == 0 && !fitsOnLine(nString, i + 1, x))
                    {
                        x = leftMargin;
                        skipLines--;
                        if (skipLines <= 0)
                        {
                            i++;
                            break;
                        }
                    }
                }
            }
        }
        // The pen is reset because the skip phase may end mid-line when the string has fewer lines
        // than skipLines. In that case i has reached the end and nothing more is drawn.
        x = leftMargin;
        for (; i < strings[nString].length; i++)
        {
            if ((currentChar = strings[nString][i]) == 300)
            {
                x = leftMargin;
                y += lineHeight;
                // Forced breaks allow 10 pixels less than wraps do. Example: startY 100,
                // lineHeight 18, clipHeight 150: after two breaks y = 136, which is not past 140,
                // but a third gives 154 and the method returns false.
                if (clipHeight - 10 < y)
                    return false;
            }
            else if (currentChar == 301)
            {
                // 301 returns the pen to the margin without advancing y.
                x = leftMargin;
            }
            else
            {
                graphics.drawRegion(image, glyphX[currentChar], glyphY[currentChar], glyphWidth[currentChar], lineHeight, 0, x, y, 0);
                x += glyphWidth[currentChar] + 1;
                if (currentChar == 0 && !fitsOnLine(nString, i + 1, x))
                {
                    x = leftMargin;
                    y += lineHeight;
                    // A wrap stops drawing only when y passes clipHeight itself, without the
                    // 10-pixel allowance used for forced breaks.
                    if (clipHeight < y)
                        return false;
                }
            }
        }
        // Reached only when every remaining glyph was placed without crossing the bound.
        return true;
    }

    /**
     * Draws day, separator glyph 22 and month, right-aligned to startX, working right to left from
     * the month's units digit. Each digit takes a fixed 8-pixel step whatever its glyph width, and
     * the separator takes 5.
     */
    public final void drawDate(int day, int month, int startX, int y)
    {
        int x = startX;
        int m1 = month % 10;
        int m2 = month / 10;
        // Example: day 7, month 3 draws glyph 15 at startX - 8, glyph 12 at startX - 16, glyph 22
        // at startX - 21, glyph 19 at startX - 29 and glyph 12 at startX - 37.
        x -= 8;
        graphics.drawRegion(image, glyphX[12 + m1], glyphY[12 + m1], glyphWidth[12 + m1], lineHeight, 0, x, y, 0);
        x -= 8;
        // The % 10 keeps the tens index within the ten digit glyphs even when the value reaches
        // 100 or more.
        graphics.drawRegion(image, glyphX[12 + m2 % 10], glyphY[12 + m2 % 10], glyphWidth[12 + m2 % 10], lineHeight, 0, x, y, 0);
        x -= 5;
        graphics.drawRegion(image, glyphX[22], glyphY[22], glyphWidth[22], lineHeight, 0, x, y, 0);
        int d1 = day % 10;
        int d2 = day / 10;
        x -= 8;
        graphics.drawRegion(image, glyphX[12 + d1], glyphY[12 + d1], glyphWidth[12 + d1], lineHeight, 0, x, y, 0);
        x -= 8;
        graphics.drawRegion(image, glyphX[12 + d2 % 10], glyphY[12 + d2 % 10], glyphWidth[12 + d2 % 10], lineHeight, 0, x, y, 0);
    }

    /**
     * Converts milliseconds to minutes and seconds and draws them right-aligned to startX as two
     * minute digits, separator glyph 22 and two second digits. Digits step a fixed 10 pixels and
     * the separator 5.
     */
    public final void drawTime(int milliseconds, int startX, int y)
    {
        int x = startX;
        // Example: 83500 ms gives 83 s, which is 1 minute and 23 s. The method draws glyphs 15 and
        // 14 for the seconds, then 22, then 13 and 12 for the minutes.
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        x -= 10;
        graphics.drawRegion(image, glyphX[12 + seconds % 10], glyphY[12 + seconds % 10], glyphWidth[12 + seconds % 10], lineHeight, 0, x, y, 0);
        x -= 10;
        // seconds was already reduced modulo 60, so its tens digit is 0 to 5 and needs no % 10.
        graphics.drawRegion(image, glyphX[12 + seconds / 10], glyphY[12 + seconds / 10], glyphWidth[12 + seconds / 10], lineHeight, 0, x, y, 0);
        x -= 5;
        graphics.drawRegion(image, glyphX[22], glyphY[22], glyphWidth[22], lineHeight, 0, x, y, 0);
        x -= 10;
        graphics.drawRegion(image, glyphX[12 + minutes % 10], glyphY[12 + minutes % 10], glyphWidth[12 + minutes % 10], lineHeight, 0, x, y, 0);
        x -= 10;
        // Only the last two minute digits are shown, so 125 minutes draws as 25.
        graphics.drawRegion(image, glyphX[12 + minutes / 10 % 10], glyphY[12 + minutes / 10 % 10], glyphWidth[12 + minutes / 10 % 10], lineHeight, 0, x, y, 0);
    }

    /**
     * Draws a string on one line with no wrapping and no spacing between glyphs. getStringWidth
     * returns exactly the width it covers.
     */
    public final void drawStringAdvance(int nString, int startX, int y)
    {
        short[][] strings = null;
        if (fontType ==1)
            strings = stringsType1;
        if (fontType ==2)
            strings = stringsType2;
        int x = startX;
        for (int i = 0; i < strings[nString].length; i++)
        {
            int currentChar = strings[nString][i];
            try
            {
                graphics.drawRegion(image, glyphX[currentChar], glyphY[currentChar], glyphWidth[currentChar], lineHeight, 0, x, y, 0);
            }
            catch (Exception e)
            {
                System.out.println("drawRegion   " + e);
            }
            // The pen advances by the glyph width alone. This is the one-pixel difference from
            // drawString and the reason these strings look tighter.
            x += glyphWidth[currentChar];
        }
    }
}
