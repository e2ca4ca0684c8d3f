/**
 * CRC-32 as PNG chunks use it (polynomial 0xEDB88320).
 */
public final class Checksum {

    /**
     * Built on the first compute call and kept after; entry n is what byte value n leaves after
     * eight shift-and-xor rounds.
     */
    private static int[] table;

    public static final int compute(byte[] data, int offset, int length) {
        if (table == null) {
            table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
        }
        // Begins at all ones and is inverted on return, so a length of 0 returns 0.
        int crc = -1;
        while (length-- > 0) {
            crc = table[(crc ^ data[offset++]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
