package com.qiyukf.desk.ui.chat.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.a2ui.A2uiCardView;
import com.qiyukf.desk.ui.a2ui.A2uiTheme;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.protocol.notification.TaskCardNotification;

import a2ui.CardParser;
import a2ui.CardPayload;
import a2ui.Result;

import com.qiyukf.logmodule.Logger;

import java.net.URI;

import util2.ScreenUtil;

public final class A2uiCardViewHolder extends MessageViewHolder {
    private FrameLayout cardContainer;
    private A2uiCardView cardView;
    private TextView fallbackText;
    private Drawable cardBackground;

    private static void invalidateOnLayout(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.invalidateOutline();
    }

    @Override
    protected int getRightBackgroundResId() {
        return 0;
    }

    @Override
    protected void bindContent() {
        this.cardView.reset();
        this.cardView.setVisibility(View.GONE);
        this.fallbackText.setVisibility(View.VISIBLE);
        applyCardBackground(-1);
        if (this.message.getAttachment() instanceof TaskCardNotification) {
            TaskCardNotification attachment = (TaskCardNotification) this.message.getAttachment();
            try {
                Result parsed = CardParser.parse(attachment.getCardMsg(), attachment.getSessionId(), attachment.getTaskType());
                if (!parsed.isSuccess()) {
                    Logger.d("MsgViewHolderA2uiCard", "card parse failed: " + parsed.getError());
                    return;
                }
                CardPayload payload = (CardPayload) parsed.getValue();
                this.cardView.bindCard(payload.getSpec(), payload.getJson(), payload.getDataModel(), url -> openLink(url));
                if (this.cardView.hasContent()) {
                    this.fallbackText.setVisibility(View.GONE);
                    this.cardView.setVisibility(View.VISIBLE);
                    int background = A2uiTheme.resolveBackground(payload.getSpec().getRoot().optObject("style"), -1);
                    if (Color.alpha(background) != 255) {
                        background = 0;
                    }
                    applyCardBackground(background);
                    return;
                }
                this.cardView.reset();
                Logger.d("MsgViewHolderA2uiCard", "card has no supported content");
            } catch (Exception e) {
                this.cardView.reset();
                this.cardView.setVisibility(View.GONE);
                this.fallbackText.setVisibility(View.VISIBLE);
                applyCardBackground(-1);
                Logger.e("MsgViewHolderA2uiCard", "card render failed", e);
            }
        } else {
            return;
        }
    }

    private void openLink(String link) {
        if (link != null && link.trim().length() != 0) {
            try {
                String safeLink = link.trim();
                URI uri = new URI(safeLink);
                String scheme = uri.getScheme();
                if (("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                        && uri.getHost() != null && uri.getHost().length() > 0) {
                    BrowserActivity.startUrl(this.context, safeLink);
                } else if ("tel".equalsIgnoreCase(scheme) && uri.getSchemeSpecificPart().length() > 0) {
                    this.context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(safeLink)));
                }
            } catch (Exception e) {
                Logger.e("MsgViewHolderA2uiCard", "cannot open card link", e);
            }
        }
    }

    private void applyCardBackground(int solidColor) {
        int backgroundRes;
        if (isIncoming()) {
            backgroundRes = R.drawable.ysf_msg_left_bg;
        } else {
            backgroundRes = R.drawable.ysf_msg_right_bg;
        }
        this.contentLayout.setBackgroundResource(backgroundRes);
        Drawable bg = this.contentLayout.getBackground();
        this.cardBackground = null;
        if (bg != null) {
            bg.mutate().setColorFilter(solidColor, PorterDuff.Mode.SRC_IN);
            if (bg.getConstantState() != null) {
                this.cardBackground = bg.getConstantState().newDrawable(this.context.getResources()).mutate();
            }
            this.cardView.drawBackground(this.contentLayout, bg, -1);
        }
        this.cardContainer.invalidateOutline();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ysf_message_item_a2ui;
    }

    @Override
    protected void initContentViews() {
        this.cardView = (A2uiCardView) findViewById(R.id.a2ui_card_view);
        this.cardContainer = (FrameLayout) findViewById(R.id.a2ui_card_container);
        TextView textView = new TextView(this.context);
        this.fallbackText = textView;
        textView.setText(R.string.a2ui_card_fallback);
        this.fallbackText.setTextSize(14.0f);
        this.fallbackText.setTextColor(A2uiTheme.DEFAULT_TEXT_MINOR);
        int pad = ScreenUtil.dpToPx(12.0f);
        this.fallbackText.setPadding(pad, pad, pad, pad);
        this.cardContainer.addView(this.fallbackText, new FrameLayout.LayoutParams(-1, -2));
        // Clip the card to the shape of the bubble background
        this.cardContainer.setOutlineProvider(new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                if (A2uiCardViewHolder.this.cardBackground == null || A2uiCardViewHolder.this.contentLayout.getWidth() == 0) {
                    outline.setEmpty();
                    return;
                }
                A2uiCardViewHolder.this.cardBackground.setState(A2uiCardViewHolder.this.contentLayout.getDrawableState());
                A2uiCardViewHolder.this.cardBackground.setBounds(-view.getLeft(), -view.getTop(),
                        A2uiCardViewHolder.this.contentLayout.getWidth() - view.getLeft(),
                        A2uiCardViewHolder.this.contentLayout.getHeight() - view.getTop());
                A2uiCardViewHolder.this.cardBackground.getOutline(outline);
            }
        });
        this.cardContainer.setClipToOutline(true);
        this.cardContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                                                      oldBottom) -> A2uiCardViewHolder.invalidateOnLayout(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    @Override
    protected int getLeftBackgroundResId() {
        return 0;
    }
}
