/*
 * Drives the chat input bar: it binds the views under the root view and uses BottomLayoutHelper to
 * switch between text editing, the emoji picker and hold-to-talk recording. Text and audio
 * messages are built with MessageBuilder and sent through the container's proxy. The constructor
 * runs init once, which restores the saved draft and input mode and gives each action its index
 * and the container. Touches on the record button drive AudioRecorder, which calls back here;
 * onRecordStart stamps the time that the countdown logic measures from. The host's onPause call
 * stops any recording and saves the draft and input mode, and onActivityResult routes results to
 * actions by an index packed into the request code.
 */
package com.qiyukf.desk.chat.module.input;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.chat.SessionCustomization;
import com.qiyukf.desk.chat.actions.BaseAction;
import com.qiyukf.desk.chat.emoji.EmoticonPickerView;
import com.qiyukf.desk.chat.emoji.IEmoticonSelectedListener;
import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.chat.module.Container;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.config.UICustomization;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.media.record.AudioRecorder;
import com.qiyukf.desk.nimlib.sdk.media.record.IAudioRecordCallback;
import com.qiyukf.desk.nimlib.sdk.media.record.RecordType;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.utils.string.StringUtil;
import util2.ToastUtil;

import java.io.File;
import java.util.List;

public class InputPanel implements IEmoticonSelectedListener, IAudioRecordCallback {

    /**
     * Log tag, used when a request code maps outside the action list.
     */
    private static final String TAG = "MsgSendLayout";

    protected View messageInputBar;

    protected View textSwitchButton;
    protected View audioSwitchButton;
    protected View actionListButton;
    protected View emojiButton;
    protected View sendMessageButton;
    protected EditText messageEditText;
    protected TextView audioRecordBtn;

    protected LinearLayout messageActivityBottomLayout;
    protected EmoticonPickerView emoticonPickerView;

    protected View actionPanelBottomLayout;

    /**
     * Created in initViews; every panel switch goes through it, so it must exist before any
     * listener fires.
     */
    private BottomLayoutHelper bottomLayoutHelper;

    private ViewGroup amplitudeView;
    private LevelListDrawable amplitudeDrawable;
    private TextView recordingCountDownLabel;
    private View recordingAnimationView;
    private View recordingEndTip;
    protected View recordingView;

    /**
     * Created lazily on the first touch-down on the record button and null until then, which
     * onPause and isRecording check.
     */
    protected AudioRecorder audioRecorder;
    /**
     * Set in onRecordStart; updateTimerTip and onUpdateAmplitude measure elapsed time from it, and
     * it is 0 before the first recording starts.
     */
    private long startRecordTime;
    /**
     * Limit in seconds passed to AudioRecorder and shown in the time-is-up tip; the countdown
     * thresholds in updateTimerTip and onUpdateAmplitude use their own literal 60.
     */
    private final int maxDuration = 60;

    private TextView cancelTipLabel;
    private View cancelImageView;

    /**
     * Result of the latest startRecord; while false, cancelAudioRecord ignores moves.
     */
    private boolean started = false;
    /**
     * Last cancel state shown, so repeated MOVE events redraw only when the finger crosses the
     * cancel boundary.
     */
    private boolean cancelled = false;
    /**
     * True from touch-down until the next move, up or cancel; onStartAudioRecord shows the
     * recording UI only while it is still true.
     */
    private boolean touched = false;

    private Container container;
    private View rootView;
    private List<BaseAction> actions;

    private Handler uiHandler;

    /**
     * Set when the session is disabled; onPause then skips saving the input mode, which
     * setInputPanelEnable already saved before forcing the editor.
     */
    private boolean isVisitorOut = false;

    /**
     * The Handler binds to the constructing thread's Looper, and rootView must contain every id
     * read in initViews.
     */
    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.rootView = rootView;
        this.actions = actions;
        uiHandler = new Handler();

