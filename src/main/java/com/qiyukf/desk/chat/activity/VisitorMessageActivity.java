package com.qiyukf.desk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.UnreadCountChangeListener;
import com.qiyukf.desk.chat.fragment.VisitorMessageFragment;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.ui.dialog.ProgressDialog;
import com.qiyukf.desk.ui.dialog.UnicornDialog;
import com.qiyukf.desk.utils.binding.Bind;

/**
 * Chat screen for one visitor session. Its title bar shows the visitor name, the total unread
 * count, a more button and an end-service button.
 */
public class VisitorMessageActivity extends MessageBaseActivity implements View.OnClickListener {
    @Bind(R.id.iv_title_bar_cancel)
    private ImageView ivCancel;

    @Bind(R.id.iv_title_bar_more)
    private ImageView ivMore;

    @Bind(R.id.ll_title_bar_back_area)
    private LinearLayout llBack;

    @Bind(R.id.tv_title_bar_title)
    private TextView tvTitle;

    @Bind(R.id.tv_title_bar_number)
    private TextView tvUnreadSessionNum;

    private ProgressDialog mProgress;
    private UnreadCountChangeListener mUnreadCountListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int unreadCount) {
            refreshUnreadMsgNum(unreadCount);
        }
    };

    public static void start(Context context, UnicornSession session) {
        Intent intent = new Intent();
        intent.putExtra("session", session);
        intent.setClass(context, VisitorMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mSession = (UnicornSession) getIntent().getSerializableExtra("session");
        // The title bar reads the visitor, so a session without a visitor or recent contact closes
        // the screen before any setup.
        if (!validateSession(mSession)) {
            finish();
        } else {
            initTitleBar();
            prepareData();
            // This is created only on the valid path, which is why onDestroy checks it for null.
            mProgress = new ProgressDialog(this);

            VisitorMessageFragment visitorMessageFragment = new VisitorMessageFragment();
            visitorMessageFragment.setArguments(mSession);
            replaceFragment(R.id.message_fragment_container, visitorMessageFragment);
        }

    }

    @Override
    protected int titleBarLayout() {
        return R.layout.title_bar_visitor_message;
    }


    private void initTitleBar() {
        tvTitle.setText(mSession.getVisitor().getRealName());
        llBack.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    private void prepareData() {
        // The listener is registered here with true and removed in onDestroy with false. The pair
        // must stay balanced so the manager keeps no reference to a destroyed screen.
        AppProfile.getSessionManager().addUnreadCountChangeListener(mUnreadCountListener, true);
        refreshUnreadMsgNum(AppProfile.getSessionManager().getTotalUnreadCount());
    }

    @Override
    protected void onDestroy() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
        AppProfile.getSessionManager().addUnreadCountChangeListener(mUnreadCountListener, false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_title_bar_back_area:
                onBackPressed();
                break;
            case R.id.iv_title_bar_more:
                hideSoftKeyboard();
                // Passes the session as it arrived in the launching intent, not mSession.
                MoreActivity.start(this, (UnicornSession) getIntent().getSerializableExtra("session"));
                break;
            case R.id.iv_title_bar_cancel:
                hideSoftKeyboard();
                UnicornDialog.showOkCancelDialog(this, "是否结束服务？", true, new UnicornDialog.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        closeSessionDialog();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Zero hides the badge. Above 99 shows "99+", and 10 to 99 show the plain number. 1 to 9 are
     * padded with spaces, so 5 becomes " 5 ".
     */
    private void refreshUnreadMsgNum(int unreadCount) {
        tvUnreadSessionNum.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        if (unreadCount > 99) {
            tvUnreadSessionNum.setText("99+");
        } else if (unreadCount > 9) {
            tvUnreadSessionNum.setText(String.valueOf(unreadCount));
        } else {
            tvUnreadSessionNum.setText(" " + unreadCount + " ");
        }
    }

    private boolean validateSession(UnicornSession session) {
        return session != null && session.getVisitor() != null && session.getRecentContact() != null;
    }

    private void closeSessionDialog() {
        mProgress.showProgress(true);
        mProgress.setMessage("正在结束服务");
        mProgress.show();
        AppProfile.getSessionManager().closeSession(mSession, new RequestCallback<UnicornSession>() {
            @Override
            public void onSuccess(UnicornSession param) {
                // The callback can arrive after the screen is destroyed, so the dialog and finish
                // are touched only while the screen is alive.
                if (!isDestroyedCompatible()) {
                    mProgress.cancel();
                    finish();
                }
            }

            @Override
            public void onFailed(int code) {
                if (!isDestroyedCompatible()) {
                    mProgress.cancel();
                    // The dialog is reopened without the spinner to show the failure text, then
                    // dismissed after 1000 ms.
                    mProgress.showProgress(false);
                    mProgress.setMessage("结束服务失败");
                    mProgress.show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.cancel();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onException(Throwable exception) {
                // An exception is handled the same way as a failure code.
                if (!isDestroyedCompatible()) {
                    mProgress.cancel();
                    mProgress.showProgress(false);
                    mProgress.setMessage("结束服务失败");
                    mProgress.show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.cancel();
                        }
                    }, 1000);
                }
            }
        });
    }
}
