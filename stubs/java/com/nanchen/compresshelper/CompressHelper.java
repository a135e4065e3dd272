// Stand-in for com.nanchen.compresshelper.CompressHelper, written from this app's calls:
// new CompressHelper.Builder(context).setQuality(q).setFileName(name).setCompressFormat(format)
// .setDestinationDirectoryPath(dir).build().compressToFile(file). The image is decoded and written again with
// Bitmap.compress as dir/name plus the format's extension; a file that is no image comes back unchanged.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {

    private final int quality;
    private final String fileName;
    private final Bitmap.CompressFormat format;
    private final String directory;

    private CompressHelper(Builder builder) {
        quality = builder.quality;
        fileName = builder.fileName;
        format = builder.format;
        directory = builder.directory;
    }

    public File compressToFile(File file) {
        // The image is decoded at full size and never resized, while the library also scales it
        // down to a maximum width and height.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file;
        }
        new File(directory).mkdirs();
        File out = new File(directory, fileName + "." + format.name().toLowerCase().replace("jpeg", "jpg"));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(format, quality, os);
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public static class Builder {
        private int quality;
        private String fileName;
        private Bitmap.CompressFormat format;
        private String directory;

        /**
         * The context is ignored here; the library uses it for a default destination folder, and
         * gives defaults for quality and format, which stay 0 and null here unless set.
         */
        public Builder(Context context) {
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String directory) {
            this.directory = directory;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
