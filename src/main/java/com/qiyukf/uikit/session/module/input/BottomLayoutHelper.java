/*
 * Coordinates the input bar's bottom area, switching between the soft keyboard, the emoji picker,
 * the action panel and the audio record button. Each show method hides the competing areas, and
 * the boolean flags record what is up so onConfigurationChanged can reapply the same state. The
 * action panel is inflated lazily, on first show or on the first action-list update, and handed to
 * ActionsPanel. The keyboard height lives in a static field shared by all instances; it is seeded
 * from KeyboardHeightStorage and clamped between 200dp and 380dp. setHideActionListener must be
 * called before the action panel is shown, because the callback is invoked without a null check.
 */
package com.qiyukf.uikit.session.module.input;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.uikit.session.emoji.IEmoticonSelectedListener;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.qiyukf.unicorn.d.KeyboardHeightStorage;
import com.qiyukf.unicorn.g.Permissions;
import com.qiyukf.unicorn.m.ThemeManager;
import util2.KeyboardUtils;
import com.qiyukf.unicorn.util.PermissionUtils;
import com.qiyukf.unicorn.n.ScreenUtils;
import com.qiyukf.unicorn.n.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述:用于管理输入面板底部布局,分为编辑框 表情布局 动作布局.
 */
public class BottomLayoutHelper {

    private Fragment fragment;

    private IEmoticonSelectedListener listener;

    private View actionPanelBottomLayout;  //执行输入面板 动作布局layout

    private MessageBottomContainer emoticonContainer;

    private EmoticonPickerView emoticonPickerView;

    private View messageInputLayout;

    private EditText messageEditText;

    //约束布局:输入框和表情按钮
    private LinearLayout ysfFlEditAndEmojiParent;

    /**
     * Starts as an owned empty list; in custom-actions mode the constructor replaces it with the
     * caller's list reference.
     */
    private List<BaseAction> actions = new ArrayList<>();

    private int bgColor;

    private LinearLayout messageActivityBottomLayout;

    private View textSwitchButton;

    private View audioSwitchButton;

    private TextView audioRecordBtn;

    //底部布局的键盘高度,用以作为校正的基准
    private static int lastKeyboardHeight;

    //用于键盘缺省高度,也是使用软键盘时键盘高度的最小值.
    private final static int minBottomHeight = ScreenUtils.dpToPx(200.0F);

    // 键盘高度的最大值，用于键盘高度超出某范围时的校正
    private final static int maxBottomHeight = ScreenUtils.dpToPx(380.0F);

    //当前表情布局是否已展示
    private boolean isEmojiShow = false;

    //当前键盘是否已展示
    private boolean isKeyboardShow = false;

    //当前更多动作布局是是否展
    private boolean isActionPanelShow = false;

    //动作布局显示或隐藏时的回调
    private BottomLayoutHelper.CallbackToHideAction callbackToHideAction;


    /**
     * 用以处理输入面板打开-输入框失去焦点-键盘收起-动作布局是否隐藏
     */
    interface CallbackToHideAction {
        void callback(boolean isStatusBarChanged);
    }

    //状态:文本编辑 语音输入  更多  表情 录音  录音与文本编辑切换

    public BottomLayoutHelper(Fragment fragment, LinearLayout messageActivityBottomLayout,
                              IEmoticonSelectedListener listener,
                              List<BaseAction> actions, int bgColor) {
        this.fragment = fragment;
        this.listener = listener;

        // In custom-actions mode the caller's list is shared by reference, so the clear and addAll
        // in notifyActionListModify act on the caller's list. Otherwise its items are copied into
        // the owned list.
        if (ThemeManager.getInstance().isCustomActionsEnabled()) {
            this.actions = actions;
        } else {
            if (actions != null) {
                this.actions.addAll(actions);
            }
        }

        this.bgColor = bgColor;

        this.messageActivityBottomLayout = messageActivityBottomLayout;
        this.emoticonContainer = messageActivityBottomLayout.findViewById(R.id.nim_message_emoticon_container);
        this.emoticonPickerView = messageActivityBottomLayout.findViewById(R.id.emoticon_picker_view);

        this.messageInputLayout = messageActivityBottomLayout.findViewById(R.id.textMessageLayout);
        this.messageEditText = messageActivityBottomLayout.findViewById(R.id.editTextMessage);
        this.ysfFlEditAndEmojiParent = (LinearLayout) messageActivityBottomLayout.findViewById(R.id.ysf_fl_edit_and_emoji_parent);
        this.audioSwitchButton = messageActivityBottomLayout.findViewById(R.id.buttonAudioMessage);
        this.textSwitchButton = messageActivityBottomLayout.findViewById(R.id.buttonTextMessage);
        this.audioRecordBtn = (TextView) messageActivityBottomLayout.findViewById(R.id.audioRecord);
    }

