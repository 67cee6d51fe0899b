/*
 * Shows unknown message types with the ysf_message_item_unknown layout alone, binding no views and
 * no message data.
 */
package com.qiyukf.uikit.session.viewholder;

import com.qiyukf.unicorn.R;

/**
 * 未知消息
 */
public class MsgViewHolderUnknown extends MsgViewHolderBase {

  @Override
  protected void bindContentView() {
  }

  @Override
  protected int getContentResId() {
    return R.layout.ysf_message_item_unknown;
  }

  @Override
  protected void inflateContentView() {
  }

}
