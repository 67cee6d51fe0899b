/*
 * Base screen for chat activities, holding the session that subclasses set and getSession returns.
 */
package com.qiyukf.desk.chat.activity;

import com.qiyukf.desk.ui.BaseActivity;

import app.model3.ChatSession;

public class MessageBaseActivity extends BaseActivity {

    protected ChatSession mSession;

    public ChatSession getSession() {
        return mSession;
    }

}
