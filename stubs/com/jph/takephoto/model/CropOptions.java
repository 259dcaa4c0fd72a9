package com.jph.takephoto.model;

/** Stand-in for TakePhoto's crop options: this stand-in always crops with the system's screen. */
public class CropOptions {
    private final boolean withOwnCrop;

    private CropOptions(boolean withOwnCrop) {
        this.withOwnCrop = withOwnCrop;
    }

    /**
     * TakePhoto's builder also sets aspect ratio and output size, which this one lacks.
     */
    public static class Builder {
        private boolean withOwnCrop;

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return new CropOptions(withOwnCrop);
        }
    }
}
