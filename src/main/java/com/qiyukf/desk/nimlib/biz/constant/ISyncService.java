package com.qiyukf.desk.nimlib.biz.constant;

/**
 * 同步服务(5)：登录后按标签请求同步
 */
public interface ISyncService {
    enum SyncPropTag {
        UNREAD_MESSAGE(1),
        YSF_UNREAD_MSG(100);

        private final int value;

        SyncPropTag(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
