/*
 * Picks a decode sample factor from the raw and requested image sizes, and a target size that
 * keeps a decoded image within the GL maximum texture size. calculateSampleSize uses only its
 * arguments, while fitToTexture reads maxTextureSize, which queries GLES10 and keeps a positive
 * answer in a static field for later calls.
 */
package app.image;

import android.opengl.GLES10;

//负责根据图片的大小计算合适inSampleSize。
public class BitmapSizes {
    private static int cachedMaxTextureSize = 0;

    public static int calculateSampleSize(int rawWidth, int rawHeight, int targetWidth, int targetHeight) {
        if (rawWidth <= 0 || rawHeight <= 0) {
            return 1;
        }

        if (targetWidth <= 0 && targetHeight <= 0) {
            return 1;
        }

        int outWidth = targetWidth;
        int outHeight = targetHeight;
        if (outWidth <= 0) {
            // With only a height requested, the width follows the raw aspect ratio and is rounded:
            // raw 4000x3000 with height 300 gives 400.
            outWidth = (int) (outHeight * rawWidth / (float) rawHeight + 0.5f);
        } else if (outHeight <= 0) {
            outHeight = (int) (outWidth * rawHeight / (float) rawWidth + 0.5f);
        }

        int inSampleSize = 1;
        if (rawHeight > outHeight || rawWidth > outWidth) {
            final int halfHeight = Math.round(rawHeight / (float) outHeight);
            final int halfWidth = Math.round(rawWidth / (float) outWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
            if (inSampleSize == 0) {
                inSampleSize = 1;
            }

            float totalPixels = rawWidth * rawHeight;
            final float totalReqPixelsCap = outWidth * outHeight * 2;
            // Grows the factor until the decoded pixels are at most twice the requested pixels:
            // raw 4000x1000 and target 400x400 give min(3, 10) = 3, then 4,000,000/9 > 320,000, so
            // the result is 4.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    public static final int fitToTexture(int targetSize, int rawWidth, int rawHeight) {
        int maxSize = maxTextureSize();
        if (maxSize <= 0 || (rawWidth <= targetSize && rawHeight <= targetSize)) {
            return targetSize;
        }

        int newTargetSize = targetSize;
        // Example: raw 8192 wide, limit 2048 and target 2 grow to 4, which nextPowerOfTwo keeps.
        while (rawWidth / (float) newTargetSize > maxSize || rawHeight / (float) newTargetSize > maxSize) {
            newTargetSize++;
        }

        return nextPowerOfTwo(newTargetSize);
    }

    private static final int nextPowerOfTwo(int value) {
        if ((value & (value - 1)) == 0) {
            return value;
        }
        int i = 0;
        // Counts the bit length, so 5 (three bits) becomes 8.
        while (value > 0) {
            value = value >> 1;
            i++;
        }
        return 1 << i;
    }

    public static final int maxTextureSize() {
        if (cachedMaxTextureSize > 0) {
            return cachedMaxTextureSize;
        }

        int[] textureSize = new int[1];

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);

        // A zero result is stored but fails the check above, so the query runs again on the next
        // call.
        cachedMaxTextureSize = textureSize[0];

        return textureSize[0];
    }

}
