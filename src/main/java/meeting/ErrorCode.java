package meeting;

/**
 * Why a video call ended: the code goes to the server with a hang-up (and comes back as the type
 * of cmd 11089), the Chinese text is what the agent is shown.
 */
public enum ErrorCode {
    QUIT(1, "通话已取消"),
    REJECT(2, "已拒绝视频通话"),
    TIMEOUT(3, "对方无应答，通话已结束"),
    STAFF_HANGUP(4, "通话已结束"),
    NET_ERROR(5, "网络异常，通话已结束"),
    SAFE_ILLEGAL(6, "通话存在违规内容，已结束");

    private final int code;
    private final String chValue;

    ErrorCode(int code, String chValue) {
        this.code = code;
        this.chValue = chValue;
    }

    public int getCode() {
        return code;
    }

    public String getChValue() {
        return chValue;
    }

    /**
     * The reason with this code, or null for an unknown one.
     */
    public static ErrorCode getEnumByCode(int code) {
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
