/*
 * Receives the bitmap fetched for an image card and hands it to a ScaleBitmapRunnable, which the
 * owning MsgViewHolderCardMessage runs on the UI thread together with the container width, card
 * and target view held in its fields; a failed load leaves the view as it was.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.widget.ImageView;

import com.qiyukf.desk.protocol.notification.CardMessage.CardItem;
import com.qiyukf.desk.widget.imageview.ImageLoader.LoadCallback;

class CardImageCallback implements LoadCallback {

    final int width;
    final ImageView imageView;
    final CardItem card;
    final MsgViewHolderCardMessage message;

    CardImageCallback(MsgViewHolderCardMessage message, int width, CardItem card, ImageView imageView) {
        this.message = message;
        this.width = width;
        this.card = card;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(android.graphics.Bitmap bitmap) {
        message.runOnUiThread(new ScaleBitmapRunnable(this, bitmap));
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
