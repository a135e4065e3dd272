/*
 * Describes one download: a source, a destination path, a length, a type code and an Android Uri
 * for the destination, all set together by the constructor and changeable afterwards through
 * setters.
 */
package com.teltenex.gardepro.model;

import android.net.Uri;

public class DownloadInfo {
    private String src;

    private String dest;

    private int len;
    private int type;

    private Uri destUri;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance must be
     * given all five values up front.
     */
    public DownloadInfo(String src, String dest, int len, int type, Uri destUri) {
        this.src = src;
        this.dest = dest;
        this.len = len;
        this.type  = type;
        this.destUri = destUri;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public Uri getDestUri() {
        return destUri;
    }

    public void setDestUri(Uri destUri) {
        this.destUri = destUri;
    }
}
