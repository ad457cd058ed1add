import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the data shipped in the JAR. Images by kind and id: 0 screens, 1 tile sets, 2 sprite
 * images, 3 titles, 4 font sheets. Int tables from the lines of tables.txt, where a line is a
 * table's name, a row number and the row's values. As an instance, the string table of strings.txt, where a
 * line is a string's id and its text.
 */
public final class ResourceLoader {

    private static final String[] KINDS = {"screen", "tiles", "sprite", "title", "font"};

    private byte[][] strings = new byte[0][];

    public ResourceLoader() {
        String[] lines = lines("/strings.txt");
        for (int i = 0; i < lines.length; i++) {
            int space = lines[i].indexOf(' ');
            int id = Integer.parseInt(lines[i].substring(0, space));
            // Ids need not be consecutive. The array grows to the largest id plus one, and the
            // gaps stay null.
            if (id >= strings.length) {
                byte[][] grown = new byte[id + 1][];
                System.arraycopy(strings, 0, grown, 0, strings.length);
                strings = grown;
            }
            // The text after the first space. readBytes of an id with no line returns null.
            strings[id] = lines[i].substring(space + 1).getBytes();
        }
    }

    public byte[] readBytes(int id) {
        return strings[id];
    }

    public static Image loadImage(int kind, int id) {
        try {
            return Image.createImage("/" + KINDS[kind] + id + ".png");
        } catch (IOException e) {
            // Unchecked, so callers need no handler, and a missing image stops the caller.
            throw new RuntimeException("image " + KINDS[kind] + id + ": " + e);
        }
    }

    public static int[][] readTable(String[] lines, String name) {
        int[][] table = new int[0][];
        for (int i = 0; i < lines.length; i++) {
            // The space after the name keeps one table's name from matching a longer name that
            // starts with it.
            if (lines[i].startsWith(name + " ")) {
                // The leading space left here is trimmed by split. The line "animations 2 5 0 0
                // 100" sets table[2] to {5, 0, 0, 100}.
                int[] values = parse(lines[i].substring(name.length()));
                // Rows may come in any order; missing rows stay null.
                if (values[0] >= table.length) {
                    int[][] grown = new int[values[0] + 1][];
                    System.arraycopy(table, 0, grown, 0, table.length);
                    table = grown;
                }
                table[values[0]] = new int[values.length - 1];
                System.arraycopy(values, 1, table[values[0]], 0, values.length - 1);
            }
        }
        return table;
    }

    /**
     * The numbers of a line, decimal or 0x hexadecimal, separated by spaces.
     */
    public static int[] parse(String line) {
        Vector tokens = split(line, ' ');
        int[] values = new int[tokens.size()];
        for (int i = 0; i < values.length; i++) {
            String token = (String) tokens.elementAt(i);
            // "0x1F" gives 31. A token that is not a number throws NumberFormatException.
            values[i] = token.startsWith("0x") ? Integer.parseInt(token.substring(2), 16) : Integer.parseInt(token);
        }
        return values;
    }

    /**
     * The lines of a text resource, without empty lines and those starting with '#'.
     */
    public static String[] lines(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
        // Decoded with the platform's default encoding. trim in split also removes the '\r' of
        // CRLF line ends.
        Vector lines = split(new String(out.toByteArray()), '\n');
        for (int i = lines.size() - 1; i >= 0; i--) {
            // split has already dropped empty lines, so every line has a first character.
            if (((String) lines.elementAt(i)).charAt(0) == '#') {
                lines.removeElementAt(i);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The parts of text between separators, trimmed, without empty ones.
     */
    private static Vector split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            // Consecutive separators would give empty parts, which are skipped.
            if (part.length() > 0) {
                parts.addElement(part);
            }
            start = end + 1;
        }
        return parts;
    }
}
