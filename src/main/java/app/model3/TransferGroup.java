/*
 * JSON and Serializable bean for one transfer group, sorted and indexed by the uppercase pinyin of
 * its name. getPinyin lazily fills the pinyin cache that compareTo and getFirstLetter read, and
 * setOnlineStatus is the only setter.
 */
package app.model3;

import android.text.TextUtils;

import app.json.JsonBean;
import app.json.JsonField;
import app.util.PinyinUtils;

import com.qiyukf.rpcinterface.rpcmodeinterface.IPinnedEntry;

import java.io.Serializable;

/**
 * 用户组
 */

public class TransferGroup implements JsonBean, Serializable, IPinnedEntry<TransferGroup> {

    /**
     * Returns -1 when only the other group has an empty pinyin, 0 when both do, and 1 when only
     * this group does, so blank names sort last.
     */
    @Override
    public int compareTo(TransferGroup staff) {
        if (TextUtils.isEmpty(staff.getPinyin())) {
            return getPinyin().isEmpty() ? 0 : -1;
        }
        if (getPinyin().isEmpty()) {
            return 1;
        }
        return getPinyin().compareTo(staff.getPinyin());
    }

    @Override
    public String getFirstLetter() {
        // "#" marks groups whose pinyin is empty; otherwise the first pinyin letter is the index
        // key.
        return getPinyin().isEmpty() ? "#" : getPinyin().substring(0, 1);
    }

    @Override
    public String getPinyin() {
        // Blank names reset the cache to "" on every call, so the isEmpty checks in compareTo see
        // an empty string.
        if (TextUtils.isEmpty(name)) {
            pinyin = "";
        }
        // Computed once from name and reused afterwards.
        if (pinyin == null) {
            pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        }
        return pinyin;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 组id
     */
    @JsonField("id")
    private long id;

    /**
     * 组名
     */
    @JsonField("name")
    private String name;

    /**
     * 状态
     */
    @JsonField("onlineStatus")
    private int onlineStatus;
    /**
     * 接待上限
     */
    @JsonField("maxServiceCnt")
    private int maxServiceCnt;

    /**
     * 当前接待数
     */
    @JsonField("serviceCnt")
    private int serviceCnt;

    private String pinyin;

    public long getId() {
        return id;
    }

    public int getMaxServiceCnt() {
        return maxServiceCnt;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getServiceCnt() {
        return serviceCnt;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

}
