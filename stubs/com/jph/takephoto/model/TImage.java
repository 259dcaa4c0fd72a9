package com.jph.takephoto.model;

/** Stand-in for TakePhoto's picture: the file it was saved to. */
public class TImage {
    /**
     * Only the original path is kept, with no compressed path.
     */
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
