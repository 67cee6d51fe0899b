/*
 * Renders a voice message row in the chat list: a bubble whose width grows with the clip length, a
 * play animation, a duration label, an unread dot, and, for incoming messages, a speech-to-text
 * area below the bubble. bindContent runs the steps in order: theme, send/download status, voice
 * state, then transcript. The `duration` field set in the voice step is read later when sizing the
 * bubble around the transcript. A single shared AudioPlayManager drives playback, and a listener
 * added on each bind and removed on recycle or destroy keeps the animation in step with it.
 * Transcripts are requested from the messaging service, cached in the message extension as JSON
 * under "content", and read back from there on later binds.
 */
package com.qiyukf.desk.ui.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import playback.CallManager;
import com.qiyukf.desk.common.media.audioplayer.Playable;
import audio.AudioItem;
import audio.AudioPlayManager;
import audio.AudioToTextStatusManager;
import app.color.ColorResolver;
import app.session2.PrefsStore;
import util2.ScreenUtil;
import util2.TimeUtil;

public class AudioMessageViewHolder extends MessageViewHolder {

    /**
     * Passed to computeBubbleWidth as its duration ceiling, not as a pixel width: a clip longer
     * than this many seconds always gets the maximum bubble width.
     */
    public static int MAX_WIDTH = 120;

    private TextView durationText;
    private TextView contentText;
    private LinearLayout hintLayout;

    private View bubbleView;
    private View unreadView;
    private ImageView voiceIcon;
    private View hintView;
    private View loadingView;

    private AudioPlayManager audioPlayer;
    /**
     * Attachment duration captured in bindVoice; updateBubbleWidth and fitBubbleToText read it, so
     * both must run after bindVoice.
     */
    private long duration = 0L;
    /**
     * Tappable "retry" span shown after a failed transcription; updateTheme recolors it to match
     * the bubble text.
     */
    private TranscribeSpan transcribeSpan = new TranscribeSpan() {
        @Override
        public void onClick(View widget) {
            retryTranscribe();
        }
    };

    /**
     * Handles a transcription result for the message this holder still shows. It clears the
     * pending marker first, so a later rebind shows either the saved text or the error rather than
     * staying in the converting state.
     */
    private RequestCallbackWrapper<String> transcribeCallback = new RequestCallbackWrapper<String>() {
        @Override
        public void onResult(int code, String result, Throwable exception) {
            AudioToTextStatusManager.getInstance().cancelPendingUpdate(message);
            if (code == 200) {
                showTranscript(result);
                saveTranscript(result);
            } else {
                showTranscribeError();
            }
        }
    };

