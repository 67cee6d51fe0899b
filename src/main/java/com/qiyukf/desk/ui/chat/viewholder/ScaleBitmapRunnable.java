/*
 * Sizes an image card's view to keep the bitmap's aspect ratio: the width is the container width
 * minus the card's left and right padding, and the height scales the bitmap height by that same
 * factor.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.view.ViewGroup;
import android.widget.LinearLayout;

class ScaleBitmapRunnable implements Runnable {

    private final CardImageCallback callback;
    private final android.graphics.Bitmap bitmap;

    ScaleBitmapRunnable(CardImageCallback callback, android.graphics.Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int cardWidth = callback.width - callback.card.getStyle().getPl() - callback.card.getStyle().getPr();
        // A 300 by 200 bitmap in a card width of 540 gives 200 * 540 / 300 = 360; multiplying by
        // 1.0F keeps the math in float before truncation.
        int cardHeight = (int) ((1.0F * bitmapHeight * cardWidth) / bitmapWidth);
        callback.imageView.setImageBitmap(bitmap);

        ViewGroup.LayoutParams layoutParams = callback.imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        } else {
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
        }
        callback.imageView.setLayoutParams(layoutParams);
    }
}
