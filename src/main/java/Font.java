import javax.microedition.lcdui.Image;

/**
 * A bitmap font: one glyph sheet (font<id>.png) of 16 columns and 6 rows of equal cells that
 * hold the characters 32 to 127 in order; other characters draw as '?'.
 */
public final class Font {

    public int id;
    public int height;
    public int spacing;
    public Image image;
    public int[] glyphIndex = new int[256];
    public int[] originX = new int[96];
    public int[] originY = new int[96];
    private int cellWidth;

    public Font(int id) {
        this.id = id;
        image = ResourceLoader.loadImage(4, id);
        // Pixels left over beyond 16 whole cells are not used.
        cellWidth = image.getWidth() / 16;
        height = image.getHeight() / 6;
        for (int c = 0; c < glyphIndex.length; c++) {
            // Characters outside 32..127 use the glyph of '?'. The table has 256 entries because
            // charIndex gives 0..255.
            glyphIndex[c] = c >= 32 && c < 128 ? c - 32 : '?' - 32;
        }
        for (int glyph = 0; glyph < originX.length; glyph++) {
            // Glyph 33 (char 65) sits at column 1, row 2: x = cellWidth, y = 2 * height.
            originX[glyph] = glyph % 16 * cellWidth;
            originY[glyph] = glyph / 16 * height;
        }
    }

    public int glyphWidth(int glyph) {
        return cellWidth;
    }

    public int charWidth(byte c) {
        return glyphWidth(glyphIndex[RandomUtil.charIndex(c)]);
    }

    public int textWidth(byte[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            // spacing is added after every character, including the last.
            width += charWidth(text[i]) + spacing;
        }
        return width;
    }
}