    /**
     * 动作布局区域.
     */
    private void addActionPanelLayout() {
        // Inflating with messageActivityBottomLayout as the parent appends the panel to it.
        // Callers check actionPanelBottomLayout for null first, so this runs once per helper.
        View.inflate(fragment.getContext(), R.layout.ysf_message_activity_actions_layout, messageActivityBottomLayout);
        actionPanelBottomLayout = messageActivityBottomLayout.findViewById(R.id.actionsLayout);
        actionPanelBottomLayout.setBackgroundColor(bgColor);
        ActionsPanel.init(actionPanelBottomLayout, actions);
    }

    /**
     * 检查录音权限
     */
    private void checkPermissionAndRecord() {
        PermissionUtils.with(fragment)
                .permissions(Permissions.audioPermissions)
                .callback(new PermissionUtils.Callback() {

                    @Override
                    public void onGranted() {
                        // On grant, the emoji and action areas close without bringing back the
                        // keyboard, and then the record button replaces the editor.
                        hideEmojiLayout(false);
                        hideActionPanelLayout(false);
                        showAudioLayout(true);
                    }

                    @Override
                    public void onDenied() {
                        ToastHelper.show(R.string.ysf_no_permission_send_audio);
                    }
                }).start();
    }


    /**
     * 返回表情页面高度
     *
     * @return 表情页面高度
     */
    public static int getEmotionPagerHeight() {
        // Reads the static field directly, so the result is just minus 40dp until
        // getKeyboardHeight or setKeyboardHeight has filled the field. For example, a 600px height
        // on a 3x screen gives 600 - 120 = 480px.
        return lastKeyboardHeight - ScreenUtils.dpToPx(40.0F);
    }

    /**
     * 获取keyboard高度
     *
     * @return keyboard 高度
     */
    private static int getKeyboardHeight() {
        //如果之前存过了,就用之前存过的数据
        if (lastKeyboardHeight == 0) {
            // 0 marks "not loaded yet"; the saved height is read once, falling back to
            // minBottomHeight when nothing was stored.
            lastKeyboardHeight = KeyboardHeightStorage.getKeyboardHeight(minBottomHeight);
        }
        return lastKeyboardHeight;
    }

    /**
     * 获取合法的底部高度
     *
     * @return 合法的底部高度
     */
    static int getValidBottomHeight() {
        //键盘的高度.
        int bottomHeight = BottomLayoutHelper.getKeyboardHeight();

        //合法的区域,应该在the minimum bottom height和the maximum bottom height之间
        int validHeight_1 = Math.max(minBottomHeight, bottomHeight);
        // Clamps the height into the valid range. On a 3x screen the bounds are 600px and 1140px,
        // so a stored 500px yields 600px and 1300px yields 1140px.
        int validHeight_2 = Math.min(maxBottomHeight, validHeight_1);

        return validHeight_2;
    }


    private void hideActionPanelLayout(boolean isKeyboardShow) {
        if (actionPanelBottomLayout != null) {
            if (isActionPanelShow) {
                // The callback fires only when the panel was flagged as showing, so repeated hides
                // notify just once.
                callbackToHideAction.callback(false);
            }
            isActionPanelShow = false;
            actionPanelBottomLayout.setVisibility(View.GONE);

            // This parameter shadows the field of the same name; showKeyboard is what sets the
            // field.
            if (isKeyboardShow) {
                showKeyboard();
            }
        }
    }

