/*
 * Keeps a PNG's raw bytes beside the Image built from them so the palette can be changed in place.
 * parseData records where the PLTE chunk's colour bytes start and how many there are, and
 * setPaletteEntry and darkenData edit those bytes. refreshImage recomputes the chunk checksum and
 * rebuilds the image, so edits appear only after it runs.
 */
import javax.microedition.lcdui.Image;

public final class Sprite {

    public Image image;
    public byte[] data;
    private int dataOffset;
    private int chunkLength;
    public boolean fadeDone;

    public final void parseData(byte[] bytes) {
        data = bytes;
        // Skips the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte type, the data
        // and a 4-byte checksum, hence length + 12.
        dataOffset = 8;
        // walk the PNG chunks until the PLTE chunk is found
        while (true) {
            chunkLength = Resources.readInt(bytes, dataOffset);
            if (Resources.readInt(bytes, dataOffset + 4) == 0x504C5445) {
                break;
            }
            dataOffset += chunkLength + 12;
        }
        // Steps past the length and type, so dataOffset points at the first palette byte.
        dataOffset += 8;
    }

    public final int getImageWidth() {
        return image.getWidth();
    }

    public final int getImageHeight() {
        return image.getHeight();
    }

    private void writeInt(int value, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public final void refreshImage() {
        int savedChecksum = Resources.readInt(data, dataOffset + chunkLength);
        // The checksum covers the chunk type and data as PNG requires, and the image is rebuilt
        // only when it differs from the stored one.
        int computedChecksum = Checksum.compute(data, dataOffset - 4, chunkLength + 4);
        if (savedChecksum != computedChecksum) {
            writeInt(computedChecksum, dataOffset + chunkLength);
            image = Image.createImage(data, 0, data.length);
        }
    }

    public final void setPaletteEntry(int paletteIndex, int resourceOffset) {
        // Each palette entry is three bytes, red, green and blue, copied from Resources.data
        // starting at resourceOffset.
        int index = paletteIndex * 3;
        data[dataOffset + index++] = Resources.data[resourceOffset++];
        data[dataOffset + index++] = Resources.data[resourceOffset++];
        data[dataOffset + index] = Resources.data[resourceOffset];
    }

    public final void darkenData() {
        fadeDone = true;
        int end = dataOffset + chunkLength;
        for (int i = dataOffset; i < end; i++) {
            // Each call lowers every colour byte by 16, stopping at 0, so 0x30 reaches 0 after
            // three calls. fadeDone stays true only when every byte is 0.
            int brightness = (data[i] & 0xFF) - 16;
            if (brightness < 0) {
                brightness = 0;
            }
            data[i] = (byte) brightness;
            if (brightness != 0) {
                fadeDone = false;
            }
        }
    }
}