    /**
     * The hint layout and its divider icon always switch together, so the transcript area is
     * either fully shown or fully gone.
     */
    private void setHintVisible(boolean visible) {
        if (visible) {
            hintLayout.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLeftBackgroundResId() {
        return 0;
    }

    @Override
    protected int getRightBackgroundResId() {
        return 0;
    }

    /**
     * Mirrors onRecycle so the shared player no longer calls back into this holder once it is
     * gone.
     */
    public void onDestroy() {
        audioPlayer.removeCallStateListener(playerListener);
        resetAnimation();
    }

    @Override
    protected void onRecycle() {
        // The listener is added again in bindVoice on each bind, so it must come off here;
        // otherwise a recycled holder would animate for a message it no longer shows.
        audioPlayer.removeCallStateListener(playerListener);
        resetAnimation();
        super.onRecycle();
    }

    /**
     * Stops playback animation and selects the last frame, which serves as the idle icon.
     * Backgrounds that are not AnimationDrawable are left alone.
     */
    private void resetAnimation() {
        if (voiceIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getBackground();
            animationDrawable.stop();
            animationDrawable.selectDrawable(animationDrawable.getNumberOfFrames() - 1);
        }
    }

    private void saveTranscript(String text) {
        saveTranscript(message, text);
    }

    /**
     * Writes {"content": text} as the extension, which getTranscriptFromExt reads back. It also
     * marks the message read, so updateStatus hides the unread dot on the next bind. A
     * JSONException is only logged.
     */
    private void saveTranscript(IMMessage target, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", text);
            target.setExt(json.toString());
            target.setStatus(MsgStatusEnum.read);
            NIMClient.getService(MsgService.class).updateMessage(target, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches with isTheSame, while the listener's isCurrentMessage compares by reference.
     */
    protected boolean isPlayingMessage(AudioPlayManager audioPlayer, IMMessage message) {
        return audioPlayer.getPlayingMessage() != null && audioPlayer.getPlayingMessage().isTheSame(message);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.msg_item_audio;
    }

    @Override
    protected void initContentViews() {
        durationText = (TextView) findViewById(R.id.message_item_audio_duration);
        contentText = (TextView) findViewById(R.id.message_item_audio_text);
        hintLayout = (LinearLayout) findViewById(R.id.message_item_audio_hint_layout);
        bubbleView = findViewById(R.id.message_item_audio_container);
        unreadView = findViewById(R.id.message_item_audio_unread);
        voiceIcon = (ImageView) findViewById(R.id.message_item_audio_playing_animation);
        hintView = findViewById(R.id.message_item_audio_hint_icon);
        loadingView = findViewById(R.id.message_item_audio_loading_icon);

        audioPlayer = AudioPlayManager.getInstance();
    }

    /**
     * A negative result from toSeconds clears the label. Otherwise a double-quote mark is appended
     * as the seconds sign, e.g. 7 becomes 7".
     */
    private void showDuration(long duration) {
        long time = TimeUtil.toSeconds(duration);
        if (time >= 0) {
            durationText.setText(time + "\"");
        } else {
            durationText.setText("");
        }
    }

    /**
     * The input is in the same unit as maxAudioDuration; updateBubbleWidth passes seconds. For 0 <
     * t <= max, width = min + (max - min) * (2/π) * atan(t/10), which climbs fast at first and
     * levels off. Example: with a 1000 px short screen side, max is 600 and min is 187; t = 10
     * gives atan(1) = π/4, so 187 + 413 * 0.5 = 393. A value of t <= 0 yields min, and t > max
     * yields max.
     */
    private int computeBubbleWidth(long millisecond, int maxAudioDuration) {
        int viewWidth = 0;
        int maxSize = maxBubbleWidth();
        int minSize = minBubbleWidth();
        if (millisecond <= 0) {
            viewWidth = minSize;
        } else {
            if (millisecond > 0 && millisecond <= maxAudioDuration) {
                viewWidth = (int) ((maxSize - minSize) * (2 / Math.PI) * Math.atan(millisecond / 10d)
                        + minSize);
            } else {
                viewWidth = maxSize;
            }
        }

        // Final clamp keeps the result within [min, max] whatever the branch produced.
        if (viewWidth < minSize) {
            viewWidth = minSize;
        } else if (viewWidth > maxSize) {
            viewWidth = maxSize;
        }
        return viewWidth;
    }

    /**
     * 60% and 18.75% of the shorter screen side, so bubble limits are the same in portrait and
     * landscape.
     */
    public static int maxBubbleWidth() {
        return (int) (ScreenUtil.getMinScreenSize() * 0.6);
    }

    public static int minBubbleWidth() {
        return (int) (ScreenUtil.getMinScreenSize() * 0.1875);
    }

    private void updateStatus() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        MsgStatusEnum status = message.getStatus();
        AttachStatusEnum attachStatus = message.getAttachStatus();
        // Resend and download handling apply only while no local audio file exists. A failed
        // message or attachment shows resend; an attachment still in its default state starts a
        // download.
        if (TextUtils.isEmpty(attachment.getPath())) {
            if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
                resendView.setVisibility(View.VISIBLE);
            } else {
                if (attachStatus == AttachStatusEnum.def) {
                    downloadFileAttachment();
                }
                resendView.setVisibility(View.GONE);
            }
        }

        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            sendingProgress.setVisibility(View.VISIBLE);
        } else {
            sendingProgress.setVisibility(View.GONE);
        }

        // The unread dot is shown only for incoming audio that has finished downloading and is not
        // yet marked read.
        if (isIncoming() && attachStatus == AttachStatusEnum.transferred && status != MsgStatusEnum.read) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    private void updateBubbleWidth() {
        int width = computeBubbleWidth(TimeUtil.toSeconds(duration), MAX_WIDTH);

        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        layoutParams.width = width;
        bubbleView.setLayoutParams(layoutParams);
    }

    private void bindVoice() {
        duration = ((AudioAttachment) message.getAttachment()).getDuration();

        // Equivalent to "outgoing, or incoming without an extension". Incoming messages with an
        // extension are sized by the transcript path in initTranscript instead.
        if (!isIncoming() || (isIncoming() && message.getExtension() == null)) {
            updateBubbleWidth();
        }

        if (!isPlayingMessage(audioPlayer, message)) {
            showDuration(duration);
            resetAnimation();
        } else {
            startAnimation();
        }
        // Registered on every bind and removed in onRecycle and onDestroy.
        audioPlayer.addCallStateListener(playerListener);
    }

    private void initTranscript() {
        // Reduces to "incoming and has an extension". Only then is the transcript area shown,
        // starting in the converting state before any result is looked up.
        if (isIncoming()
                && (!isIncoming() || message.getExtension() != null)) { // 先显示正在转文字，再查询结果
            showTranscribing();
            String text = getTranscriptFromExt(message);
            if (text == null) {
                // A transcription for this message is still in flight, so the converting state is
                // kept and its callback will replace it.
                if (AudioToTextStatusManager.getInstance().hasPending(message)) {
                    return; // 同一条消息已有待处理的转写时不重置状态
                } else {
                    showTranscribeError();
                }
            } else {
                showTranscript(text); // 扩展字段中已有转写结果则直接显示
            }
        } else {
            setHintVisible(false);
        }
    }

    @Override
    protected void bindContent() {
        // Order matters: bindVoice must set `duration` before initTranscript can size the bubble
        // around the text.
        updateTheme();
        updateStatus();
        bindVoice();
        initTranscript();
    }

    /**
     * 尝试从消息拓展字段中取得转写结果
     */
    private String getTranscriptFromExt(IMMessage message) {
        JSONObject json = message.getExtension();
        if (json != null) {
            try {
                String key = "content";
                // A missing or JSON-null "content" key yields null, which initTranscript treats as
                // no transcript.
                if (!json.isNull(key)) {
                    return json.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void showTranscribing() {
        setHintVisible(true);
        loadingView.setVisibility(View.VISIBLE);
        contentText.setText(itemView.getContext().getString(R.string.audio_to_text_converting));
        setErrorDrawable(contentText, false);
        // While text is pending, the bubble wraps its content rather than using the duration-based
        // width.
        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        bubbleView.setLayoutParams(layoutParams);
    }

    private void showTranscript(String transcript) {
        loadingView.setVisibility(View.GONE);
        setErrorDrawable(contentText, false);
        contentText.setText(transcript);
        fitBubbleToText();
    }

    private void fitBubbleToText() {
        // The cast assumes the bubble's parent is a LinearLayout.
        int paddingLandR = bubbleView.getPaddingLeft() + bubbleView.getPaddingRight();
        int marginLandR = ((LinearLayout.LayoutParams) bubbleView.getLayoutParams()).leftMargin
                + ((LinearLayout.LayoutParams) bubbleView.getLayoutParams()).rightMargin;

        // Smallest width that fits the transcript on one line: text width plus bubble padding plus
        // margins. Example: 40 px padding + 20 px margins + 300 px text = 360.
        int minWidth = paddingLandR + marginLandR + (int) contentText.getPaint().measureText(contentText.getText().toString());
        int desiredWidth;
        // Text wider than the maximum caps the width there and lets it wrap. Otherwise the
        // duration-based width is used, raised to minWidth when smaller: with 360 needed and 393
        // computed, 393 stays.
        if (minWidth > maxBubbleWidth()) {
            desiredWidth = maxBubbleWidth();
        } else {
            desiredWidth = computeBubbleWidth(TimeUtil.toSeconds(duration), MAX_WIDTH);
            if (desiredWidth > minWidth) {
                // do nothing
            } else {
                desiredWidth = minWidth;
            }
        }

        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        layoutParams.width = desiredWidth;
        bubbleView.setLayoutParams(layoutParams);
    }

    private void resetBubbleWidth() {
        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        bubbleView.setLayoutParams(layoutParams);
    }

    private void showTranscribeError() {
        loadingView.setVisibility(View.GONE);
        setErrorDrawable(contentText, true);

        SpannableStringBuilder retry = new SpannableStringBuilder(itemView.getContext().getString(R.string.audio_to_text_retry));
        // The span covers the whole retry string, so tapping anywhere on it calls retryTranscribe.
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        retry.setSpan(transcribeSpan, 0, retry.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(retry);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        resetBubbleWidth();
    }

    private void retryTranscribe() {
        setErrorDrawable(contentText, false);
        loadingView.setVisibility(View.VISIBLE);
        contentText.setText(itemView.getContext().getString(R.string.audio_to_text_converting));
        resetBubbleWidth();
        // Records a pending update for this message with a value of 120000 (12 * 10 * 1000). It is
        // cleared by cancelPendingUpdate when the result arrives, and hasPending in initTranscript
        // checks it.
        AudioToTextStatusManager.getInstance().scheduleDelayedUpdate(message, 12 * 10 * 1000);
        NIMClient.getService(MsgService.class).updateMessage(message, false);
        AudioAttachment attachment = (AudioAttachment) this.message.getAttachment();
        requestTranscribe(attachment);
    }

    private void requestTranscribe(AudioAttachment attachment) {
        // Captures the message at request time, because the holder may be rebound to another
        // message before the service answers.
        final IMMessage target = message;
        NIMClient.getService(MsgService.class).transVoiceToText(attachment.getUrl(),
                attachment.getPath(), attachment.getDuration()).setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String result, Throwable exception) {
                // Still bound to the same message: the shared callback updates the UI and saves
                // the text.
                if (target.isTheSame(message)) {
                    transcribeCallback.onResult(code, result, exception);
                    return;
                }
                // The holder now shows another message, so only the requested one is updated.
                AudioToTextStatusManager.getInstance().cancelPendingUpdate(target);
                if (code == 200) {
                    saveTranscript(target, result);
                }
            }
        });
    }

    /**
     * Reference comparison, so only the exact IMMessage instance this holder is bound to matches.
     */
    private boolean isCurrentMessage(Playable item) {
        return item instanceof AudioItem && (((AudioItem) item).getMessage() == message);
    }

    private CallManager.CallStateListener playerListener = new CallManager.CallStateListener() {

        @Override
        public void onProgress(Playable item, long total) {
            // do nothing
        }

        @Override
        public void onEnded(Playable item) {
            if (isCurrentMessage(item)) {
                // Restores the duration label from the finished item and returns the icon to its
                // idle frame.
                showDuration(item.getDuration());
                resetAnimation();
            }
        }

        @Override
        public void onStarted(Playable item) {
            if (isCurrentMessage(item)) {
                startAnimation();
            }
        }
    };

    @Override
    protected void onContentClick() {
        if (audioPlayer != null) {
            AudioAttachment attachment = (AudioAttachment) message.getAttachment();
            // No local file yet means nothing to play, so the tap is ignored.
            if (attachment.getPath() == null) {
                return;
            }
            if (message.getStatus() != MsgStatusEnum.read) {
                unreadView.setVisibility(View.GONE);
            }

            // Earphone mode routes audio to the voice-call stream (the earpiece) instead of the
            // music stream.
            int streamType = PrefsStore.isEarPhoneMode() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
            audioPlayer.play(500L, message, streamType);
            audioPlayer.setPlayState(true, this.adapter, message);
        }
    }

    private void startAnimation() {
        if (voiceIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getBackground();
            animationDrawable.start();
        }
    }

    private void updateTheme() {
        if (isIncoming()) {
            // Incoming messages use the "self" resources: left bubble, left animation and white
            // text, with the icon at the start and the duration at the end. Outgoing messages
            // mirror this with the "other" resources.
            setGravity(voiceIcon, Gravity.START | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.END | Gravity.CENTER_VERTICAL);
            bubbleView.setBackgroundResource(selfBubbleRes());
            voiceIcon.setBackgroundResource(selfIconRes());
            durationText.setTextColor(selfTextColor());

            hintView.setBackground(ColorResolver.getDrawable(context, R.drawable.desk_ysf_audio_translate_divider_light));
            contentText.setTextColor(selfTextColor());
            transcribeSpan.setColor(selfTextColor());
        } else {
            setGravity(voiceIcon, Gravity.END | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.START | Gravity.CENTER_VERTICAL);
            // Outgoing messages never show the unread dot.
            unreadView.setVisibility(View.GONE);
            bubbleView.setBackgroundResource(otherBubbleRes());
            voiceIcon.setBackgroundResource(otherIconRes());
            durationText.setTextColor(otherTextColor());

            hintView.setBackground(ColorResolver.getDrawable(context, R.drawable.desk_ysf_audio_translate_divider_drak));
            contentText.setTextColor(otherTextColor());
            transcribeSpan.setColor(otherTextColor());
        }
    }

    private int selfBubbleRes() {
        return R.drawable.desk_ysf_message_left_bg_selector;
    }

    private int otherBubbleRes() {
        return R.drawable.desk_ysf_message_right_bg_selector;
    }

    private int selfIconRes() {
        return R.drawable.desk_ysf_audio_animation_list_left;
    }

    private int otherIconRes() {
        return R.drawable.desk_ysf_audio_animation_list_right;
    }

    private int selfTextColor() {
        return 0xffffffff;
    }

    private int otherTextColor() {
        return 0xff000000;
    }

    private void setErrorDrawable(TextView view, boolean show) {
        int padding = 0;
        if (show) {
            // An existing left drawable means the error icon is already in place, so repeated
            // error states do not add it again.
            if (view.getCompoundDrawables()[0] != null) {
                return; // 已设置
            }
            Drawable drawable = ColorResolver.getDrawable(hintView.getContext(), R.drawable.ic_send_failed);
            int size = ScreenUtil.dpToPx(14);
            // A 14 dp square icon with 6 dp spacing. Clearing it resets the padding to 0, so the
            // text returns to its plain position.
            drawable.setBounds(0, 0, size, size);
            view.setCompoundDrawables(drawable, null, null, null);
            padding = ScreenUtil.dpToPx(6);
            view.setCompoundDrawablePadding(padding);
        } else {
            view.setCompoundDrawablePadding(padding);
            view.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Draws the retry link in the bubble's text color without the default underline. The color
     * starts as black until updateTheme sets it.
     */
    private static abstract class TranscribeSpan extends ClickableSpan {
        int textColor = 0xff000000;

        public void setColor(int color) {
            this.textColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }
    }
}