    /**
     * 隐藏表情布局 并用标记决定是否显示出键盘
     *
     * @param isKeyboardShow 需要显示键盘时为true
     */
    private void hideEmojiLayout(boolean isKeyboardShow) {
        if (emoticonPickerView != null) {
            isEmojiShow = false;
            emoticonPickerView.setVisibility(View.GONE);

            if (isKeyboardShow) {
                this.isKeyboardShow = true;
                // Requests the keyboard with no delay, unlike showKeyboard, which waits 600ms.
                KeyboardUtils.showKeyboard(messageEditText, 0L);
            } else {
                // The emoji container is collapsed only when the keyboard is not about to take its
                // place.
                emoticonContainer.setVisibility(View.GONE);
            }

        }
    }


    /**
     * 收起键盘
     */
    private void hideKeyboard() {
        isKeyboardShow = false;
        KeyboardUtils.hideKeyboard(messageEditText);
    }

    /**
     * 设置有效的底部高度
     *
     * @param height 接收要设置的高度
     * @return 更新了键盘高度为true
     */
    static boolean setKeyboardHeight(int height) {
        //合法的高度必须在最大最小值之间.
        int validHeight = Math.max(Math.min(height, maxBottomHeight), minBottomHeight);

        // Compares against the persisted value, not the static field. When the stored value
        // already matches, nothing is written and false is returned.
        int lastHeight = KeyboardHeightStorage.getKeyboardHeight(minBottomHeight);

        boolean needSaveHeight = lastHeight != validHeight;
        if (needSaveHeight) {
            //保存有效的高度
            lastKeyboardHeight = validHeight;
            KeyboardHeightStorage.saveKeyboardHeight(lastKeyboardHeight);
        }

        return needSaveHeight;
    }

    /**
     * 显示动作布局
     */
    private void showActionPanelLayout() {
        this.isActionPanelShow = true;
        // The callback fires before the layout is even built, so it also runs on the very first
        // show.
        callbackToHideAction.callback(true);
        if (actionPanelBottomLayout == null) {
            addActionPanelLayout();
        }
        // isKeyboardShow is read here, before hideKeyboard below clears it. When the keyboard was
        // up, the panel appears after 200ms instead of immediately.
        actionPanelBottomLayout.postDelayed(() -> actionPanelBottomLayout.setVisibility(View.VISIBLE), isKeyboardShow ? 200L : 0L);
        hideEmojiLayout(false);
        hideKeyboard();
    }

    /**
     * 显示音频布局,隐藏编辑布局
     *
     * @param isRecordStatus 显示录音按钮时为true
     */
    private void showAudioLayout(boolean isRecordStatus) {
        // true shows the record button and the back-to-text button and hides the edit field with
        // its emoji button; false does the reverse.
        audioRecordBtn.setVisibility(isRecordStatus ? View.VISIBLE : View.GONE);
        ysfFlEditAndEmojiParent.setVisibility(isRecordStatus ? View.GONE : View.VISIBLE);
        textSwitchButton.setVisibility(isRecordStatus ? View.VISIBLE : View.GONE);
        audioSwitchButton.setVisibility(isRecordStatus ? View.GONE : View.VISIBLE);
    }


    /**
     * 显示表情布局
     */
    private void showEmojiLayout() {
        isEmojiShow = true;
        //切换到文本状态
        showAudioLayout(false);
        hideKeyboard();
        // Passes false so that closing the action panel does not reopen the keyboard that was just
        // hidden.
        hideActionPanelLayout(false);
        // Focus stays on the edit text while the keyboard is down and the emoji picker opens.
        messageEditText.requestFocus();
        emoticonPickerView.setVisibility(View.VISIBLE);
        emoticonContainer.setVisibility(View.VISIBLE);
        emoticonPickerView.show(listener);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        isKeyboardShow = true;
        KeyboardUtils.showKeyboard(messageEditText, 600L);
    }

    public View getActionPanelLayout() {
        return actionPanelBottomLayout;
    }


    /**
     * 隐藏所有的状态
     */
    public void hideAll() {
        hideKeyboard();
        hideEmojiLayout(false);
        hideActionPanelLayout(false);
    }

