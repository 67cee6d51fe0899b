/*
 * Renders a chat text message inside a bubble. inflateContentView looks up the views once, records
 * the body's original padding and installs a ClickMovementMethod touch listener. bindContentView
 * then styles, fills and configures those same views for the current message. Colours and
 * backgrounds depend on whether the message was received, taken from UICustomization when set and
 * from built-in defaults otherwise. An action JSONObject in the remote extension adds a button
 * below the text, and a true Boolean flag in the local extension disables touch and alert-button
 * clicks.
 */
package com.qiyukf.uikit.session.viewholder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.q.h;
import com.qiyukf.uikit.session.emoji.MoonUtil;
import com.qiyukf.uikit.session.helper.ClickMovementMethod;
import com.qiyukf.uikit.session.helper.CustomURLSpan;
import com.qiyukf.uikit.session.helper.SpanUtil;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.message.MessageHelper;
import com.qiyukf.unicorn.theme.ThemeManager;

import java.util.Map;

import org.json.JSONObject;

public class MsgViewHolderText
    extends MsgViewHolderBase {

  protected TextView bodyTextView;
  private LinearLayout llNimMessageItemTextParent;
  private TextView tvNimMessageItemUrlButton;
  private TextView tvNimMessageItemUrlLine;
  private String webJumpUrl;
  /**
   * Original body padding, captured at inflation and restored at the start of every setWebButtonUI
   * call.
   */
  private int bodyPaddingLeft;
  private int bodyPaddingTop;
  private int bodyPaddingRight;
  private int bodyPaddingBottom;

  protected ClickMovementMethod clickMovementMethod = null;
  protected ImageView messageItemRichGif;
  protected ImageView ivMessageItemRichPic;

  @Override
  protected int getContentResId() {
    return R.layout.ysf_message_item_text;
  }

  @Override
  protected void inflateContentView() {
    bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    bodyPaddingLeft = bodyTextView.getPaddingLeft();
    bodyPaddingTop = bodyTextView.getPaddingTop();
    bodyPaddingRight = bodyTextView.getPaddingRight();
    bodyPaddingBottom = bodyTextView.getPaddingBottom();
    tvNimMessageItemUrlButton = (TextView) findViewById(R.id.tv_nim_message_item_url_button);
    llNimMessageItemTextParent = (LinearLayout) findViewById(R.id.ll_nim_message_item_text_parent);
    tvNimMessageItemUrlLine = (TextView) findViewById(R.id.tv_nim_message_item_url_line);
    messageItemRichGif = (ImageView) findViewById(R.id.message_item_rich_gif);
    clickMovementMethod = ClickMovementMethod.newInstance();
    bodyTextView.setOnTouchListener(clickMovementMethod);
    ivMessageItemRichPic = (ImageView) findViewById(R.id.iv_message_item_rich_pic);
    // Text size is applied once here, not on each bind.
    setTextSize();
  }

  @Override
  protected void bindContentView() {
    // Order matters: setStyle sets the text colour before linkColor reads it, and setWebButtonUI
    // runs after setStyle, so an action message's background replaces the one setStyle chose.
    setStyle();
    setText(bodyTextView);
    setWebButtonUI();
    setTouchBanStatus();
  }

  private void setTextSize() {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    // Only a positive textMsgSize overrides the layout size, and setTextSize(float) reads it in
    // sp.
    if (customization != null && customization.textMsgSize > 0) {
      TextView bodyText = (TextView) findViewById(R.id.nim_message_item_text_body);
      bodyText.setTextSize(customization.textMsgSize);
    }
  }

  private void setTouchBanStatus() {
    Map<String, Object> localExtensionMap = message.getLocalExtension();
    // Touch is disabled only when the flag is present, a Boolean and true. A missing map, missing
    // key, non-Boolean value or false enables the view, so one disabled by an earlier bind is
    // enabled again.
    if (localExtensionMap != null && localExtensionMap.get("text_msg_touch_is_ban_tag") != null && (localExtensionMap.get(
        "text_msg_touch_is_ban_tag") instanceof Boolean) && (Boolean) localExtensionMap.get(
        "text_msg_touch_is_ban_tag")) {
      bodyTextView.setEnabled(false);
    } else {
      bodyTextView.setEnabled(true);
    }
  }

  /**
   * 下方按钮UI展示和点击
   */
  protected void setWebButtonUI() {
    // Restores the inflation-time padding first, because the fallback branch below sets 35 pixels
    // on every side, and that would otherwise carry over to a later bind of a message without an
    // action.
    bodyTextView.setPadding(bodyPaddingLeft, bodyPaddingTop, bodyPaddingRight, bodyPaddingBottom);
    Map<String, Object> remoteExtentionMap = message.getRemoteExtension();
    // Without a JSONObject under action (null map, missing key or another type), the button and
    // its divider line are hidden and nothing else changes.
    if (remoteExtentionMap == null || remoteExtentionMap.get("action") == null || !(remoteExtentionMap.get(
        "action") instanceof JSONObject)) {
      tvNimMessageItemUrlButton.setVisibility(View.GONE);
      tvNimMessageItemUrlLine.setVisibility(View.GONE);
      return;
    }
    JSONObject actionObject = (JSONObject) remoteExtentionMap.get("action");

    tvNimMessageItemUrlButton.setVisibility(View.VISIBLE);
    tvNimMessageItemUrlLine.setVisibility(View.VISIBLE);
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    // Action messages always get the left bubble background, whichever side they are on. With no
    // positive custom resource, the default selector is used with 35-pixel padding.
    if (customization != null && customization.msgItemBackgroundLeft > 0) {
      llNimMessageItemTextParent.setBackgroundResource(customization.msgItemBackgroundLeft);
    } else {
      bodyTextView.setPadding(35, 35, 35, 35);
      llNimMessageItemTextParent.setBackgroundResource(R.drawable.ysf_msg_back_left_selector);
    }
    // An empty or missing label falls back to the ysf_know_str string resource.
    if (!TextUtils.isEmpty(h.e(actionObject, "label"))) {
      tvNimMessageItemUrlButton.setText(h.e(actionObject, "label"));
    } else {
      tvNimMessageItemUrlButton.setText(R.string.ysf_know_str);
    }

    // Kept in a field so that webJumpListener reads the URL from the latest bind at click time. An
    // empty URL leaves the button with no click listener.
    webJumpUrl = h.e(actionObject, "url");
    if (!TextUtils.isEmpty(webJumpUrl)) {
      tvNimMessageItemUrlButton.setOnClickListener(webJumpListener);
    } else {
      tvNimMessageItemUrlButton.setOnClickListener(null);
    }
  }

  /**
   * Opens webJumpUrl through CustomURLSpan.onURLClick, with an empty third argument.
   */
  protected View.OnClickListener webJumpListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      CustomURLSpan.onURLClick(context, webJumpUrl, "");
    }
  };

  /**
   * Returns 0 for both sides, because this holder puts its bubble background on the inner parent
   * layout in setStyle and setWebButtonUI.
   */
  @Override
  protected int leftBackground() {
    return 0;
  }

  @Override
  protected void onClickAlertButton() {
    Map<String, Object> localExtensionMap = message.getLocalExtension();
    // Uses the same true-Boolean check as setTouchBanStatus: when the flag is set the alert click
    // is ignored, otherwise the base handling runs.
    if (localExtensionMap != null && localExtensionMap.get("text_msg_touch_is_ban_tag") != null && (localExtensionMap.get(
        "text_msg_touch_is_ban_tag") instanceof Boolean) && (Boolean) localExtensionMap.get(
        "text_msg_touch_is_ban_tag")) {
    } else {
      super.onClickAlertButton();
    }
  }

  @Override
  protected int rightBackground() {
    return 0;
  }

  private int leftTextColor() {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    // Zero means unset, so a received message falls back to black.
    if (customization != null && customization.textMsgColorLeft != 0) {
      return customization.textMsgColorLeft;
    }
    return Color.BLACK;
  }

  private int rightTextColor() {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    // Zero means unset, so a sent message falls back to white.
    if (customization != null && customization.textMsgColorRight != 0) {
      return customization.textMsgColorRight;
    }
    return Color.WHITE;
  }

  protected int leftTextBgResId() {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    // Only positive resource ids count as custom backgrounds.
    if (customization != null && customization.msgItemBackgroundLeft > 0) {
      return customization.msgItemBackgroundLeft;
    }
    return R.drawable.ysf_msg_back_left_selector;
  }

  protected int rightTextBgResId() {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    if (customization != null && customization.msgItemBackgroundRight > 0) {
      return customization.msgItemBackgroundRight;
    }
    return R.drawable.ysf_msg_blue_back_rigth_selector;
  }

  protected void setText(TextView view) {
    SpannableString spannable;
    // Mode 2 messages go through replaceEmoticonAndATags with the session id. Others use the
    // custom-emoji path when MoonUtil detects one, and plain emoticon replacement otherwise.
    if (MessageHelper.getMessageMode(message) == 2) {
      spannable = MoonUtil.replaceEmoticonAndATags(context, message.getContent(), message.getSessionId());
    } else {
      if (MoonUtil.isCustomEmojiMessage(message.getContent())) {
        spannable = MoonUtil.replaceEmojiEmoticons(context, message.getContent(), bodyTextView);
      } else {
        spannable = MoonUtil.replaceEmoticons(context, message.getContent());
      }
    }
    // Web links are converted after emoticons, on the already-spanned text, in every mode.
    spannable = SpanUtil.replaceWebLinks(context, spannable);

    view.setText(spannable);
  }

  private int linkColor(TextView textView) {
    UICustomization customization = UnicornSdk.getOptions().uiCustomization;
    if (customization != null) {
      // Custom link colours are per side and zero means unset, so a received message with only
      // hyperLinkColorRight set falls through to the text-colour check.
      if (isReceivedMessage() && customization.hyperLinkColorLeft != 0) {
        return customization.hyperLinkColorLeft;
      }
      if (!isReceivedMessage() && customization.hyperLinkColorRight != 0) {
        return customization.hyperLinkColorRight;
      }
    }
    int currentColor = textView.getCurrentTextColor();
    // Falls back to the text colour unless its RGB part is zero. White 0xFFFFFFFF is returned as
    // is, while black 0xFF000000 masks to 0 and gets the blue link colour resource.
    if ((currentColor & 0x00FFFFFF) != 0) {
      return currentColor;
    }

    return textView.getResources().getColor(R.color.ysf_text_link_color_blue);
  }

  private void setStyle() {
    if (isReceivedMessage()) {
      llNimMessageItemTextParent.setBackgroundResource(leftTextBgResId());
      bodyTextView.setTextColor(leftTextColor());
    } else {
      llNimMessageItemTextParent.setBackgroundResource(rightTextBgResId());
      // The theme is applied only to sent messages, after their background is set.
      ThemeManager.getInstance().applyTheme(llNimMessageItemTextParent);
      bodyTextView.setTextColor(rightTextColor());
    }
    bodyTextView.setLinkTextColor(linkColor(bodyTextView));
  }
}