        init();
    }

    public void onResume() {

    }

    public void onPause() {
        if (audioRecorder != null) { // 录音过程中切换应用，需要中止录音
            onEndAudioRecord(true);
        }

        // Saved per account; initTextEdit reads it back on the next construction and then clears
        // it.
        DeskPreferences.saveDraft(container.getAccount(), messageEditText.getText().toString());

        if (!isVisitorOut) {
            // 0 means the text switch button is hidden, i.e. text mode; 1 means audio mode.
            // initTextEdit reads it back the same way.
            DeskPreferences.saveInputMode(textSwitchButton.getVisibility() != View.VISIBLE ? 0 : 1);
        }
    }

    // 折叠面板
    public boolean collapse() {
        // Visibility is read before hideAll, so the result says whether the emoji picker or action
        // panel was open; the back-key handler consumes the key only then.
        boolean showing = (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE)
                || (actionPanelBottomLayout != null && actionPanelBottomLayout.getVisibility() == View.VISIBLE);

        bottomLayoutHelper.hideAll();
        return showing;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        BottomLayoutHelper.hideKeyboard(messageEditText);
    }

    // ******************************* 初始化 **********************************
    private void init() {
        // view初始化
        initViews();
        // input bar响应事件
        initInputBarListener();
        // 文本框初始化
        initTextEdit();
        // 语音按钮初始化
        initAudioRecordButton();
        // 消息发送按钮
        restoreText(false);

        setBackKeyListener();

        // Each action gets its list position; onActivityResult maps a request code back to that
        // position.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(container);
        }
    }

    public void setCustomization(SessionCustomization customization) {

    }

    /**
     * Only the panel's container is replaced; actions keep the container they were given in init.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
    }

    // ************************************** 基础View **********************************
    private void initViews() {
        messageActivityBottomLayout = (LinearLayout) rootView.findViewById(R.id.messageActivityBottomLayout);
        messageInputBar = rootView.findViewById(R.id.textMessageLayout);

        textSwitchButton = rootView.findViewById(R.id.buttonTextMessage);
        audioSwitchButton = rootView.findViewById(R.id.buttonAudioMessage);
        actionListButton = rootView.findViewById(R.id.action_list_trigger_button);
        emojiButton = rootView.findViewById(R.id.emoji_button);
        sendMessageButton = rootView.findViewById(R.id.send_message_button);
        messageEditText = (EditText) rootView.findViewById(R.id.editTextMessage);

        audioRecordBtn = (TextView) rootView.findViewById(R.id.audioRecord);

        recordingView = rootView.findViewById(R.id.ysf_audio_recording_panel);
        // 语音录制view
        cancelTipLabel = (TextView) rootView.findViewById(R.id.ysf_cancel_recording_text_view);
        amplitudeView = (ViewGroup) rootView.findViewById(R.id.ysf_audio_amplitude_panel);
        amplitudeDrawable = (LevelListDrawable) ((ImageView) rootView.findViewById(R.id.ysf_amplitude_indicator))
                .getDrawable();
        cancelImageView = rootView.findViewById(R.id.ysf_recording_cancel_indicator);
        recordingCountDownLabel = (TextView) rootView.findViewById(R.id.ysf_recording_count_down_label);
        recordingAnimationView = rootView.findViewById(R.id.ysf_audio_recording_animation_view);
        recordingEndTip = rootView.findViewById(R.id.ysf_audio_record_end_tip);
        emoticonPickerView = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);
        bottomLayoutHelper = new BottomLayoutHelper(messageActivityBottomLayout, this);

        // Starts in text mode: the text switch is hidden and the audio switch is offered.
        textSwitchButton.setVisibility(View.GONE);
        audioSwitchButton.setVisibility(View.VISIBLE);

    }

    private void initInputBarListener() {
        textSwitchButton.setOnClickListener(clickListener);
        audioSwitchButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        sendMessageButton.setOnClickListener(clickListener);
        actionListButton.setOnClickListener(clickListener);
    }

    /**
     * 动作监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == textSwitchButton) {
                // 切换到文本输入
                bottomLayoutHelper.showEditor(true);
            } else if (v == sendMessageButton) {
                // 发送消息
                onTextMessageSendButtonPressed();
            } else if (v == audioSwitchButton) {
                // 语言录制
                bottomLayoutHelper.showAudioRecordView();
            } else if (v == actionListButton) {
                // 更多动作的list
                if (container.proxy.isAllowSendMessage()) {
                    // Only the first action runs, and only while the proxy allows sending; an
                    // empty action list would throw here.
                    actions.get(0).onClick();
                }
            } else if (v == emojiButton) {
                // 表情按钮
                bottomLayoutHelper.toggleEmojiLayout();
            }
        }
    };

    //*************************** 文字消息输入框的操作 **************************
    private void initTextEdit() {
        UICustomization customization = AppProfile.getCustomization();

        // Customization is optional; size is applied only when positive, and color only when
        // non-zero.
        if (customization != null) {

            if (customization.inputTextSize > 0) {
                messageEditText.setTextSize(customization.inputTextSize);
            }

            if (customization.inputTextColor != 0) {
                messageEditText.setTextColor(customization.inputTextColor);
            }
        }

        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomLayoutHelper.showEditor(true);
                }
                // Returning false lets the EditText still handle the touch (cursor, keyboard)
                // after the editor is shown.
                return false;
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gain or loss, clears the hint and re-evaluates which of send
                // and action buttons is shown.
                messageEditText.setHint("");
                checkSendButtonEnable(messageEditText);
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            // afterTextChanged gets no range, so the range of the latest change is kept here and
            // passed to MoonUtil.replaceEmoticons.
            private int start;
            private int count;

            // 处理表情

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                checkSendButtonEnable(messageEditText);

                MoonUtil.replaceEmoticons(container.activity, s, this.start, this.count);

                sendTypingCommand();
            }
        });

        String draft = DeskPreferences.getDraft(container.getAccount());
        // The draft is restored once, with the cursor at its end, and then cleared so it is not
        // restored again.
        if (!TextUtils.isEmpty(draft)) {
            messageEditText.setText(draft);
            messageEditText.setSelection(draft.length());
            DeskPreferences.saveDraft(container.getAccount(), null);
        }

        // Mode 0 opens the editor after a 200 ms delay; any other value shows the audio view at
        // once.
        if (DeskPreferences.getInputMode() == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomLayoutHelper.showEditor(true);
                }
            }, 200);
        } else {
            bottomLayoutHelper.showAudioRecordView();
        }
    }

    /**
     * 发送"正在输入"通知，当前为空实现
     */
    private void sendTypingCommand() {

    }

    /**
     * 发送文本消息
     */
    private void onTextMessageSendButtonPressed() {
        IMMessage textMessage;
        // Trimmed text; the send button is disabled while the text is blank.
        String text = messageEditText.getText().toString().trim();

        textMessage = MessageBuilder.createTextMessage(container.session.getId(), container.sessionType, text);

        // The field is cleared only when the proxy accepts the message, so rejected text stays for
        // another try.
        if (container.proxy.sendMessage(textMessage, false)) {
            restoreText(true);
        }
    }

    /**
     * 输入框消息发送成功后恢复状态
     *
     * @param clearText 是否要清空文本框
     */
    private void restoreText(boolean clearText) {
        if (clearText) {
            messageEditText.setText("");
        }

        checkSendButtonEnable(messageEditText);
    }

    /**
     * With textOnly false, "hi" with focus shows the send button, while "hi" without focus or a
     * blank field shows the action button. With textOnly true, send is always shown and is enabled
     * only for non-blank text.
     */
    private void checkSendButtonEnable(EditText editTextMessage) {
        actionListButton.setVisibility(View.GONE);
        sendMessageButton.setVisibility(View.VISIBLE);

        boolean bEnable = !StringUtil.isBlank(editTextMessage.getText());
        sendMessageButton.setEnabled(bEnable);

        if (!textOnly && (!bEnable || !editTextMessage.hasFocus())) {
            sendMessageButton.setVisibility(View.GONE);
            actionListButton.setVisibility(View.VISIBLE);
        } else {
            actionListButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean textOnly;

    /**
     * 是否只允许做发送文本消息
     */
    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;

        // Only changes the recording UI when a recording has started.
        cancelAudioRecord(true);
        bottomLayoutHelper.showEditor(false);

        // switchLayout is looked up on each call rather than kept in a field.
        View switchLayout = rootView.findViewById(R.id.switchLayout);

        if (textOnly) {
            switchLayout.setVisibility(View.GONE);
            emojiButton.setVisibility(View.GONE);
            actionListButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            emojiButton.setVisibility(View.VISIBLE);
            boolean isBlank = StringUtil.isBlank(messageEditText.getText());
            actionListButton.setVisibility(isBlank ? View.VISIBLE : View.GONE);
            sendMessageButton.setVisibility(isBlank ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 表情选择器布局回调
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();

        // "/DEL" is turned into a backspace key-down so deletion follows the EditText's own key
        // handling.
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A missing selection reports -1, which is clamped to 0, so the key goes at the start.
            start = (start < 0 ? 0 : start);
            end = (end < 0 ? 0 : end);

            // The selection can run backwards; for start 5 and end 2, the range 2..5 is replaced
            // and the cursor lands at 2 plus the key length.
            if (start <= end) {
                mEditable.replace(start, end, key);
            } else {
                mEditable.replace(end, start, key);
            }

            messageEditText.setSelection(Math.min(start, end) + key.length());
        }
    }

    /**
     * **************************** 语音 **************************
     */
    private void initAudioRecordButton() {
        audioRecordBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down creates the recorder if needed and starts; up or cancel ends it, cancelled
                // if the finger is outside; move only flips the cancel UI. False is returned, so
                // the touch is never consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = true;
                    initAudioRecord();
                    onStartAudioRecord();
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                        || (event.getAction() == MotionEvent.ACTION_UP)) {
                    touched = false;
                    onEndAudioRecord(isCancelled(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touched = false;
                    cancelAudioRecord(isCancelled(v, event));
                }

                return false;
            }
        });
    }

    /**
     * Uses raw screen coordinates. For a view at (100, 800), 200 wide: x 310 or y 750 cancel, y
     * 770 does not, and moving below the view never cancels.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40;

    }

    private void initAudioRecord() {
        if (audioRecorder == null) {
            // AMR format with the 60 s limit, and this panel receives the callbacks.
            audioRecorder = new AudioRecorder(container.activity, RecordType.AMR, maxDuration, this);
        }
    }

    private void onStartAudioRecord() {

        // Keeps the screen on while recording; onEndAudioRecord clears the flag by passing 0 with
        // the same mask.
        container.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        started = audioRecorder.startRecord();
        cancelled = false;

        // On failure only a toast is shown, and started stays false.
        if (!started) {
            ToastUtil.showLongToast(R.string.ysf_audio_record_init_failed);
        } else {
            if (touched) {
                audioRecordBtn.setText(R.string.ysf_audio_record_up_to_complete);
                updateTimerTip(false);
                playAudioRecordAnim();
            }
        }
    }

    private void onEndAudioRecord(boolean Cancel) {
        container.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The cancel flag decides whether the recorder finishes or discards the file.
        audioRecorder.completeRecord(Cancel);
        audioRecordBtn.setText(R.string.ysf_audio_record_touch_to_record);
        stopAudioRecordAnim();
    }

    private void cancelAudioRecord(boolean cancel) {
        // Skips when nothing was started or the state is unchanged.
        if (!started || cancelled == cancel)
            return;

        cancelled = cancel;
        updateTimerTip(cancel);
    }

    private void updateTimerTip(boolean cancel) {
        if (cancel) {
            audioRecordBtn.setText(R.string.ysf_audio_record_touch_to_record);
            recordingAnimationView.setVisibility(View.INVISIBLE);
            cancelImageView.setVisibility(View.VISIBLE);

        } else {
            audioRecordBtn.setText(R.string.ysf_audio_record_up_to_complete);
            cancelImageView.setVisibility(View.INVISIBLE);
            recordingAnimationView.setVisibility(View.VISIBLE);

            // After 50 s elapsed the countdown label replaces the amplitude meter.
            if (System.currentTimeMillis() - startRecordTime > (60 - 10) * 1000) {
                amplitudeView.setVisibility(View.INVISIBLE);
                recordingCountDownLabel.setVisibility(View.VISIBLE);
            } else {
                amplitudeView.setVisibility(View.VISIBLE);
                recordingCountDownLabel.setVisibility(View.INVISIBLE);
            }
        }

        // At 59 s or more elapsed the tip switches to the time-is-up text.
        updateTipLabel(cancel, System.currentTimeMillis() - startRecordTime >= (60 - 1) * 1000);
    }

    private void playAudioRecordAnim() {
        recordingView.setVisibility(View.VISIBLE);
    }

    private void stopAudioRecordAnim() {
        recordingView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onUpdateAmplitude(int amplitude) {

        int LEVEL_COUNT = 6;// 范围是 0 - (LEVEL_COUNT - 1)
        int MIN_LEVEL_RECORDING = 0;
        // amplitude / 100 is integer division: 10000 gives log10(100) = 2, i.e. 40 dB; anything
        // under 100 gives log10(0) = -Infinity, which casts to Integer.MIN_VALUE and is clamped to
        // level 0 below.
        int decibel = (int) (20 * Math.log10(amplitude / 100));
        float section = 7.3733335f;// 每一份的大小
        // 40 dB / 7.3733335 = 5.42 gives level 5, the top; 1000 (20 dB) gives level 2.
        int level = (int) (decibel / section);

        level = Math.min((LEVEL_COUNT - 1), level);
        level = Math.max(MIN_LEVEL_RECORDING, level);
        amplitudeDrawable.setLevel(level);

        long time = ((System.currentTimeMillis() - startRecordTime) / 1000);
        // Whole seconds left; at 52 s elapsed leftTime is 8 and the label shows 7.
        long leftTime = (60) - time;

        if (leftTime < 11) {// 10秒内开始倒计时
            // With one second or less left, the end tip replaces the countdown and the time-up
            // label is shown, keeping the cancel style if the cancel indicator is visible.
            if (leftTime > 1) {
                amplitudeView.setVisibility(View.INVISIBLE);
                recordingCountDownLabel.setVisibility(View.VISIBLE);
                recordingEndTip.setVisibility(View.INVISIBLE);
                // 最后一秒不显示
                recordingCountDownLabel.setText(String.valueOf(leftTime - 1));
            } else {
                amplitudeView.setVisibility(View.INVISIBLE);
                recordingCountDownLabel.setVisibility(View.INVISIBLE);
                recordingEndTip.setVisibility(View.VISIBLE);
                updateTipLabel(cancelImageView.getVisibility() == View.VISIBLE, true);
            }
        } else {
            amplitudeView.setVisibility(View.VISIBLE);
            recordingCountDownLabel.setVisibility(View.INVISIBLE);
            recordingEndTip.setVisibility(View.INVISIBLE);

        }

    }

    private void updateTipLabel(boolean cancel, boolean timeIsUp) {
        // Cancel wins over time-up; the time-up text formats maxDuration into the string.
        if (cancel) {
            cancelTipLabel.setText(R.string.ysf_audio_record_cancel_tip);
            cancelTipLabel.setBackgroundResource(R.drawable.nim_audio_cancel_record_red_bg);
        } else {
            cancelTipLabel.setBackgroundResource(0);
            if (timeIsUp) {
                cancelTipLabel.setText(container.activity.getString(R.string.ysf_audio_record_time_is_up_tips, maxDuration));
            } else {
                cancelTipLabel.setText(R.string.ysf_audio_record_move_up_to_cancel);
            }
        }
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        startRecordTime = System.currentTimeMillis();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Sent once the recorder reports success; the proxy's result is not checked here.
        IMMessage audioMessage = MessageBuilder.createAudioMessage(container.session.getId(), container.sessionType, audioFile, audioLength);
        container.proxy.sendMessage(audioMessage, false);
    }

    @Override
    public void onRecordFail() {
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // Hides the recording panel before the finger is lifted.
        stopAudioRecordAnim();
        // 会触发录音结束
        audioRecorder.handleEndRecord(true, maxTime);
    }

    public boolean isRecording() {
        // False before any recorder has been created.
        return audioRecorder != null && audioRecorder.isRecording();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Extracts bits 8–15 of the request code, sign-extended: 0x0203 gives 2, which becomes
            // action index 1, and that action receives 0x03 from requestCode & 0xff.
            int actionIndex = requestCode << 16;
            actionIndex = actionIndex >> 24;
            // 0 means the request did not come from an action.
            if (actionIndex == 0) {
                return;
            }

            if (--actionIndex < 0 | actionIndex >= actions.size()) {
                NimLog.d(TAG, "request code out of actions' range");
                return;
            }

            BaseAction action = actions.get(actionIndex);
            if (action != null) {
                action.onActivityResult(requestCode & 0xff, resultCode, data);
            }
        }
    }

    private void setBackKeyListener() {
        messageEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 1 and 4 are KeyEvent.ACTION_UP and KeyEvent.KEYCODE_BACK.
                if (event.getAction() == 1 && keyCode == 4) {
                    return collapse();
                }

                return false;
            }
        });
    }

    /**
     * When the session is disabled, the input mode is saved and the editor forced, every control
     * is disabled, and after 100 ms the text is cleared and a hint chosen by closeType: 2 means
     * timeout, 4 means staff leave, and 1 or any other value means visitor leave.
     */
    public void setInputPanelEnable(final boolean isSessionEnable, final int closeType) {
        isVisitorOut = !isSessionEnable;
        if (!isSessionEnable) {
            DeskPreferences.saveInputMode(textSwitchButton.getVisibility() != View.VISIBLE ? 0 : 1);
            bottomLayoutHelper.showEditor(false);
        }

        audioSwitchButton.setEnabled(isSessionEnable);
        textSwitchButton.setEnabled(isSessionEnable);
        audioRecordBtn.setClickable(isSessionEnable);
        emojiButton.setEnabled(isSessionEnable);
        sendMessageButton.setClickable(isSessionEnable);
        actionListButton.setEnabled(isSessionEnable);
        messageEditText.setEnabled(isSessionEnable);
        messageEditText.setFocusable(isSessionEnable);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSessionEnable) {
                    messageEditText.setText("");
                    switch (closeType) {
                        case 1://对方客户关闭会话
                            messageEditText.setHint(R.string.ysf_input_message_hint_visitor_leave);
                            break;
                        case 2://长时间未应答被关闭
                            messageEditText.setHint(R.string.ysf_input_message_hint_timeout);
                            break;
                        case 4:
                            messageEditText.setHint(R.string.ysf_input_message_hint_staff_leave);
                            break;
                        default:
                            messageEditText.setHint(R.string.ysf_input_message_hint_visitor_leave);
                    }
                }
            }
        }, 100);
    }
}
