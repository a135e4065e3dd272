// Stand-in for jheader's net.sourceforge.jheader.App1Header, written from this app's calls:
// getThumbnailBytes() gives the Exif thumbnail (an embedded JPEG) as one int 0..255 per byte, or null when
// the APP1 segment holds none. The thumbnail is found through the TIFF structure after "Exif\0\0": IFD0
// links to IFD1, whose JPEGInterchangeFormat (0x0201) and JPEGInterchangeFormatLength (0x0202) entries
// give its offset and length within the TIFF data.
package net.sourceforge.jheader;

public class App1Header {

    private static final int TIFF = 6;

    private final byte[] data;
    private final boolean littleEndian;

    App1Header(byte[] data) {
        this.data = data;
        littleEndian = data[TIFF] == 'I';
    }

    static boolean isExif(byte[] data) {
        return data.length > TIFF + 8 && data[0] == 'E' && data[1] == 'x' && data[2] == 'i' && data[3] == 'f'
                && data[4] == 0 && data[5] == 0;
    }

    public int[] getThumbnailBytes() {
        int ifd0 = TIFF + u32(TIFF + 4);
        int ifd1 = u32(ifd0 + 2 + 12 * u16(ifd0));
        if (ifd1 == 0) {
            return null;
        }
        ifd1 += TIFF;
        int offset = -1, length = -1;
        for (int i = 0, n = u16(ifd1); i < n; i++) {
            int entry = ifd1 + 2 + 12 * i;
            int tag = u16(entry);
            // Both tags are LONG or SHORT; a SHORT value sits in the first two bytes of the value field.
            int value = u16(entry + 2) == 3 ? u16(entry + 8) : u32(entry + 8);
            if (tag == 0x0201) {
                offset = TIFF + value;
            } else if (tag == 0x0202) {
                length = value;
            }
        }
        if (offset < 0 || length <= 0 || offset + length > data.length) {
            return null;
        }
        int[] thumb = new int[length];
        for (int i = 0; i < length; i++) {
            thumb[i] = data[offset + i] & 0xFF;
        }
        return thumb;
    }

    private int u16(int pos) {
        int a = data[pos] & 0xFF, b = data[pos + 1] & 0xFF;
        return littleEndian ? b << 8 | a : a << 8 | b;
    }

    private int u32(int pos) {
        int hi = u16(littleEndian ? pos + 2 : pos), lo = u16(littleEndian ? pos : pos + 2);
        return hi << 16 | lo;
    }
}
