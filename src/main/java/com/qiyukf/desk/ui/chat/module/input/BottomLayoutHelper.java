package com.qiyukf.desk.ui.chat.module.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.emoji.EmoticonPickerView;

import callback.ResultCallback;

import java.util.List;

import emoji.InputInsertListener;

import com.qiyukf.logmodule.Logger;

import app.util2.PermissionHelper;

import app.session2.PrefsStore;

import util2.KeyboardUtils;
import util2.ScreenUtil;
import util2.ToastUtil;

public class BottomLayoutHelper {
    private static final int maxHeight = ScreenUtil.dpToPx(380.0f);
    private static final int minHeight = ScreenUtil.dpToPx(200.0f);
    private static int keyboardHeight = 0;

    private Fragment fragment;
    private InputInsertListener inputListener;
    private MessageBottomContainer messageBottomContainer;
    private EmoticonPickerView emoticonPicker;
    private ActionsPanel actionsPanel;
    private LinearLayout toolLayout;
    private View voiceLayout;
    private EditText inputEdit;
    private View textInputLayout;
    private View voiceButtonLayout;
    private TextView voiceHintView;

    public BottomLayoutHelper(Fragment fragment, ViewGroup bottomView, InputInsertListener inputListener, List<ChatAction> actions) {
        this.fragment = fragment;
        this.inputListener = inputListener;
        this.messageBottomContainer = (MessageBottomContainer) bottomView.findViewById(R.id.main_bottom_layout);
        this.emoticonPicker = (EmoticonPickerView) bottomView.findViewById(R.id.msg_send_emoticon_picker_view);
        this.actionsPanel = (ActionsPanel) bottomView.findViewById(R.id.action_panel);
        this.toolLayout = (LinearLayout) bottomView.findViewById(R.id.tool_layout);
        this.voiceLayout = bottomView.findViewById(R.id.voice_input_layout);
        this.inputEdit = (EditText) bottomView.findViewById(R.id.msg_send_input_edit_text);
        this.textInputLayout = bottomView.findViewById(R.id.msg_send_voice_switch);
        this.voiceButtonLayout = bottomView.findViewById(R.id.msg_send_label_text);
        this.voiceHintView = (TextView) bottomView.findViewById(R.id.msg_send_label_voice);
        this.actionsPanel.setData(actions);
    }

    public static int getPanelHeight() {
        return keyboardHeight - ScreenUtil.dpToPx(40.0f);
    }

    private static int getKeyboardHeight() {
        if (keyboardHeight == 0) {
            keyboardHeight = PrefsStore.getKeyboardHeight(minHeight);
        }
        return keyboardHeight;
    }

    static int getValidBottomHeight() {
        int fullHeight = getKeyboardHeight();
        int validHeight = Math.max(minHeight, fullHeight);
        int clampedHeight = Math.min(maxHeight, validHeight);
        Logger.log("getValidBottomHeight:" + clampedHeight);
        return clampedHeight;
    }

    private void hideEmoticonPanel(boolean restoreKeyboard) {
        if (this.emoticonPicker != null) {
            this.emoticonPicker.setVisibility(View.GONE);
            if (!restoreKeyboard) {
                this.messageBottomContainer.setVisibility(View.GONE);
            } else {
                KeyboardUtils.showKeyboard(this.inputEdit);
            }
        }
    }

    private void setActionsPanelVisible(boolean restoreKeyboard) {
        if (this.actionsPanel != null) {
            if (!restoreKeyboard) {
                this.actionsPanel.setVisibility(View.GONE);
            } else {
                KeyboardUtils.showKeyboard(this.inputEdit);
            }
        }
    }

    private void setVoiceMode(boolean voice) {
        this.voiceHintView.setVisibility(voice ? 0 : 8);
        this.toolLayout.setVisibility(voice ? 8 : 0);
        this.voiceButtonLayout.setVisibility(voice ? 0 : 8);
        this.textInputLayout.setVisibility(voice ? 8 : 0);
    }

    static boolean setKeyboardHeight(int newHeight) {
        int validHeight = Math.min(newHeight, maxHeight);
        int clampedHeight = Math.max(validHeight, minHeight);
        int oldHeight = PrefsStore.getKeyboardHeight(minHeight);
        Logger.d("module input", "BottomLayoutHelper -->> setKeyboardHeight old:" + oldHeight + " new:" + clampedHeight);
        if (oldHeight != clampedHeight) {
            keyboardHeight = clampedHeight;
            PrefsStore.setKeyboardHeight(clampedHeight);
        }
        return oldHeight != clampedHeight;
    }

    private void showActionsPanel() {
        setVoiceMode(false);
        KeyboardUtils.hideKeyboard(this.inputEdit);
        this.messageBottomContainer.setVisibility(View.GONE);
        this.emoticonPicker.setVisibility(View.GONE);
        this.actionsPanel.setVisibility(View.VISIBLE);
    }

    private void showEmoticonPanel() {
        setVoiceMode(false);
        KeyboardUtils.hideKeyboard(this.inputEdit);
        this.inputEdit.requestFocus();
        this.messageBottomContainer.setVisibility(View.VISIBLE);
        this.emoticonPicker.setVisibility(View.VISIBLE);
        this.actionsPanel.setVisibility(View.GONE);
        this.emoticonPicker.bind(this.inputListener);
    }

    public void hideAllPanels() {
        KeyboardUtils.hideKeyboard(this.inputEdit);
        if (this.emoticonPicker != null && this.emoticonPicker.getVisibility() == View.VISIBLE) {
            this.emoticonPicker.setVisibility(View.GONE);
            this.messageBottomContainer.setVisibility(View.GONE);
        }
        this.actionsPanel.setVisibility(View.GONE);
    }

    public void setActions(List<ChatAction> data) {
        this.actionsPanel.setData(data);
    }

    public void requestRecordPermission(ResultCallback<Boolean> callback) {
        KeyboardUtils.hideKeyboard(this.inputEdit);
        PermissionHelper.requestPermissionsWithResId(null, this.fragment, new String[]{"android.permission.RECORD_AUDIO"}, R.string.ysf_chat_record_audio_permission_rationale, new PermissionHelper.PermissionListener() {
            @Override
            public void onDenied() {
                ToastUtil.showShortRes(R.string.permission_storage_failed_blank);
                if (callback != null) {
                    callback.onEvent(false);
                }
            }

            @Override
            public void onAllGranted() {
                BottomLayoutHelper.this.hideEmoticonPanel(false);
                BottomLayoutHelper.this.setActionsPanelVisible(false);
                BottomLayoutHelper.this.setVoiceMode(true);
                if (callback != null) {
                    callback.onEvent(true);
                }
            }

            @Override
            public void onOpenSettings() {
                if (callback != null) {
                    callback.onEvent(false);
                }
            }
        });
    }

    public void showInputState(boolean showKeyboard) {
        setVoiceMode(false);
        hideEmoticonPanel(showKeyboard);
        setActionsPanelVisible(showKeyboard);
        this.voiceLayout.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            KeyboardUtils.showKeyboard(this.inputEdit);
        }
    }

    public void toggleActionsPanel() {
        if (this.actionsPanel == null || this.actionsPanel.getVisibility() == View.GONE) {
            showActionsPanel();
        } else {
            setActionsPanelVisible(true);
        }
    }

    public void toggleEmoticonPanel() {
        if (this.emoticonPicker == null || this.emoticonPicker.getVisibility() == View.GONE) {
            showEmoticonPanel();
        } else {
            hideEmoticonPanel(true);
        }
    }
}
