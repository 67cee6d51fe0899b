/*
 * JSON and Serializable bean for one staff member, ordered and indexed by the uppercase pinyin of
 * its realname. getPinyin computes that key lazily and caches it in pinyin, and compareTo and
 * getFirstLetter both read through it, so a list of members sorts alphabetically with blank names
 * last.
 */
package app.model3;

import android.text.TextUtils;

import app.json.JsonBean;
import app.json.JsonField;
import app.util.PinyinUtils;

import com.qiyukf.rpcinterface.rpcmodeinterface.IPinnedEntry;

import java.io.Serializable;

/**
 * 用户
 */

public class StaffMember implements JsonBean, Serializable, IPinnedEntry<StaffMember> {

    /**
     * Members with an empty pinyin sort after all others, and two empty pinyins compare as equal.
     */
    @Override
    public int compareTo(StaffMember staff) {
        if (TextUtils.isEmpty(staff.getPinyin())) {
            return TextUtils.isEmpty(getPinyin()) ? 0 : -1;
        }
        if (TextUtils.isEmpty(getPinyin())) {
            return 1;
        }
        return getPinyin().compareTo(staff.getPinyin());
    }

    @Override
    public String getFirstLetter() {
        // First character of the pinyin key, or "#" when it is empty; a realname whose pinyin is
        // "LI" gives "L".
        return getPinyin().isEmpty() ? "#" : getPinyin().substring(0, 1);
    }

    @Override
    public String getPinyin() {
        // An empty or null realname resets the cache to "" on every call, which also keeps
        // toPinyin from being called with it.
        if (TextUtils.isEmpty(realname)) {
            pinyin = "";
        }
        // Computed once; later calls reuse the cached value.
        if (pinyin == null) {
            pinyin = PinyinUtils.toPinyin(realname).toUpperCase();
        }
        return pinyin;
    }

    @Override
    public String getName() {
        return realname;
    }

    /**
     * 用户id
     */
    @JsonField("id")
    private long id;

    /**
     * 用户昵称
     */
    @JsonField("nickname")
    private String nickname;

    /**
     * 用户显示名
     */
    @JsonField("realname")
    private String realname;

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
    /**
     * 登陆用户名
     */
    @JsonField("username")
    private String username;


    private String pinyin;

    public long getId() {
        return id;
    }

    public int getMaxServiceCnt() {
        return maxServiceCnt;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getRealname() {
        return realname;
    }

    public int getServiceCnt() {
        return serviceCnt;
    }

    public String getUsername() {
        return username;
    }

}
