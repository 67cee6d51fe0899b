package app.image;

/**
 * Display size of an image or video thumbnail in a message bubble: the image's own size, scaled
 * down to fit the bubble's maximum width and height with its aspect ratio kept.
 */
public final class ThumbSizer {

    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** For example 2000x1000 within 600x800 gives 600x300; a 100x50 image stays 100x50. */
    public static Size computeSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / (float) imageWidth, maxHeight / (float) imageHeight));
        return new Size(Math.max(1, Math.round(imageWidth * scale)), Math.max(1, Math.round(imageHeight * scale)));
    }
}
