package app.image;

import android.graphics.BitmapFactory;

/** Reads an image file's size without decoding it. */
public final class ImageSizes {

    /** {width, height}; zeros when the file is not a readable image. */
    public static int[] readSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
