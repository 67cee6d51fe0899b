package com.qiyukf.desk.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.UnreadCountChangeListener;
import com.qiyukf.desk.chat.activity.VisitorMessageActivity;
import com.qiyukf.desk.config.DeskPreferences;
import com.qiyukf.desk.http.UnicornHttpClient;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.main.session.SessionListFragment;
import com.qiyukf.desk.main.setting.SettingFragment;
import com.qiyukf.desk.model.HttpResultData;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.ui.dialog.EasyAlertDialogHelper;
import com.qiyukf.desk.utils.binding.Bind;
import util2.TimeUtil;

public class DeskActivity extends BaseActivity implements View.OnClickListener {

    private static final int FRAGMENT_ID_SESSION = 0;
    private static final int FRAGMENT_ID_SETTING = 1;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, DeskActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Bind(R.id.ysf_tab_session)
    private RelativeLayout tabSession;
    @Bind(R.id.ysf_tab_setting)
    private RelativeLayout tabSetting;
    @Bind(R.id.tv_unread_num)
    private TextView tvUnreadNum;
    @Bind(R.id.v_content_cover)
    private View vContentCover;

    private SessionListFragment mSessionListFragment;
    private SettingFragment mSettingFragment;
    private int mCurrFragment = FRAGMENT_ID_SESSION;
    private boolean mWaitDouble = true;
    private UnreadCountChangeListener mUnreadCountListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            updateUnreadCount(count);
        }
    };
    private boolean checking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desk);
        init();
        setListener();
        parseIntent(getIntent());
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(-1L, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(0L, null);
    }

    @Override
    protected void onDestroy() {
        AppProfile.getSessionManager().addUnreadCountChangeListener(mUnreadCountListener, false);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void init() {
        showTitleBar(false);
        AppProfile.getSessionManager().addUnreadCountChangeListener(mUnreadCountListener, true);
        updateUnreadCount(AppProfile.getSessionManager().getTotalUnreadCount());
        switchFragment(FRAGMENT_ID_SESSION);
    }

    private void setListener() {
        tabSetting.setOnClickListener(this);
        tabSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrFragment != FRAGMENT_ID_SESSION) {
                    switchFragment(FRAGMENT_ID_SESSION);
                } else {
                    if (mWaitDouble) {
                        mWaitDouble = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mWaitDouble) {
                                    mWaitDouble = true;
                                }
                            }
                        }, 200);
                    } else {
                        mWaitDouble = true;
                        mSessionListFragment.scrollToFirstUnread();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ysf_tab_setting:
            switchFragment(FRAGMENT_ID_SETTING);
            break;
        default:
            break;
        }
    }

    private void updateUnreadCount(int count) {
        tvUnreadNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvUnreadNum.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public void backgroundTranslucent(boolean translucent) {
        if (translucent) {
            vContentCover.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_background_in);
            vContentCover.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_background_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vContentCover.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            vContentCover.startAnimation(animation);
        }
    }

    private void switchFragment(int which) {
        tabSession.setSelected(which == FRAGMENT_ID_SESSION);
        tabSetting.setSelected(which == FRAGMENT_ID_SETTING);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mSettingFragment != null) {
            ft.hide(mSettingFragment);
        }
        if (mSessionListFragment != null) {
            ft.hide(mSessionListFragment);
        }
        if (which == FRAGMENT_ID_SESSION) {
            if (mSessionListFragment == null) {
                mSessionListFragment = new SessionListFragment();
                ft.add(R.id.desk_fragment_container, mSessionListFragment);
            } else {
                ft.show(mSessionListFragment);
            }
        } else if (which == FRAGMENT_ID_SETTING) {
            if (mSettingFragment == null) {
                mSettingFragment = new SettingFragment();
                ft.add(R.id.desk_fragment_container, mSettingFragment);
            } else {
                ft.show(mSettingFragment);
            }
        }
        ft.commit();
        mCurrFragment = which;
    }

    private void parseIntent(Intent intent) {
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            RecentContact message = (RecentContact)intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN");
            UnicornSession unicornSession = AppProfile.getSessionManager().getSession(message.getSessionId());
            if (unicornSession != null) {
                VisitorMessageActivity.start(this, unicornSession);
            }
            setIntent(null);
        }
    }

    private void checkUpdate() {
        final int now = (int)(TimeUtil.getNow() / 1000);
        if (!checking && now - DeskPreferences.getCheckUpdateTime() >= 24 * 60 * 60) {
            checking = true;
            UnicornHttpClient.checkUpdate(new UnicornCallback<HttpResultData>() {
                @Override
                public void onResult(int code, HttpResultData data) {
                    checking = false;
                    if (isDestroyedCompatible()) {
                        return;
                    }
                    if (code <= 200) {
                        DeskPreferences.saveCheckUpdateTime(now);
                    }
                    if (data == null || data.getCode() == 0 || data.getCode() == 1) {
                        return;
                    }
                    String versionDesc = data.getData().toString();
                    EasyAlertDialogHelper.showOneButtonDialog(DeskActivity.this, null, versionDesc, getString(R.string.ysf_ok), false, null);
                }
            });
        }
    }
}
