/*
 * Shows a fixed placeholder layout for unrecognized messages, and binds nothing per message.
 */
package com.qiyukf.desk.chat.viewholder;

import com.qiyukf.desk.R;

/**
 * 未知消息 ViewHolder
 *
 */

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
    }
}
