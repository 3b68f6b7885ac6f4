// Stand-in for com.luck.picture.lib.entity.LocalMedia: one picked image, its compressed and cropped copies.
package com.luck.picture.lib.entity;

/**
 * Unlike the library's LocalMedia, this stub is not Parcelable and keeps only path, compression
 * and crop fields.
 */
public class LocalMedia {
    private String path;
    private boolean compressed;
    private String compressPath;
    private boolean cut;
    private String cutPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
