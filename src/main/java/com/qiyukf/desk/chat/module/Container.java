/*
 * Bundles the fragment, its activity, the chat session, its session type and the ModuleProxy
 * callback that chat modules share.
 */
package com.qiyukf.desk.chat.module;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

public class Container {

    public final Fragment fragment;
    public final Activity activity;
    public final UnicornSession session;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Fragment fragment, UnicornSession session, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.fragment = fragment;
        // The activity is read once, when the object is built, so the fragment must already be
        // attached or this field stays null.
        this.activity = fragment.getActivity();
        this.session = session;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }

    public String getAccount() {
        // Needs the session and its visitor to be non-null.
        return session.getVisitor().getNimId();
    }
}
