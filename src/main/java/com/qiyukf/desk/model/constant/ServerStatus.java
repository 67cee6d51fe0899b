/*
 * Integer status codes that responses can be compared against. Three low codes in the 1000s sit
 * under their own heading. The backend codes that follow are mostly in the 8000s, with two in the
 * 12000s. The interface only declares constants, so every name is a plain int.
 */
package com.qiyukf.desk.model.constant;

public interface ServerStatus {

    /*  云信错误码  */
    // 应用的AppKey不存在（AppId或AppSecret错）
    int AppKeyNotExist = 1001;
    // 设备ID不匹配
    int DeviceIdError = 1002;
    // 其它错误
    int OtherError = 1003;

    /*  后台服务错误码  */
    // 缓存服务错误
    int GLOBAL_CACHE_ERROR = 8004;
    // 调用接口所需凭证
    int GLOBAL_PAGE_TOKEN_ERROR = 8005;
    // 请求成功
    int GLOBAL_SUCCESSFUL = 200;
    /**
     * Same value as GLOBAL_SUCCESSFUL, so a check against either name matches a code of 200.
     */
    int DPU_SUCCESS = 200;
    // 请求参数错误
    int GLOBAL_PARAM_ERROR = 8002;
    // 服务器内部出错
    int GLOBAL_SERVER_ERROR = 8003;
    /**
     * Same value as GLOBAL_SERVER_ERROR, so both names match 8003.
     */
    int DPU_SERVER_ERROR = 8003;
    // 缓存不存在或已过期
    int GLOBAL_SESSION_ERROR = 8001;
    // 用户不存在
    int USER_NOT_EXIST = 8112;
    // 用户信息不存在
    int USER_INFO_NOT_EXISTS = 8115;
    // 用户已删除
    int USER_DELETE_ERROR = 8107;
    // 用户已被禁用
    int USER_STOP_USING = 8108;
    // 用户登陆失败
    int USER_LOGIN_FAILED = 8101;
    // 用户注册失败
    int USER_REGISTER_ACCOUNT_FAILED = 8104;
    // 注册的账号已存在
    int USER_REGISTER_ACCOUNT_EXISTS = 8105;
    // 注册的昵称已存在
    int USER_REGISTER_NICKNAME_EXISTS = 8106;
    // 登录的账号未注册
    int USER_LOGIN_ACCOUNT_NOT_REGISTER = 8110;
    // 登录的密码错误
    int USER_LOGIN_PWD_ERROR = 8111;
    // 变更密码旧密码错误
    int USER_PWD_MODIFY_OLD_PWD_ERROR = 8120;
    // 重置密码手机号在数据库不存在
    int USER_PWD_RESET_PHONE_NOT_EXISTS = 8125;
    // 用户没有权限
    int USER_HAS_NOT_RIGHT = 8150;
    // 请求的会话不存在
    int SESSION_IS_NOT_EXIST = 8200;
    // 分类相关错误
    int NEW_CATEGORY_IS_EXIST = 8311;
    /**
     * Together with NEW_CATEGORY_IS_EXIST, these form the consecutive category range 8311 to 8315,
     * all covered by the category comment above.
     */
    int CATEGORY_IS_NOT_EXIST = 8312;
    int CATEGORY_FORM_ERROR = 8313;
    int HAS_SAME_CATEGORY = 8314;
    int CATEGORY_PARENT_ERROR = 8315;
    // 用户名格式不匹配
    int USERNAME_FORM_ERROR = 8130;
    // 真实姓名格式错误
    int REALNAME_FORM_ERROR = 8131;
    // 昵称格式错误
    int NICKNAME_FORM_ERROR = 8132;
    // 手机号码格式错误
    int PHONENUMBER_FORM_ERROR = 8133;
    // 密码格式错误
    int PASSWORD_FORM_ERROR = 8134;
    // 账号角色格式错误
    int ROLE_FORM_ERROR = 8135;
    // 邮箱格式格式错误
    int EMAIL_FORM_ERROR = 8136;

    // 微信消息云信发送失败
    int WX_SERVER_ERROR = 8401;
    // 微信消息微信id不存在
    int WX_APPID_NOT_EXIST = 8402;

    // 并发错误，超过产品设置的最大值
    int CORP_SERVICE_LIMIT_SESSION = 12002;
    /**
     * Shares the concurrency-limit comment with CORP_SERVICE_LIMIT_SESSION. The two differ only in
     * value, 12001 versus 12002.
     */
    int CORP_SERVICE_LIMIT         = 12001;

}
