/*
 * Lists message channels, each with an integer code, and turns a code back into its constant
 * through typeOfValue.
 */
package app.model2;

public enum ChannelType {
    NIM(1),
    WEIXIN(2),
    MINIAPP(5),
    WEIBO(6),
    ENTERPRISEEXIN(8),
    DOUYIN(9),            //抖音
    BAIDU(10),            //百度
    WXKF(11),             //微信客服
    FACEBOOK(12),
    WX_WORK(13),          //微信企业号
    TWITTER(14),          //tewitter
    LINE(15),             //line
    XIAOHONGSHU(24),      //小红书
    WX_WORK_INNER(30),    //企业微信内部
    ;

    private int value;

    private ChannelType(int value) {
        this.value = value;
    }

    /**
     * The codes skip numbers, so code and ordinal differ: XIAOHONGSHU has ordinal 12 but code 24.
     * Codes without a constant, such as 3 or 7, map to NIM.
     */
    public static ChannelType typeOfValue(int value) {
        switch (value) {
            case 1:
                return NIM;
            case 2:
                return WEIXIN;
            case 5:
                return MINIAPP;
            case 6:
                return WEIBO;
            case 8:
                return ENTERPRISEEXIN;
            case 9:
                return DOUYIN;
            case 10:
                return BAIDU;
            case 11:
                return WXKF;
            case 12:
                return FACEBOOK;
            case 13:
                return WX_WORK;
            case 14:
                return TWITTER;
            case 15:
                return LINE;
            case 24:
                return XIAOHONGSHU;
            case 30:
                return WX_WORK_INNER;
            default:
                return NIM;
        }
    }

    /**
     * Returns the code given in the constant's declaration, not its ordinal.
     */
    public int getValue() {
        return value;
    }
}
