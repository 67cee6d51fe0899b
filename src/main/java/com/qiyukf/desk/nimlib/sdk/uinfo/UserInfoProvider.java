/*
 * Lookup contract for a user's account, name and avatar by account, plus a default icon resource
 * id and a team icon bitmap by team id.
 */
package com.qiyukf.desk.nimlib.sdk.uinfo;

import android.graphics.Bitmap;

public interface UserInfoProvider {
    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar(); // 头像
    }

    UserInfo getUserInfo(String account);

    int getDefaultIconResId();

    Bitmap getTeamIcon(String teamId);
}
