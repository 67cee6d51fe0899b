/*
 * Switches the chat input area between soft keyboard, emoji picker and audio-record button, and
 * keeps the keyboard height that sizes the bottom panel. Instance methods show or hide these views
 * in a fixed order: each hides the other modes first, then shows its own. The keyboard height is
 * held in one static cache shared by all instances and saved in DeskPreferences.
 * getValidBottomHeight clamps it between 200 and 380 dp, and getEmotionPagerHeight takes 40 dp off
 * it for the emoji pager.
 */
package com.qiyukf.desk.chat.module.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chat.emoji.EmoticonPickerView;
import com.qiyukf.desk.chat.emoji.IEmoticonSelectedListener;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.nimlib.log.NimLog;
import util2.ScreenUtil;

public class BottomLayoutHelper {

    private EditText messageEditText;
    private EmoticonPickerView emojiBottomLayout;
    protected MessageBottomContainer bottomContainer;
    private IEmoticonSelectedListener listener;

    protected View audioSwitchButton;
    protected View textSwitchButton;
    protected View messageInputBar;
    protected TextView audioRecordBtn;

    private static final int maxBottomHeight = ScreenUtil.dip2px(380);
    private static final int minBottomHeight = ScreenUtil.dip2px(200);

    public static int getValidBottomHeight() {
        // Clamp example: a saved height equal to 150 dp rises to 200 dp, and one equal to 500 dp
        // falls to 380 dp; the values are in pixels.
        int targetHeight = getKeyboardHeight();
        targetHeight = Math.max(minBottomHeight, targetHeight);
        targetHeight = Math.min(maxBottomHeight, targetHeight);
        NimLog.ui("getValidBottomHeight:" + targetHeight);
        return targetHeight;
    }

    /**
     * A value of 0 means nothing has been loaded from preferences yet.
     */
    private static int lastKeyboardHeight;

    public static int getKeyboardHeight() {
        if (lastKeyboardHeight == 0) {
            // On first use the height is loaded from preferences, with the 200 dp minimum as the
            // default.
            lastKeyboardHeight = DeskPreferences.getKeyboardHeight(minBottomHeight);
        }
        return lastKeyboardHeight;
    }

    public static boolean setKeyboardHeight(int height) {
        // This compares against the saved value, not the cache, and saves only when the height
        // changes; the return value tells callers whether it changed.
        int lastHeight = DeskPreferences.getKeyboardHeight(minBottomHeight);
        if (lastHeight != height) {
            lastKeyboardHeight = height;
            DeskPreferences.setKeyboardHeight(height);
        }
        return lastHeight != height;
    }

    public static void showKeyboard(View v) {
        if (v != null) {
            // The view takes focus first, because the input method shows only for a focused view.
            v.requestFocus();

            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }

    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm =
                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            v.clearFocus();
            // The keyboard is hidden by the view's window token, so this works only while the view
            // is attached to a window.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * This reads the cached field without loading it, so it shows the saved height only after
     * getKeyboardHeight or a changing setKeyboardHeight has run; before that it is 0 minus 40 dp.
     */
    public final static int getEmotionPagerHeight() {
        // 使用键盘高度减去tab的高度来统一表情列表高度
        return lastKeyboardHeight - ScreenUtil.dip2px(40);
    }

    public BottomLayoutHelper(ViewGroup bottomLayout, IEmoticonSelectedListener listener) {
        this.listener = listener;
        // Every view is looked up by id inside bottomLayout, so the layout must contain all of
        // these ids with matching view types.
        this.bottomContainer = (MessageBottomContainer) bottomLayout.findViewById(R.id.nim_message_bottom_container);
        this.emojiBottomLayout = (EmoticonPickerView) bottomLayout.findViewById(R.id.emoticon_picker_view);
        this.messageEditText = (EditText) bottomLayout.findViewById(R.id.editTextMessage);
        this.messageInputBar = bottomLayout.findViewById(R.id.textMessageLayout);
        this.textSwitchButton = bottomLayout.findViewById(R.id.buttonTextMessage);
        this.audioSwitchButton = bottomLayout.findViewById(R.id.buttonAudioMessage);
        this.audioRecordBtn = (TextView) bottomLayout.findViewById(R.id.audioRecord);
    }

    public void toggleEmojiLayout() {
        // A hidden (GONE) picker is opened; a visible one is closed and the keyboard comes back.
        if (emojiBottomLayout == null || emojiBottomLayout.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout(true);
        }
    }

    public void hideAll() {
        hideKeyboard(messageEditText);
        // The keyboard is always hidden, but the container is collapsed only when the picker was
        // visible.
        if (emojiBottomLayout != null && emojiBottomLayout.getVisibility() == View.VISIBLE) {
            emojiBottomLayout.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }
    }

    public void showAudioRecordView() {
        // hide soft input
        hideKeyboard(messageEditText);
        // Passing false also collapses the bottom container, because no keyboard will take its
        // place.
        hideEmojiLayout(false);
        showAudioLayout(true);
    }

    public void showEditor(boolean showSoftInput) {
        showAudioLayout(false);
        // When the keyboard is requested the container stays visible; otherwise it is collapsed
        // together with the picker.
        hideEmojiLayout(showSoftInput);
        messageInputBar.setVisibility(View.VISIBLE);
        if (showSoftInput) {
            showKeyboard(messageEditText);
        }
    }

    private void showEmojiLayout() {
        showAudioLayout(false);
        hideKeyboard(messageEditText);
        // hideKeyboard clears focus, so focus is put back on the edit text while the picker is
        // open.
        messageEditText.requestFocus();

        emojiBottomLayout.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        // The picker gets the listener from the constructor, which receives the emoji the user
        // picks.
        emojiBottomLayout.show(listener);
    }

    private void hideEmojiLayout(boolean isShowInput) {
        if (emojiBottomLayout != null) {
            emojiBottomLayout.setVisibility(View.GONE);
            // Only the false branch collapses the container, so showing the keyboard leaves the
            // bottom area in place.
            if (isShowInput) {
                showKeyboard(messageEditText);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showAudioLayout(boolean isShow) {
        // The views switch in two pairs, record button against edit text and text switch against
        // audio switch; in each pair exactly one is visible.
        audioRecordBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        messageEditText.setVisibility(isShow ? View.GONE : View.VISIBLE);
        textSwitchButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        audioSwitchButton.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

}
