/*
 * Shows a past session's messages in a fragment and lets the user open the other-info screen for
 * that session. The session arrives as a serializable extra under "session", is stored in the
 * inherited field and is handed to the fragment. When the other-info screen returns OK with
 * request code 8, its result intent is passed on unchanged as this activity's own result. A caller
 * that used startForResult therefore receives the edited session.
 */
package com.qiyukf.desk.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chat.fragment.MessageHistoryFragment;
import com.qiyukf.desk.model.UnicornSession;

/**
 * 历史消息界面
 */
public class MessageHistoryActivity extends MessageBaseActivity {

    public static void start(Context context, UnicornSession session) {
        Intent intent = new Intent();
        intent.putExtra("session", session);
        intent.setClass(context, MessageHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android requires the new task flag when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, UnicornSession session, int requestCode) {
        Intent intent = new Intent(activity, MessageHistoryActivity.class);
        intent.putExtra("session", session);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mSession = (UnicornSession) getIntent().getSerializableExtra("session");

        MessageHistoryFragment fragment = new MessageHistoryFragment();
        fragment.setArguments(mSession);
        replaceFragment(R.id.message_fragment_container, fragment);

        addTextIconOnTitleRight("其他信息").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherInfoActivity.startForResult(MessageHistoryActivity.this, mSession, 8);
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only results from the other-info screen are forwarded; other request codes are
            // ignored.
            if (requestCode == 8) {
                setResult(Activity.RESULT_OK, data);
            }
        }
    }

    @Override
    protected int titleBarLayout() {
        return R.layout.title_bar_history_message;
    }

}
