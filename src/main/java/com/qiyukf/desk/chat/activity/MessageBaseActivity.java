package com.qiyukf.desk.chat.activity;

import com.qiyukf.desk.activity.BaseActivity;
import com.qiyukf.desk.model.UnicornSession;

public class MessageBaseActivity extends BaseActivity {

    /**
     * Subclasses set this from their launch intent; getSession returns null until they do.
     */
    protected UnicornSession mSession;

    public UnicornSession getSession() {
        return mSession;
    }

}
