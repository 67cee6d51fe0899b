/*
 * Builds the account-settings tab and handles what it offers: the staff profile header, preference
 * switches, help dialogs, cache clearing, logout and changing the incoming-call phone number.
 * setupViews fills the views from SessionManager2's staff account and binds each switch straight
 * to AdminPreferences. Logout, sending a verification code and saving the phone number each make
 * an RPCApiFactory call with PrefsStore's token, and the shared loadingDialog is shown while each
 * call runs. The verification-code countdown is kept in fields, so it outlives the phone dialog.
 * The badge listener is added in onActivityCreated and must be removed in onDestroyView.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppForegroundService;
import com.qiyukf.desk.ui.main.TabPage;
import com.qiyukf.desk.ui.main.staff.activity.AboutActivity;
import com.qiyukf.desk.widget.imageview.HeadImageView;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.rpccommon.http.download.DownloadRegistry;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.callstaff.CheckVerifyCodeResponse;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.annotation.FieldTag;

import app.model3.StaffAccount;

import account.AdminPreferences;

import app.session.AccountSession;
import app.session.MessageToast;
import app.session.SessionManager2;

import app.session2.PrefsStore;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import app.crypto.TextUtil;

import app.thread.HandlerFactory;
import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import util2.ToastUtil;

import event.EventDispatcher;

import org.json.JSONObject;

import retrofit2.Call;

public class SettingFragment extends TabPage implements View.OnClickListener {

    @FieldTag(R.id.avatar)
    private HeadImageView avatarView;

    @FieldTag(R.id.realname_text)
    private TextView realNameView;

    @FieldTag(R.id.username_text)
    private TextView usernameView;

    @FieldTag(R.id.shortcut_switch)
    private Switch shortcutSwitch;
    @FieldTag(R.id.sound_switch)
    private Switch soundSwitch;
    @FieldTag(R.id.vibrate_switch)
    private Switch vibrateSwitch;
    @FieldTag(R.id.notify_switch)
    private Switch notifySwitch;
    @FieldTag(R.id.hide_switch)
    private Switch hideSwitch;
    @FieldTag(R.id.auto_enter_switch)
    private Switch autoEnterSwitch;
    @FieldTag(R.id.clear_dialer_switch)
    private Switch clearDialerSwitch;
    @FieldTag(R.id.compat_mode_switch)
    private Switch compatModeSwitch;

    @FieldTag(R.id.setting_default_entry_help)
    private ImageView defaultEntryHelp;

    @FieldTag(R.id.setting_clear_dialer_help)
    private ImageView clearDialerHelp;

    @FieldTag(R.id.setting_compat_mode_help)
    private ImageView compatModeHelp;

    @FieldTag(R.id.about_text)
    private TextView aboutText;

    @FieldTag(R.id.clear_cache_text)
    private TextView clearCacheText;

    @FieldTag(R.id.logout_text)
    private TextView logoutText;

    @FieldTag(R.id.phoneNumber_text)
    private TextView phoneNumberText;

    @FieldTag(R.id.setting_badge)
    private View badgeView;

    /**
     * Created in setupViews and shared by logout, verification-code and phone-number requests;
     * each request shows it and dismisses it in onFinish.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set by the event listener so that the next setupViews shows badgeView, even though the tab's
     * badge count is reset to 0 there.
     */
    boolean hasBadge = false;

    //用于记录当前点击编辑界面“获取验证码”按钮剩余可点击的时间
    private int countdownSeconds = 0;

    /**
     * The pending tick of the verification-code countdown, kept so startCountdown can remove it
     * before posting a new one.
     */
    private Runnable countdownTick;

    /**
     * Held in a field so onDestroyView can remove the same listener instance that was added.
     */
    private EventDispatcher.EventListener badgeListener;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initContent() {
        setupViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Assigns and registers the listener in one expression; any exception during
            // registration is only printed, so the page still works without a badge.
            EventDispatcher.getInstance()
                    .addListener(badgeListener = (requestCode, permissions) -> {
                        // Only events with request code 9 and non-null permissions mark the tab;
                        // all other events are ignored.
                        if (requestCode == 9 && permissions != null) {
                            setTabBadgeCount(1);
                            hasBadge = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, so no event can reach this fragment once its views
        // are gone.
        EventDispatcher.getInstance().removeListener(badgeListener);
        super.onDestroyView();
    }

    private void setupViews() {
        StaffAccount staff = SessionManager2.getStaff();
        // Without a staff account the whole setup is skipped, which also leaves loadingDialog and
        // every click and switch listener unset.
        if (staff == null) {
            return;
        }

        if (!TextUtils.isEmpty(SessionManager2.getStaff().getIpccMobileNumber())) {
            phoneNumberText.setText("\u5f53\u524d\u547c\u5165\u624b\u673a\u53f7\u7801:" + SessionManager2.getStaff().getIpccMobileNumber());
        }

        // Built here, not in the field initializer, because it needs the fragment's context.
        loadingDialog = new LoadingDialog(getContext());
        realNameView.setText(staff.getRealname());
        usernameView.setText(staff.getUsername());

        aboutText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        phoneNumberText.setOnClickListener(this);

        // The default portrait shows first; onSuccess swaps in the loaded bitmap, while onFailure
        // leaves the default in place.
        avatarView.setImageResource(R.drawable.nim_avatar_default);
        int portraitSize = (int) getResources().getDimension(R.dimen.avatar_large_size);
        ImageLoader.fetchBitmap(staff.getPortrait(), portraitSize, portraitSize, new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A successful load with a null bitmap also keeps the default portrait.
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Throwable tr) {
            }
        });

        // Each switch gets its stored value before its listener is attached, so setting the
        // initial state does not write the same value back to AdminPreferences.
        shortcutSwitch.setChecked(AdminPreferences.isShortcutEnabled());
        shortcutSwitch.setOnCheckedChangeListener(SettingFragment::setShortcutEnabled);
        soundSwitch.setChecked(AdminPreferences.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(SettingFragment::setSoundEnabled);
        vibrateSwitch.setChecked(AdminPreferences.isVibrateEnabled());
        vibrateSwitch.setOnCheckedChangeListener(SettingFragment::setVibrateEnabled);
        notifySwitch.setChecked(AdminPreferences.isNotifyEnabled());
        notifySwitch.setOnCheckedChangeListener(SettingFragment::setNotifyEnabled);
        hideSwitch.setChecked(AdminPreferences.isHideEnabled());
        hideSwitch.setOnCheckedChangeListener(SettingFragment::setHideEnabled);
        autoEnterSwitch.setChecked(AdminPreferences.isAutoEnterEnabled());
        autoEnterSwitch.setOnCheckedChangeListener(SettingFragment::setAutoEnterEnabled);
        clearDialerSwitch.setChecked(AdminPreferences.isClearDialPad());
        clearDialerSwitch.setOnCheckedChangeListener(SettingFragment::setClearDialPadEnabled);
        compatModeSwitch.setChecked(AdminPreferences.isCallWeb());
        compatModeSwitch.setOnCheckedChangeListener(SettingFragment::setCallWebEnabled);


        // The three help icons show an information dialog with one button label and a null
        // callback, so closing it does nothing else.
        defaultEntryHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showTwoButtonDialog(getContext(), "\u63d0\u793a"
                        , "\u5173\u95ed\u65f6\uff0c\u767b\u5f55\u540e\u9ed8\u8ba4\u8fdb\u5165\u5ba2\u670d\u5de5\u4f5c\u53f0\u3002\n"
                                + "\u5f00\u542f\u65f6\uff0c\u5982\u8be5\u8d26\u53f7\u62e5\u6709\u7ba1\u7406\u89d2\u8272\u6743\u9650\uff0c\u5219\u5728\u767b\u5f55\u540e\u4f18\u5148\u8fdb\u5165\u7ba1\u7406\u7aef\u5de5\u4f5c\u53f0\uff1b\u5982\u8be5\u8d26\u53f7\u65e0\u7ba1\u7406\u6743\u9650\uff0c\u5373\u4f7f\u5f00\u542f\u8be5\u529f\u80fd\u4e5f\u53ea\u80fd\u8fdb\u5165\u5ba2\u670d\u5de5\u4f5c\u53f0\u54e6"
                        , "\u786e\u5b9a", true, null);
            }
        });

        clearDialerHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showTwoButtonDialog(getContext(), "\u63d0\u793a"
                        , "\u5f00\u542f\u65f6\uff0c\u901a\u8bdd\u7ed3\u675f\u540e\u5c06\u4f1a\u6e05\u7a7a\u62e8\u53f7\u76d8\u4e2d\u7684\u53f7\u7801\n" +
                                "\u5173\u95ed\u65f6\uff0c\u901a\u8bdd\u7ed3\u675f\u540e\u5728\u62e8\u53f7\u76d8\u4e2d\u4fdd\u7559\u53f7\u7801"
                        , "\u786e\u5b9a", true, null);
            }
        });

        compatModeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showTwoButtonDialog(getContext(), "\u63d0\u793a", "\u5f00\u542f\u540e\u5373\u53ef\u542f\u7528\u547c\u53eb\u5de5\u4f5c\u53f0\u7684\u517c\u5bb9\u6a21\u5f0f", "\u786e\u5b9a", true,
                        null);
            }
        });

        // Shows the in-page badge if an event arrived earlier, then clears the count on the tab
        // itself.
        if (hasBadge) {
            badgeView.setVisibility(View.VISIBLE);
        }
        setTabBadgeCount(0);

    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // The header is shown or hidden each time this tab becomes current, following
        // AccountSession.
        headerView.setVisibility(AccountSession.isHeaderVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches the four text rows registered in setupViews; any other view id is ignored.
        switch (id) {
            case R.id.about_text:
                AboutActivity.start(getContext());
                break;
            case R.id.clear_cache_text:
                showClearCacheDialog();
                break;
            case R.id.logout_text:
                requestLogout(1);
                break;
            case R.id.phoneNumber_text:
                showPhoneNumberDialog();
                break;
            default:
                break;
        }
    }


    /**
     * true gives the success toast, false the failure toast, matching the result of
     * FileStorage.clear.
     */
    private static void showClearResult(boolean success) {
        ToastUtil.showMessage(success ? "\u6e05\u7406\u6210\u529f" : "\u6e05\u7406\u5931\u8d25\uff0c\u6ca1\u6709\u5b58\u50a8\u6743\u9650");
    }

    private void clearFileCache() {
        DownloadRegistry.getInstance().clearFiles();

        boolean success = FileStorage.clear(StorageType.TYPE_FILE);
        // The result is posted back through the page's handler so the toast is shown from there,
        // not from the HandlerFactory handler that ran the clearing.
        handler.post(() -> showClearResult(success));
    }

    private void clearCacheInBackground() {
        // Moves the file deletion off the dialog callback by posting it to the shared
        // HandlerFactory handler.
        HandlerFactory.getInstance().getHandler().post(() -> clearFileCache());
    }

    private void showClearCacheDialog() {
        DialogUtils.createDefaultTwoButtonDialog(getContext()
                , "\u6e05\u7406\u7f13\u5b58\u6587\u4ef6\u63d0\u793a"
                , "\u7f13\u5b58\u6587\u4ef6\u6e05\u7406\u540e\u5c06\u5220\u9664\u5ba2\u6237\u7aef\u63a5\u6536\u8fc7\u7684\u6240\u6709\u6587\u4ef6\uff0c\u662f\u5426\u786e\u8ba4\u6e05\u7406\uff1f"
                , true
                , which -> {
                    // Only choice 0 clears the cache; any other choice closes the dialog without
                    // deleting anything.
                    if (which == 0) {
                        clearCacheInBackground();
                    }
                });
    }

    /**
     * These static setters serve as OnCheckedChangeListener method references; each ignores the
     * button and stores the new checked state straight away.
     */
    private static void setShortcutEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setShortcutEnabled(isChecked);
    }

    private static void setSoundEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setSoundEnabled(isChecked);
    }

    private static void setVibrateEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setVibrateEnabled(isChecked);
    }

    private static void setNotifyEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setNotifyEnabled(isChecked);
    }

    private static void setHideEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setHideEnabled(isChecked);
    }

    private static void setAutoEnterEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setAutoEnterEnabled(isChecked);
    }

    private static void setClearDialPadEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setClearDialPadEnabled(isChecked);
    }

    private static void setCallWebEnabled(CompoundButton buttonView, boolean isChecked) {
        AdminPreferences.setCallWebEnabled(isChecked);
    }

    /**
     * 退出登录：requestLogout
     */
    private void requestLogout(int type) {
        // The type travels in the request; the first logout from onClick sends 1, and a server
        // prompt may lead to a second request with type 0.
        loadingDialog.setMessage("\u6b63\u5728\u9000\u51fa\u767b\u5f55\uff0c\u8bf7\u7a0d\u540e...");
        loadingDialog.show();

        FragmentCallback<String> callback = new FragmentCallback<String>(this) {
            @Override
            public void onResponse(String response) {
                JSONObject object = JsonUtils.parse(response);
                int code = JsonUtils.getInt(object, "code");
                String promptTitle = JsonUtils.getString(object, "promptTitle");
                String promptMsg = JsonUtils.getString(object, "promptMsg");
                // 200 finishes logout locally; 81006 and 81007 show the server's promptTitle and
                // promptMsg; any other code only dismisses the loading dialog.
                if (code == 200) {
                    stopForegroundService();
                    MessageToast.onLoggedOut();
                } else if (code == 81006) {
                    // Example: a request with type 1 returns 81006, the user confirms with choice
                    // 0, and onLogoutConfirmed(0, 0) calls requestLogout(0).
                    showConfirmDialog(promptTitle, promptMsg, 0);
                } else if (code == 81007) {
                    showPromptDialog(promptTitle, promptMsg);
                }
            }

            @Override
            public void onFail(Call<String> call, Throwable ex) {
                super.onFail(call, ex);
                ToastUtil.showMessage("\u9000\u51fa\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5...");
            }

            @Override
            public void onFinish(Call<String> call, boolean hasError) {
                super.onFinish(call, hasError);
                // Runs after both success and failure, so the loading dialog never stays open.
                loadingDialog.dismiss();
            }
        };

        // The response is read as a raw String and parsed by hand in onResponse.
        RPCApiFactory.create(QiyukfApi.class).logout("1", type, PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void showPromptDialog(String promptTitle, String promptMsg) {
        // A dialog with only an acknowledgement; ignoreResult means closing it triggers no further
        // request.
        DialogUtils.showTwoButtonDialog(getContext(), promptTitle, promptMsg, "\u77e5\u9053\u4e86", true, SettingFragment::ignoreResult);
    }

    private void showConfirmDialog(String promptTitle, String promptMsg, int type) {
        // Confirming (choice 0) re-sends logout with the given type; cancelling stops there.
        DialogUtils.createTwoButtonDialog(getContext()
                , promptTitle
                , promptMsg
                , "\u786e\u5b9a"
                , "\u53d6\u6d88"
                , true
                , which -> onLogoutConfirmed(type, which));
    }

    /**
     * Used by the phone dialog's negative button, so cancelling closes the dialog without saving.
     */
    private static void cancelDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void showPhoneNumberDialog() {
        View view = View.inflate(getContext(), R.layout.dialog_phonenumber_set, null);
        EditText phoneNumET = (EditText) view.findViewById(R.id.et_phonenumber);
        TextView sendBtn = (TextView) view.findViewById(R.id.tv_getcheckcode);
        EditText checkcodeET = (EditText) view.findViewById(R.id.et_checkCode);

        // Runs first so a countdown left over from an earlier opening keeps the new send button
        // disabled; with countdownSeconds at 0 it simply shows the enabled button.
        startCountdown(sendBtn);

        sendBtn.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           String phoneNumber = phoneNumET.getText().toString();
                                           // The number is checked before any request; a failed
                                           // check shows a toast and stops there.
                                           if (!TextUtil.isLengthInRange(phoneNumber)) {
                                               ToastUtil.show("\u8bf7\u8f93\u51655-12\u4f4d\u7684\u7eaf\u6570\u5b57");
                                               return;
                                           }
                                           // Sending is a two-step flow: the server's limits are
                                           // checked first, and sendVerifyCode runs only when none
                                           // is reached.
                                           checkVerifyCodeLimit(phoneNumber, sendBtn);
                                       }
                                   }
        );

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("\u547c\u5165\u624b\u673a\u53f7\u8bbe\u7f6e") //设置对话框标题
                .setView(view) //设置顯示的內容
                .setPositiveButton("\u786e\u5b9a", null)
                .setNegativeButton("\u53d6\u6d88", (dialog12, which) -> cancelDialog(dialog12, which)).create();
        dialog.show();
        // The positive button is given a null handler in the builder and its listener is replaced
        // here, after show(), when the button exists; this keeps the dialog open when validation
        // fails.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumET.getText().toString();
                if (!TextUtil.isLengthInRange(phoneNumber)) {
                    ToastUtil.show("\u8bf7\u8f93\u51655-12\u4f4d\u7684\u7eaf\u6570\u5b57");
                    return;
                }
                String checkCode = checkcodeET.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtil.show("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    return;
                }
                // The dialog is passed along so it is dismissed only after the server accepts the
                // change.
                updatePhoneNumber(phoneNumber, checkCode, dialog);
            }
        });
    }

    private void updatePhoneNumber(String phoneNumber, String checkCode, AlertDialog dialog) {
        loadingDialog.setMessage("\u6b63\u5728\u8bbe\u7f6e\uff0c\u8bf7\u7a0d\u540e... ");
        loadingDialog.show();

        FragmentCallback<QiyukfApiBase<String>> callback = new FragmentCallback<QiyukfApiBase<String>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<String> response) {
                int code = response.getCode();
                // Any 2xx code counts as success; other codes show the failure toast and leave the
                // dialog open for another try.
                if (code >= 200 && code < 300) {
                    phoneNumberText.setText("\u5f53\u524d\u547c\u5165\u624b\u673a\u53f7\u7801:" + phoneNumber);
                    // The stored staff JSON in PrefsStore and the in-memory staff account are both
                    // updated, so the new number holds after a restart and in the current session.
                    com.alibaba.fastjson.JSONObject staffJsonObj = com.alibaba.fastjson.JSON.parseObject(PrefsStore.getStaff());
                    staffJsonObj.put("ipccMobileNumber", phoneNumber);
                    PrefsStore.setStaff(staffJsonObj.toString());
                    SessionManager2.getStaff().setIpccMobileNumber(phoneNumber);
                    ToastUtil.show("\u4fee\u6539\u6210\u529f");
                    // Closing here means a failed save keeps the entered number and code in the
                    // dialog.
                    dialog.dismiss();
                } else {
                    ToastUtil.show("\u4fee\u6539\u624b\u673a\u63a5\u542c\u53f7\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }

            }

            @Override
            public void onFail(Call<QiyukfApiBase<String>> call, Throwable t) {
                super.onFail(call, t);
                ToastUtil.show("\u4fee\u6539\u624b\u673a\u63a5\u542c\u53f7\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<String>> call, boolean hasError) {
                super.onFinish(call, hasError);
                loadingDialog.dismiss();
            }
        };

        RPCApiFactory.create(QiyukfApi.class)
                .setStaffAnswerNumber(phoneNumber, checkCode, PrefsStore.getTokenValue())
                .enqueue(callback);

    }


    private void onLogoutConfirmed(int type, int which) {
        // Only choice 0 sends the request again; any other choice drops the logout.
        if (which == 0) {
            requestLogout(type);
        }
    }

    private void stopForegroundService() {
        try {
            // Cancels notification id 1 and stops AppForegroundService; any exception is only
            // logged, so logout still goes on to MessageToast.onLoggedOut.
            Intent intent = new Intent(getContext(), AppForegroundService.class);

            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            getContext().stopService(intent);
        } catch (Exception e) {
            Logger.error("SettingFragment", "stop\u524d\u53f0\u670d\u52a1\u5931\u8d25");
        }
    }

    private void startCountdown(TextView sendBtn) {

        // Each call draws the current count and disables the button; the check below turns it back
        // on once the count reaches 0.
        sendBtn.setText("\u91cd\u65b0\u53d1\u9001(" + countdownSeconds + ")");
        sendBtn.setTextColor(getResources().getColor(R.color.color_FAFAFA));
        sendBtn.setEnabled(false);

        // Stops the chain: with 0 or less the button is enabled again and no further tick is
        // posted.
        if (countdownSeconds <= 0) {
            sendBtn.setTextColor(getResources().getColor(R.color.color_007AFF));
            sendBtn.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            sendBtn.setEnabled(true);
            return;
        }

        // Removing the old tick first keeps one chain alive; two chains would decrement twice per
        // second.
        phoneNumberText.removeCallbacks(countdownTick);
        countdownTick = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                startCountdown(sendBtn);
            }
        };
        // The tick is posted on phoneNumberText, a view of this page, so it keeps running after
        // the dialog closes. Example: from 60, each second lowers the count by one until, after
        // about 60 seconds, the button is enabled again.
        phoneNumberText.postDelayed(countdownTick, 1000);

    }

    private void sendVerifyCode(String phoneNumber, TextView sendBtn) {
        loadingDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u9a8c\u8bc1\u7801\uff0c\u8bf7\u7a0d\u540e... ");
        loadingDialog.show();

        FragmentCallback<QiyukfApiBase<String>> callback = new FragmentCallback<QiyukfApiBase<String>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<String> response) {
                int code = response.getCode();
                if (code >= 200 && code < 300) {
                    ToastUtil.show("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");

                } else {
                    ToastUtil.show("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
                //发送验证码之后，倒计时时间重置
                countdownSeconds = 60;
                // The countdown restarts after any server response, even a non-2xx one; a failed
                // call in onFail leaves the button as it was.
                startCountdown(sendBtn);

            }

            @Override
            public void onFail(Call<QiyukfApiBase<String>> call, Throwable t) {
                super.onFail(call, t);
                ToastUtil.show("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<String>> call, boolean hasError) {
                super.onFinish(call, hasError);
                loadingDialog.dismiss();
            }
        };

        RPCApiFactory.create(QiyukfApi.class)
                .postVerifyCode(phoneNumber, PrefsStore.getTokenValue())
                .enqueue(callback);

    }


    private void checkVerifyCodeLimit(String phoneNumber, TextView sendBtn) {
        loadingDialog.setMessage("\u6b63\u5728\u9a8c\u8bc1\uff0c\u8bf7\u7a0d\u540e... ");
        loadingDialog.show();

        FragmentCallback<QiyukfApiBase<CheckVerifyCodeResponse>> callback = new FragmentCallback<QiyukfApiBase<CheckVerifyCodeResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<CheckVerifyCodeResponse> response) {
                int code = response.getCode();
                if (code >= 200 && code < 300 && response.getResult() != null) {
                    CheckVerifyCodeResponse checkVerifyCodeResponse = response.getResult();
                    // Any one of the three limit flags blocks sending; only when all are false is
                    // the code requested.
                    if (checkVerifyCodeResponse.isLimitReached() ||
                            checkVerifyCodeResponse.isStaffTimesDayLimitReached() ||
                            checkVerifyCodeResponse.isCorpTimesMonthLimitReached()) {
                        ToastUtil.show("\u5df2\u7ecf\u8fbe\u5230\u53d1\u9001\u9650\u5236");
                    } else {
                        // This nests a second request inside the first, which shows the shared
                        // loading dialog again.
                        sendVerifyCode(phoneNumber, sendBtn);
                    }
                } else {
                    // A non-2xx code or a null result is treated like a failed check, and no code
                    // is sent.
                    ToastUtil.show("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }

            }

            @Override
            public void onFail(Call<QiyukfApiBase<CheckVerifyCodeResponse>> call, Throwable t) {
                super.onFail(call, t);
                ToastUtil.show("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<CheckVerifyCodeResponse>> call, boolean hasError) {
                super.onFinish(call, hasError);
                loadingDialog.dismiss();
            }
        };

        RPCApiFactory.create(QiyukfApi.class)
                .checkVerifyCode(PrefsStore.getTokenValue())
                .enqueue(callback);

    }

    /**
     * Passed as the prompt dialog's callback where the user's choice needs no action.
     */
    private static void ignoreResult(int which) {
        // 不需要操作
    }
}