    public void notifyActionListModify(List<BaseAction> newActions) {
        // Refills the current list object instead of replacing the reference. The first update
        // builds the panel, which also runs ActionsPanel.init.
        actions.clear();
        actions.addAll(newActions);
        if (actionPanelBottomLayout == null) {
            addActionPanelLayout();
        } else {
            ActionsPanel.init(actionPanelBottomLayout, actions);
        }
    }

    public void onConfigurationChanged() {
        // Reapplies the remembered state in priority order: emoji first, then the action panel,
        // then either the keyboard or nothing.
        if (isEmojiShow) {
            showEmojiLayout();
        } else if (isActionPanelShow) {
            showActionPanelLayout();
        } else {
            if (isKeyboardShow) {
                hideEmojiLayout(true);
                hideActionPanelLayout(true);
            } else {
                hideEmojiLayout(false);
                hideActionPanelLayout(false);
            }
        }
    }

    public void setHideActionListener(CallbackToHideAction callbackToHideAction) {
        this.callbackToHideAction = callbackToHideAction;
    }

    /**
     * 显示录音按钮,隐藏文本编辑框 表情
     */
    public void showAudioRecordView() {
        hideKeyboard();

        // The host's event factory is consulted only when audio permission is still missing and
        // both sdkEvents and its factory are set. Otherwise the SDK's own permission request runs
        // directly.
        if (UnicornSdk.getConfig().sdkEvents != null && UnicornSdk.getConfig().sdkEvents.eventProcessFactory != null &&
                !PermissionUtils.hasPermission(fragment.getContext(), Permissions.audioPermissions)) {
            //业务层声明了权限的事件回调,交给业务层处理权限请求
            UnicornEventBase requestPermissionEvent = UnicornSdk.getConfig().sdkEvents.eventProcessFactory.eventOf(5);

            if (requestPermissionEvent != null) {
                List<String> permissions = Arrays.asList(Permissions.audioPermissions);
                RequestPermissionEventEntry requestPermissionEventEntry = new RequestPermissionEventEntry();
                // Passes the permission list and scenes type 8 to event 5 from the host factory.
                requestPermissionEventEntry.setScenesType(8);
                requestPermissionEventEntry.setPermissionList(permissions);
                // Every outcome except interception falls through to the SDK's own permission
                // check; interception only shows the no-permission toast.
                requestPermissionEvent.onEvent(requestPermissionEventEntry, fragment.getContext(), new EventCallback() {
                    @Override
                    public void onNotPorcessEvent() {
                        checkPermissionAndRecord();
                    }

                    @Override
                    public void onProcessEventSuccess(Object data) {
                        checkPermissionAndRecord();
                    }

                    @Override
                    public void onPorcessEventError() {
                        checkPermissionAndRecord();
                    }

                    @Override
                    public void onInterceptEvent() {
                        ToastHelper.show(R.string.ysf_no_permission_send_audio);
                    }
                });
            }else {
                checkPermissionAndRecord();
            }
        } else {
            //若使用方未声明权限事件回调,直接检查权限,若未授权,发起授权请求
            checkPermissionAndRecord();
        }
    }

    /**
     * 只显示编辑布局,隐藏音频布局 表情和动作
     *
     * @param isKeyboardShow 需要显示键盘时为true
     */
    public void showEditor(boolean isKeyboardShow) {
        showAudioLayout(false);
        // With true, each hide call may itself request the keyboard, and showKeyboard below
        // requests it again; the flag ends up true in that case.
        hideEmojiLayout(isKeyboardShow);
        hideActionPanelLayout(isKeyboardShow);
        messageInputLayout.setVisibility(View.VISIBLE);

        if (isKeyboardShow) {
            showKeyboard();
        }
    }


    public void toggleActionPanelLayout() {
        // A panel that was never built counts as hidden, so the first toggle builds and shows it.
        // Toggling a visible panel off reopens the keyboard.
        if (actionPanelBottomLayout == null || actionPanelBottomLayout.getVisibility() == View.GONE) {
            showActionPanelLayout();
        } else {
            hideActionPanelLayout(true);
        }
    }


    public void toggleEmojiLayout() {
        // Toggling off a visible picker hands the area back to the keyboard, not to an empty
        // bottom.
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout(true);
        }
    }


}
