/**
 * The byte table, the texts, and a reader over a numbered data file.
 */
public final class Resources {

    /** Byte table: player frames, palettes, actor sizes, wipe steps. */
    public static byte[] data;
    private static String[] texts;

    private byte[] bytes;
    private int pos;

    /** Loads the table and the texts once. text.txt holds a text per line; '|' ends a text's line. */
    public static final void init() {
        if (data != null) {
            return;
        }
        try {
            data = MusicPlayer.readResource("data.bin");
            String all = new String(MusicPlayer.readResource("text.txt"), "UTF-8");
            texts = new String[40];
            int count = 0;
            int start = 0;
            int end;
            while ((end = all.indexOf('\n', start)) >= 0) {
                texts[count++] = all.substring(start, end).replace('|', '\n');
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String getString(int id) {
        return texts[id];
    }

    /** Big-endian 32-bit. */
    public static final int readInt(byte[] b, int offset) {
        return (b[offset] << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    /** Reader over data file id. */
    public static final Resources load(int id) {
        Resources res = new Resources();
        try {
            res.bytes = MusicPlayer.readResource(new StringBuffer().append(id).append(".bin").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public final int readCode() {
        pos += 4;
        return readInt(bytes, pos - 4);
    }

    public final byte readByte() {
        return bytes[pos++];
    }

    /** Big-endian unsigned 16-bit. */
    public final int readWord() {
        pos += 2;
        return ((bytes[pos - 2] & 0xFF) << 8) | (bytes[pos - 1] & 0xFF);
    }
}
