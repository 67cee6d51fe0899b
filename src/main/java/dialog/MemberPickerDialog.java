package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.rpcinterface.response.ThirdGroupInfo;

import java.util.List;

import callback.ResultCallback;

/**
 * Lets the agent pick a member of a group chat to @-mention; the picked member (or nothing, when
 * the dialog is cancelled) goes to the callback.
 */
public final class MemberPickerDialog {

    /** A picked member: the id the message mentions and the name typed after "@". */
    public static final class Member {
        public final long id;
        public final String name;

        Member(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static AlertDialog create(Context context, List<ThirdGroupInfo.MemberBean> members, ResultCallback<Member> callback) {
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(members.get(i));
        }
        return new AlertDialog.Builder(context)
                .setTitle("选择提醒的人")
                .setItems(names, (dialog, which) ->
                        callback.onEvent(new Member(members.get(which).getUserId(), names[which])))
                .setNegativeButton("取消", null)
                .create();
    }

    /** The member's name in the group, else the WeChat nickname, else the CRM name. */
    private static String nameOf(ThirdGroupInfo.MemberBean member) {
        if (!TextUtils.isEmpty(member.getUserGroupName())) {
            return member.getUserGroupName();
        }
        if (!TextUtils.isEmpty(member.getWxNickName())) {
            return member.getWxNickName();
        }
        return member.getCrmName() == null ? "" : member.getCrmName();
    }
}
