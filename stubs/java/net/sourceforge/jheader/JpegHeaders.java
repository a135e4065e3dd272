// Stand-in for jheader's net.sourceforge.jheader.JpegHeaders, written from this app's calls:
// new JpegHeaders(stream).getApp1Header().getThumbnailBytes(). It reads the JPEG's marker segments up to the
// start of the scan and keeps the Exif APP1 segment; getApp1Header() is null when there is none.
package net.sourceforge.jheader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JpegHeaders {

    private static final int SOI = 0xD8, SOS = 0xDA, EOI = 0xD9, APP1 = 0xE1;

    private App1Header app1Header;

    public JpegHeaders(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != SOI) {
            throw new IOException("not a JPEG stream");
        }
        while (true) {
            int marker = in.readUnsignedByte();
            if (marker != 0xFF) {
                throw new IOException("marker expected");
            }
            while (marker == 0xFF) { // fill bytes
                marker = in.readUnsignedByte();
            }
            if (marker == SOS || marker == EOI) {
                return;
            }
            byte[] data = new byte[in.readUnsignedShort() - 2];
            in.readFully(data);
            if (marker == APP1 && app1Header == null && App1Header.isExif(data)) {
                app1Header = new App1Header(data);
            }
        }
    }

    public App1Header getApp1Header() {
        return app1Header;
    }
}
