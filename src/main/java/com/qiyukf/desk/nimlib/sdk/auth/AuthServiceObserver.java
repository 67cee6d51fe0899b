package com.qiyukf.desk.nimlib.sdk.auth;

import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

import java.util.List;

/**
 * 在线状态、多端在线、登出的观察接口
 */
public interface AuthServiceObserver {

    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);

    void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register);

    void observeLogout(Observer<Integer> observer, boolean register);
}
