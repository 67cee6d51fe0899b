package com.qiyukf.rpcinterface.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.qiyukf.rpccommonlib.converter.factory.CustomConverterFactory;
import com.qiyukf.rpcinterface.request.CallStatusChangeRequest;
import com.qiyukf.rpcinterface.response.CreateWorkSheetAssociatedUserResponse;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.SessionGroupBean;
import com.qiyukf.rpcinterface.response.SessionOnlineNewBean;
import com.qiyukf.rpcinterface.response.ThirdGroupInfo;
import com.qiyukf.rpcinterface.response.WecomGroupInfo;
import com.qiyukf.rpcinterface.response.WorkSheetOverviewDataResponse;
import com.qiyukf.rpcinterface.response.admin.RobotList;
import com.qiyukf.rpcinterface.response.admin.RobotListModel;
import com.qiyukf.rpcinterface.response.admin.RobotStastics;
import com.qiyukf.rpcinterface.response.callstaff.CallLoginResponse;
import com.qiyukf.rpcinterface.response.callstaff.CallLossItemEntry;
import com.qiyukf.rpcinterface.response.callstaff.CallOutRecordDetailResponse;
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskDetailItemEntry;
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskItemEntry;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordDetailResponse;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordItemEntry;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServerNoteTemplateListResponse;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServiceItem;
import com.qiyukf.rpcinterface.response.callstaff.CheckVerifyCodeResponse;
import com.qiyukf.rpcinterface.response.callstaff.ReservationCallTaskItemEntry;
import com.qiyukf.rpcinterface.response.knowledge.DocumentModel;
import com.qiyukf.rpcinterface.response.knowledge.KnowledgeDetailModel;
import com.qiyukf.rpcinterface.response.knowledge.QuestionModel;
import com.qiyukf.rpcinterface.response.knowledge.RobotSourceModel;
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeAndPermissionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameTokenResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordDetailResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.QueueSessionResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.RoleInfoEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.ServerNoteTemplateListResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionDetailResponse;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.response.worksheet.AssociatedUserItemEntry;
import com.qiyukf.rpcinterface.response.worksheet.FormClassificationResponse;
import com.qiyukf.rpcinterface.response.worksheet.RelatedUserItemEntry;
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItemPrereplyItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetMsgTemplate;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateDetailEntry;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateItem;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface for the customer-service backend. Each method only builds a Call; nothing
 * goes over the network until the caller runs execute() or enqueue(), and a Call can be run only
 * once, so a retry needs clone().
 */
public interface QiyukfApi {

    /**
     * 获取企业智策标识
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/chat/api/zhice/corpConfig")
    Call<QiyukfApiBase<JSONObject>> checkZhiCeEnable(@Query("token") String token);

    /**
     * 获取坐席登录页面接口
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/phone/baseInfo")
    Call<QiyukfApiBase<CallLoginResponse>> selectCallLoginDataApi(@Query("token") String token);

    /**
     * 查询外呼任务列表
     * @param all all
     * @param offset 第一条数据位置
     * @param limit 每页条数
     * @param sortBy 排序字段
     * @param order 排序方式
     * @param tabType tabType
     * @param startTime 最早时间戳
     * @param endTime 最晚时间戳
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/calltask/getcalllist")
    Call<QiyukfApiBase<List<CallOutTaskItemEntry>>> selectCallOutTaskListApi(@Query("all") int all,
                                                                             @Query("offset") int offset,
                                                                             @Query("limit") int limit,
                                                                             @Query("sortBy") String sortBy,
                                                                             @Query("order") String order,
                                                                             @Query("tabType") int tabType,
                                                                             @Query("startTime") long startTime,
                                                                             @Query("endTime") long endTime,
                                                                             @Query("token") String token);

    /**
     * 查询外呼任务详情列表
     * @param id 任务id
     * @param callResult 呼叫结果
     * @param offset 第一条数据位置
     * @param limit 每页条数
     * @param sortBy 排序字段
     * @param order 排序方式
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/calltask/getguestlist")
    Call<QiyukfApiBase<List<CallOutTaskDetailItemEntry>>> selectCallOutTaskDetailListApi(@Query("id") long id,
                                                                                         @Query("callResult") int callResult,
                                                                                         @Query("offset") int offset,
                                                                                         @Query("limit") int limit,
                                                                                         @Query("sortBy") String sortBy,
                                                                                         @Query("order") String order,
                                                                                         @Query("token") String token);

    /**
     * 外呼任务详情
     * @param taskDetailId 任务详情id
     * @param taskId 任务id
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("api/callcenter/calltask/guestdetail")
    Call<QiyukfApiBase<CallOutRecordDetailResponse>> getCallOutRecordDetailApi(@Query("taskDetailId") long taskDetailId,
                                                                               @Query("taskId") long taskId,
                                                                               @Query("token") String token);

    /**
     * 来电记录列表
     * @param sessionCreateTimeBegin 开始时间戳
     * @param sessionCreateTimeEnd 结束时间戳
     * @param kid kid
     * @param offset 第一条位置
     * @param limit 每页条数
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/history")
    Call<QiyukfApiBase<List<CallRecordItemEntry>>> selectCallRecordListApi(@Field("sessionCreateTimeBegin") long sessionCreateTimeBegin,
                                                                           @Field("sessionCreateTimeEnd") long sessionCreateTimeEnd,
                                                                           @Field("kid") Long kid,
                                                                           @Field("offset") int offset,
                                                                           @Field("limit") int limit,
                                                                           @Query("token") String token);

    /**
     * 查询呼损列表
     * @param sessionCreateTimeBegin 开始时间戳
     * @param sessionCreateTimeEnd 结束时间戳
     * @param order 排序方式
     * @param sortBy 排序字段
     * @param offset 第一条数据位置
     * @param limit 每页条数
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/session/failedCallList")
    Call<QiyukfApiBase<List<CallLossItemEntry>>> selectCallLossListApi(@Query("sessionCreateTimeBegin") long sessionCreateTimeBegin,
                                                                       @Query("sessionCreateTimeEnd") long sessionCreateTimeEnd,
                                                                       @Query("order") String order,
                                                                       @Query("sortBy") String sortBy,
                                                                       @Query("offset") int offset,
                                                                       @Query("limit") int limit,
                                                                       @Query("token") String token);

    /**
     * 查询坐席可用的did号码列表
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/did/staff/list")
    Call<QiyukfApiBase<List<String>>> selectCallDidNumberListApi(@Query("token") String token);

    /**
     * 提交弹屏信息
     * @param id 通话详情id
     * @param description 备注
     * @param category 分类id
     * @param resolved 是否已解决
     * @param customField 自定义字段
     * @param commit 是否提交表单
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/session/update")
    Call<QiyukfApiBase<Object>> updateCallRecordRemark(@Field("id") long id,
                                                       @Field("description") String description,
                                                       @Field("category") long category,
                                                       @Field("resolved") int resolved,
                                                       @Field("customField") String customField,
                                                       @Field("commit") int commit,
                                                       @Query("token") String token);

    /**
     * 提交弹屏信息
     * @param id 通话详情id
     * @param description 备注
     * @param categorys 分类
     * @param resolved 是否已解决
     * @param customField 自定义字段
     * @param commit 是否提交表单
     * @param templateId 模版id
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/session/update")
    Call<QiyukfApiBase<Object>> updateCallRecordRemark(@Field("id") long id,
                                                       @Field("description") String description,
                                                       @Field("categorys") String categorys,
                                                       @Field("resolved") int resolved,
                                                       @Field("customField") String customField,
                                                       @Field("commit") int commit,
                                                       @Field("templateId") int templateId,
                                                       @Query("token") String token);

    /**
     * 查询来电分类
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/category/list/get")
    Call<QiyukfApiBase<List<WorkSheetCategory>>> getCallRecordCategoryList(@Query("token") String token);

    /**
     * 获取弹屏详情接口
     * @param id 通话详情id
     * @param type type
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/session/detail")
    Call<QiyukfApiBase<CallRecordDetailResponse>> getCallRecordDetailApi(@Query("id") long id,
                                                                         @Query("type") int type,
                                                                         @Query("token") String token);

    /**
     * 查询弹屏信息
     * @param id 会话id
     * @param token token
     * @return --
     */
    @GET("chat/api/session/tab/customfield")
    Call<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> selectCallRecordCrmCustomFieldsApi(@Query("sessionId") long id,
                                                                                                @Query("token") String token);

    /**
     * 查询会话自定义字段
     * @param sessionId 会话id
     * @param token token
     * @return --
     */
    @GET("chat/api/session/tab/customfield")
    Call<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> selectCrmCustomFieldsApi(@Query("sessionId") long sessionId,
                                                                                      @Query("token") String token);

    /**
     * 查询服务记录自定义字段
     * @param sessionId 会话id
     * @param tempId 模版id
     * @param token token
     * @return --
     */
    @GET("api/callcenter/customfield/valueList")
    Call<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>> selectCallRecordServerNoteCustomFieldsApi(@Query("id") long sessionId,
                                                                                                             @Query("templateId") int tempId,
                                                                                                             @Query("token") String token);
    /**
     * 查询服务记录自定义字段（编辑）
     * @param sessionId 会话id
     * @param tempId 模版id
     * @param token token
     * @return --
     */
    @GET("api/callcenter/customfield/valueList")
    Call<QiyukfApiBase<List<WorkSheetFiledItem>>> selectCallRecordServerNoteCustomFieldsEditApi(@Query("id") long sessionId,
                                                                                                @Query("templateId") int tempId,
                                                                                                @Query("token") String token);

    /**
     * 查询服务记录模版列表
     * @param sessionId 会话id
     * @param token token
     */
    @GET("api/callcenter/customfield/template/group_list")
    Call<QiyukfApiBase<CallRecordServerNoteTemplateListResponse>> selectCallRecordServerNoteTemplateListApi(@Query("sessionId") long sessionId,
                                                                                                            @Query("token") String token);

    /**
     * 历史会话
     * @param userId 用户id
     * @param limit 每页条数
     * @param offset 第一条数据位置
     * @param sessionType 会话类型
     * @param limitTime 查询时间界限
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/session/user/serviceHistory")
    Call<QiyukfApiBase<List<CallRecordServiceItem>>> selectCallHistorySessionApi(@Query("id") long userId,
                                                                                 @Query("limit") int limit,
                                                                                 @Query("offset") int offset,
                                                                                 @Query("type") int sessionType,
                                                                                 @Query("limitTime") long limitTime,
                                                                                 @Query("token") String token);

    /**
     * 保存坐席接听状态
     * @param status 状态
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/deal/setStatus")
    Call<QiyukfApiBase<String>> callDoneSetStatusApi(@Field("status") int status, @Field("token") String token);

    /**
     * 坐席外绑电话
     * @param mobileNumber 手机号
     * @param smsVerifyCode 验证码
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/phoneNumber/v2/set")
    Call<QiyukfApiBase<String>> setStaffAnswerNumber(@Field("mobileNumber") String mobileNumber,
                                                     @Field("smsVerifyCode") String smsVerifyCode,
                                                     @Query("token") String token);

    /**
     * 切换坐席话务状态
     * @param status 状态
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @Deprecated
    @POST("/api/callcenter/setStatus")
    Call<String> switchCallStaffStatusApi(@Field("status") String status, @Field("token") String token);

    /**
     * 查询是否可发验证码
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/check/send/sms/verifycode")
    Call<QiyukfApiBase<CheckVerifyCodeResponse>> checkVerifyCode(@Query("token") String token);

    /**
     * 发送验证码
     * @param mobileNumber 设置坐席要绑定的手机号
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/send/sms/verifycode")
    Call<QiyukfApiBase<String>> postVerifyCode(@Field("mobileNumber") String mobileNumber, @Query("token") String token);

    /**
     * 外呼客户
     * @param phone 电话
     * @param did did号码
     * @param taskDetailId 外呼客户id
     * @param callbackId 预约任务id
     * @param token token
     * @param queryToken token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/callcenter/outcall")
    Call<QiyukfApiBase<String>> callOutUserApi(@Field("phone") String phone,
                                               @Field("did") String did,
                                               @Field("taskDetailId") Long taskDetailId,
                                               @Field("callbackId") Long callbackId,
                                               @Field("token") String token,
                                               @Query("token") String queryToken);

    /**
     * 设置云呼叫话务状态
     * @param request 切换状态model
     * @param token token
     * @return
     */
    @POST("/api/callcenter/phone/setStatus")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<String>> setCloudCallStatusApi(@Body CallStatusChangeRequest request,
                                                      @Query("token") String token);

    /**
     * 获取预约回呼任务列表
     * @param offset 第一条数据位置
     * @param limit 每页条数
     * @param startTime 查询开始时间
     * @param endTime 查询结束时间
     * @param statusList 状态列表，使用逗号分割传入
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/callcenter/callback/list")
    Call<QiyukfApiBase<List<ReservationCallTaskItemEntry>>> selectReservationCallTaskListApi(@Query("offset") int offset,
                                                                                             @Query("limit") int limit,
                                                                                             @Query("startTime") long startTime,
                                                                                             @Query("endTime") long endTime,
                                                                                             @Query("statusList") String statusList,
                                                                                             @Query("token") String token);

    /**
     * 挂断视频通话
     * @param appkey appkey
     * @param sessionId 会话id
     * @param type type
     * @param token token
     */
    @FormUrlEncoded
    @POST("/chat/api/video/call/staff/hangup")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> hungUpVideo(@Field("appkey") String appkey,
                                            @Field("sessionId") String sessionId,
                                            @Field("type") String type,
                                            @Query("token") String token);

    /**
     * 查看留言记录详情
     * @param id id
     * @param type type
     * @param token token
     */
    @GET("api/session/get")
    Call<QiyukfApiBase<LeaveMessageRecordDetailResponse>> selectLeaveMessageRecordDetailApi(@Query("id") long id,
                                                                                            @Query("type") int type,
                                                                                            @Query("token") String token);

    /**
     * 留言记录列表
     * @param token token
     * @return
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("chat/api/session/leave")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> selectLeaveMessageRecordApi(@Query("token") String token,
                                                                                       @Body RequestBody body);

    /**
     * 更改留言状态
     * @param id 留言Id
     * @param status 状态
     * @param token token
     * @return
     */
    @FormUrlEncoded
    @POST("chat/api/session/setLeaveStatus")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> changeLeaveMessageStatusApi(@Field("id") long id,
                                                          @Field("status") int status,
                                                          @Query("token") String token);

    /**
     * 获取在线会话列表
     * @param filterGroupId 所选分组ID
     * @param sessionStatus 会话状态
     * @param offset 第一条数据位置
     * @param limit 每页条数
     * @param token token
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/chat/api/session/online/new")
    Call<QiyukfApiBase<List<SessionOnlineNewBean>>> getSessionLineNew(@Query("filterGroupId") String filterGroupId,
                                                                   @Query("sessionStatus") int sessionStatus,
                                                                   @Query("offset") int offset,
                                                                   @Query("limit") int limit,
                                                                   @Query("token") String token);

    /**
     * 获取等待队列
     * @param token token
     * @param mode mode
     */
    @GET("chat/polling/api/queue/new")
    Call<QiyukfApiBase<List<QueueSessionResponse>>> getQueueSessionList(@Query("token") String token,
                                                                      @Query("mode") int mode);

    /**
     * 获取等待队列设置
     * @param token token
     * @param body 请求体
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("chat/api/setting/common/get")
    Call<QiyukfApiBase<JsonObject>> getQueueSessionSettings(@Query("token") String token,
                                                            @Body RequestBody body);

    /**
     * 获取iframe配置列表
     * @param id id
     * @param token token
     * @return
     */
    @GET("/api/kefu/iframe/getList")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<JsonObject>> getIFrameDataApi(@Query("id") int id,
                                                     @Query("token") String token);

    /**
     * 获取工单列表
     * @param limit 每页条数
     * @param offset 第一条数据位置
     * @param filterId 过滤器id
     * @param sortBy 排序方式
     * @param reqFromType 页面来源
     * @param version version
     * @param token token
     * @return --
     */
    @GET("/worksheet/api/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<JsonObject>> getWorkSheetItems(@Query("limit") int limit,
                                                   @Query("offset") int offset,
                                                   @Query("filterId") int filterId,
                                                   @Query("sortBy") String sortBy,
                                                   @Query("reqFromType") String reqFromType,
                                                   @Query("version") String version,
                                                   @Query("token") String token);
    /**
     * 获取工作台iframe首页
     * @param token token
     * @return
     */
    @GET("/api/eco/ws/iframe/home")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<String>> getEcoIframeHome(@Query("token") String token);

    /**
     * 获取工作台iframe列表
     * @param userId 客户id
     * @param sessionId 会话id
     * @param foreignId foreignId
     * @param token token
     * @return
     */
    @GET("/api/eco/ws/iframe/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<String>> getEcoIframeList(@Query("userId") long userId,
                                                 @Query("sessionId") Long sessionId,
                                                 @Query("foreignId") String foreignId,
                                                 @Query("token") String token);
    /**
     * 获取企业规则设置
     * @param token token
     * @return
     */
    @POST("api/corprule/setting")
    Call<QiyukfApiBase<FreeTimeAndPermissionEntry>> getFreeTimeAndPermission(@Query("token") String token);

    /**
     * 获取企业规则设置
     * @param token token
     * @return
     */
    @POST("api/corprule/setting")
    Call<QiyukfApiBase<JsonObject>> getFreeTimeAndPermissionReturnStr(@Query("token") String token);

    /**
     * 获取第三方平台成员列表
     * @param corpMappingId corpMappingId
     * @param token token
     * @return
     */
    @GET("/api/eco/third/platform/user/staff/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> getThirdGroupFormAssociatedUserApi(@Query("corpMappingId") long corpMappingId,
                                                                                          @Query("token") String token);

    /**
     * 获取群信息
     * @param chatGroupId chatGroupId
     * @param fromType fromType
     * @param token token
     * @return
     */
    @GET("/chat/api/group/info")
    Call<QiyukfApiBase<ThirdGroupInfo>> getThirdGroupInfo(@Query("chatGroupId") long chatGroupId,
                                                          @Query("fromtype") int fromType,
                                                          @Query("token") String token);

    /**
     * 获取第三方平台企业列表
     * @param token token
     * @return
     */
    @GET("/api/eco/third/platform/corp/flat/simple/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> getThirdPLatFormAssociatedUserApi(@Query("token") String token);

    /**
     * 获取第三方平台分组成员列表
     * @param groupId groupId
     * @param token token
     * @return
     */
    @GET("/api/eco/third/platform/user/group/staff/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> getThirdStaffFormAssociatedUserApi(@Query("groupId") long groupId,
                                                                                          @Query("token") String token);

    /**
     * 获取企业微信群信息
     * @param chatGroupId chatGroupId
     * @param token token
     * @return
     */
    @GET("/crm/api/group/info")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<WecomGroupInfo>> getWecomGroupInfo(@Query("chatGroupId") long chatGroupId,
                                                          @Query("token") String token);

    /**
     * 获取用户tag
     * @param userId 用户id
     * @param token token
     * @return
     */
    @GET("/api/tags/user/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<UserTagsBean>>> getCrmTags(@Query("userId") long userId, @Query("token") String token);

    /**
     * 获取会话分组
     * @param token token
     * @return
     */
    @GET("/chat/api/sessiongroup/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<SessionGroupBean>> getSessionGroupList(@Query("token") String token);

    /**
     * 获取iframe页面加载地址
     * @param id id
     * @param from from
     * @param account 用户账号
     * @param anyId anyId
     * @param foreignId foreignId
     * @param phone 手机号码
     * @param customer customer
     * @param token token
     * @return
     */
    @GET("/api/kefu/target/url/param")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<String>> getIFramePageLoadUrl(@Query("id") int id,
                                                     @Query("from") String from,
                                                     @Query("account") String account,
                                                     @Query("anyId") Long anyId,
                                                     @Query("foreignId") String foreignId,
                                                     @Query("phone") String phone,
                                                     @Query("customer") String customer,
                                                     @Query("token") String token);

    /**
     * 获取服务记录模版列表
     * @param sessionId 会话id
     * @param token token
     * @return
     */
    @GET("api/user/customfield/template/dropdown/query")
    Call<QiyukfApiBase<ServerNoteTemplateListResponse>> selectServerNoteTemplateListApi(@Query("sessionId") long sessionId,
                                                                                        @Query("token") String token);

    /**
     * 获取用户历史服务记录
     * @param userId 用户id
     * @param limit 每页条数
     * @param offset 第一条数据位置
     * @param sessionType 会话类型
     * @param token token
     * @return
     */
    @GET("api/session/chat/service/record")
    Call<QiyukfApiBase<List<UserWorkSheetItem>>> selectUserWorkSheetListApi(@Query("userId") long userId,
                                                                             @Query("limit") int limit,
                                                                             @Query("offset") int offset,
                                                                             @Query("sessionType") int sessionType,
                                                                             @Query("token") String token);

    /**
     * 获取会话详情
     * @param id 会话id
     * @param token token
     * @return
     */
    @GET("chat/api/session/get")
    Call<QiyukfApiBase<SessionDetailResponse>> selectSessionRecordDetailApi(@Query("id") long id,
                                                                          @Query("token") String token);

    /**
     * 获取历史会话列表
     * @param token token
     * @param body 请求体
     * @return
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("chat/api/session/history")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<SessionRecordItemEntry>>> selectSessionRecordListApi(@Query("token") String token,
                                                                                 @Body RequestBody body);

    /**
     * 获取用户历史会话
     * @param userId 用户id
     * @param limit 每页条数
     * @param offset 第一条数据位置
     * @param sessionType 会话类型
     * @param token token
     * @return
     */
    @GET("api/session/chat/service/record")
    Call<QiyukfApiBase<List<HistorySessionEntry>>> selectHistorySessionApi(@Query("userId") long userId,
                                                                          @Query("limit") int limit,
                                                                          @Query("offset") int offset,
                                                                          @Query("sessionType") int sessionType,
                                                                          @Query("token") String token);

    /**
     * 获取群成员资料
     * @param crmId crmId
     * @param token token
     * @param userId 用户id
     * @param sessionId 会话id
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/crm/api/detail")
    Call<QiyukfApiBase<CrmCustomfieldsResponse>> getWecomGroupMemberCrmDetail(@Query("crmId") String crmId,
                                                                            @Query("token") String token,
                                                                            @Query("userId") String userId,
                                                                            @Query("sessionId") long sessionId);
    /**
     * 获取群成员tag
     * @param crmId crmId
     * @param userId 用户id
     * @param token token
     * @return
     */
    @GET("/api/tags/user/list")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<UserTagsBean>>> getWecomGroupMemberCrmTags(@Query("crmId") String crmId, @Query("userId") String userId, @Query("token") String token);

    /**
     * 获取用户资料
     * @param crmId crmId
     * @param token token
     * @param userId 用户id
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/crm/api/detail")
    Call<QiyukfApiBase<CrmCustomfieldsResponse>> getCrmCustomfields(@Query("crmId") String crmId,
                                                                  @Query("token") String token,
                                                                  @Query("userId") long userId);
    /**
     * 获取用户资料
     * @param crmId crmId
     * @param token token
     * @param userId 用户id
     * @param sessionId 会话id
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/crm/api/detail")
    Call<QiyukfApiBase<CrmCustomfieldsResponse>> getSessionCrmDetail(@Query("crmId") String crmId,
                                                                   @Query("token") String token,
                                                                   @Query("userId") long userId,
                                                                   @Query("sessionId") long sessionId);
    /**
     * 发送消息
     * @param body 请求体
     * @param token token
     * @return
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/pigeon/send")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> sendMsgContent(@Body RequestBody body,
                                             @Query("token") String token);

    /**
     * 获取消息模版列表
     * @param limit 每页条数
     * @param offset 第一条数据位置
     * @param token token
     * @return --
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/pigeon/template")
    Call<QiyukfApiBase<WorkSheetMsgTemplate>> getWorkSheetMsgTemplateList(@Query("limit") int limit,
                                                                          @Query("offset") int offset,
                                                                          @Query("token") String token);

    /**
     * 精确搜索文档
     * @param params params
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/kms/point/search")
    Call<QiyukfApiBase<List<DocumentModel>>> searchKnowledgeDocumentAccurate(@QueryMap HashMap<String, Object> params);

    /**
     * 精确搜索问题
     * @param params params
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/knowledge/question/search")
    Call<QiyukfApiBase<List<QuestionModel>>> searchKnowledgeQuestionAccurate(@QueryMap HashMap<String, Object> params);

    /**
     * 搜索问题
     * @param params params
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/knowledge/question/search/new")
    Call<QiyukfApiBase<List<QuestionModel>>> searchKnowledgeQuestion(@QueryMap HashMap<String, Object> params);

    /**
     * 获取问题详情
     * @param id id
     * @param sessionPage sessionPage
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/knowledge/question/get")
    Call<QiyukfApiBase<KnowledgeDetailModel>> getKnowledgeQuestionDetail(@Query("id") long id,
                                                                         @Query("sessionPage") int sessionPage,
                                                                         @Query("token") String token);

    /**
     * 获取文档详情
     * @param id id
     * @param sessionPage sessionPage
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/kms/point/get")
    Call<QiyukfApiBase<KnowledgeDetailModel>> getKnowledgeDocumentDetail(@Query("id") long id,
                                                                         @Query("sessionPage") int sessionPage,
                                                                         @Query("token") String token);

    /**
     * 获取机器人知识来源
     * @param robotId robotId
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/source/list")
    Call<QiyukfApiBase<List<RobotSourceModel>>> getRobotSource(@Query("robotId") long robotId,
                                                               @Query("token") String token);

    /**
     * 获取机器人列表
     * @param sessionId sessionId
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/robot/new/selectList")
    Call<QiyukfApiBase<RobotList>> getRobotList(@Query("sessionId") long sessionId,
                                                @Query("startTime") long startTime,
                                                @Query("endTime") long endTime,
                                                @Query("token") String token);

    /**
     * 获取机器人列表
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/robot/new/selectList")
    Call<QiyukfApiBase<RobotListModel>> getRobotList(@Query("token") String token);

    /**
     * 获取机器人统计数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/statistics/robot/report/summary")
    Call<QiyukfApiBase<RobotStastics>> getAdminRobotData(@Query("startTime") long startTime,
                                                         @Query("endTime") long endTime,
                                                         @Query("token") String token);

    /**
     * 获取机器人统计数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param token token
     * @param robotId 机器人id
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/robot/api/statistics/robot/report/summary")
    Call<QiyukfApiBase<RobotStastics>> getAdminRobotData(@Query("startTime") long startTime,
                                                         @Query("endTime") long endTime,
                                                         @Query("token") String token,
                                                         @Query("robotId") long robotId);

    /**
     * 获取iframe token
     * @param id id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/product/token")
    Call<QiyukfApiBase<IFrameTokenResponse>> getIFrameTokenApi(@Query("id") int id,
                                                               @Query("token") String token);

    /**
     * 发送推荐消息
     * @param requestBody 请求体
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/chat/api/zhice/msg/send")
    Call<QiyukfApiBase<Boolean>> sendMsgRecommend(@Body RequestBody requestBody, @Query("token") String token);

    /**
     * 获取推荐消息
     * @param userId 用户id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/chat/api/zhice/recommend")
    Call<QiyukfApiBase<MessageRecommendResponse>> getMsgRecommend(@Query("userId") Long userId, @Query("token") String token);

    /**
     * 查询角色权限
     * @param moduleKeyList moduleKeyList
     * @param token token
     * @return
     */
    @GET("api/kefuSet/query/role/byKeys")
    Call<QiyukfApiBase<List<RoleInfoEntry>>> queryRoles(@Query("moduleKeyList") String moduleKeyList,
                                                        @Query("token") String token);

    /**
     * 获取分类列表
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/category/list/get")
    Call<QiyukfApiBase<List<WorkSheetCategory>>> getCategoryList(@Query("token") String token);

    /**
     * 查询分配条件字段
     * @param type assignType
     * @param accessToken token
     * @return
     */
    @GET("/api/customfield/assign/query")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<WorkSheetFiledItem>>> getCustomFieldAssign(@Query("assignType") int type,
                                                                       @Query("token") String accessToken);

    /**
     * 获取客服列表
     * @param limit limit
     * @param offset offset
     * @param token token
     * @return
     */
    @GET("/api/kefu/simpleList")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<List<RelatedUserItemEntry>>> selectRelatedUserApi(@Query("limit") int limit,
                                                                         @Query("offset") int offset,
                                                                         @Query("token") String token);

    /**
     * 查询关联用户
     * @param limit limit
     * @param offset offset
     * @param userName userName
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/crm/api/related/user")
    Call<QiyukfApiBase<List<AssociatedUserItemEntry>>> selectAssociatedUserApi(@Query("limit") int limit,
                                                                               @Query("offset") int offset,
                                                                               @Query("userName") String userName,
                                                                               @Query("token") String token);
    /**
     * 创建工单
     * @return
     */
    @FormUrlEncoded
    @POST("/worksheet/api/sheet/add")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> createWorkSheetApi(@Field("title") String title,
                                                   @Field("holderPlatformId") Long holderPlatformId,
                                                   @Field("handleGroup") Long handleGroup,
                                                   @Field("category") Long category,
                                                   @Field("handlePerson") Long handlePerson,
                                                   @Field("templateId") Long templateId,
                                                   @Field("content") String content,
                                                   @Field("priority") Integer priority,
                                                   @Field("realname")  String realname,
                                                   @Field("mobile")  String mobile,
                                                   @Field("email")  String email,
                                                   @Field("attachs") String attachs,
                                                   @Field("customField") String customField,
                                                   @Field("followerIds") Set<Long> followers,
                                                   @Field("userId") Long userId,
                                                   @Field("sessionId") Long sessionId,
                                                   @Field("crmId") String crmId,
                                                   @Query("token") String token);

    /**
     * 提交工单回复内容
     * @param id 工单Id
     * @param text text
     * @param wholeAttachs 附件
     * @param processInstanceExeId processInstanceExeId
     * @param token token
     * @return
     */
    @FormUrlEncoded
    @POST("/worksheet/api/sheet/reply")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> replyWorkSheetApi(@Field("id") long id,
                                               @Field("text") String text,
                                               @Field("attachs") String wholeAttachs,
                                               @Field("processInstanceExeId") Long processInstanceExeId,
                                               @Query("token") String token);

    /**
     * 搜索工单
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/worksheet/api/sheet/search/combination")
    Call<QiyukfApiBase<List<WorkSheetItem>>> searchWorkSheet(@Field("title") String title,
                                                             @Field("sheetId") Long sheetId,
                                                             @Field("originPerson") List<Long> originPerson,
                                                             @Field("groupId") long groupId,
                                                             @Field("targetPerson") long targetPerson,
                                                             @Field("actionStatus") List<Integer> actionStatus,
                                                             @Field("offset") int offset,
                                                             @Field("limit") int limit,
                                                             @Field("sortBy") String sortBy,
                                                             @Field("token") String token,
                                                             @Field("reqFromType") String reqFromType,
                                                             @Field("version") String version,
                                                             @Query("token") String queryToken);

    /**
     * 查询我创建的工单
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/worksheet/api/sheet/search")
    Call<QiyukfApiBase<JSONArray>> selectCreateWorkSheetList(@Field("originPerson") List<Long> originPerson,
                                                      @Field("offset") int offset,
                                                      @Field("limit") int limit,
                                                      @Field("sortBy") String sortBy,
                                                      @Field("token") String token,
                                                      @Query("reqFromType") String reqFromType,
                                                      @Query("version") String version,
                                                      @Query("token") String queryToken);

    /**
     * 查询工单模版列表
     * @param type type
     * @param sortBy 排序字段
     * @param order 排序方式
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/template/list")
    Call<QiyukfApiBase<List<WorkSheetTemplateItem>>> selectWorkSheetTemplateApi(@Query("type") int type,
                                                                                @Query("sortBy") String sortBy,
                                                                                @Query("order") String order,
                                                                                @Query("token") String token);

    /**
     * 查询工单模版详情
     * @param id 模版id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/template/detail")
    Call<QiyukfApiBase<WorkSheetTemplateDetailEntry>> selectWorkSheetTemplateDetailApi(@Query("id") long id,
                                                                                       @Query("token") String token);

    /**
     * 查询分类字段的分类列表
     * @param fieldId 字段id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/customfield/base/category/get")
    Call<QiyukfApiBase<List<WorkSheetCategory>>> selectWorkSheetCategoryFieldList(@Query("fieldId") int fieldId,
                                                                                  @Query("token") String token);

    /**
     * 搜索文档
     * @param params params
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/kms/point/search/new")
    Call<QiyukfApiBase<List<DocumentModel>>> searchKnowledgeDocument(@QueryMap HashMap<String, Object> params);

    /**
     * 获取机器人解决率统计数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("robot/api/statistics/robot/report/solveRatio")
    Call<QiyukfApiBase<RobotStastics>> getAdminRobotDataTwo(@Query("startTime") long startTime,
                                                         @Query("endTime") long endTime,
                                                         @Query("token") String token);
    /**
     * 获取机器人解决率统计数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param token token
     * @param robotId 机器人id
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("robot/api/statistics/robot/report/solveRatio")
    Call<QiyukfApiBase<RobotStastics>> getAdminRobotDataTwo(@Query("startTime") long startTime,
                                                            @Query("endTime") long endTime,
                                                            @Query("token") String token,
                                                            @Query("robotId") long robotId);

    /**
     * 获取工单过滤器列表
     * @param limit limit
     * @param offset offset
     * @param total total
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/filter/list")
    Call<QiyukfApiBase<List<WorkSheetFilterEntry>>> getWorkSheetFilterList(@Query("limit") int limit,
                                                                           @Query("offset") int offset,
                                                                           @Query("total") boolean total,
                                                                           @Query("token") String token);
    /**
     * 获取工单概览数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param sheetType sheetype
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/api/statistics/workOrder/headline")
    Call<QiyukfApiBase<WorkSheetOverviewDataResponse>> getWorkSheetOverviewData(@Query("startTime") long startTime,
                                                                                @Query("endTime") long endTime,
                                                                                @Query("sheetype") int sheetType,
                                                                                @Query("token") String token);

    /**
     * 获取工单表单列表
     * @param worksheetId 工单id
     * @param processInstanceExeId processInstanceExeId
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/sheet/getForm/list")
    Call<QiyukfApiBase<FormClassificationResponse>> getFormList(@Query("worksheetId") long worksheetId,
                                                                @Query("processInstanceExeId") long processInstanceExeId,
                                                                @Query("token") String token);
    /**
     * 工单挂起
     * @param body 请求体
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/worksheet/api/sheet/pending")
    Call<QiyukfApiBase<Object>> pendingWorkSheetApi(@Body RequestBody body,
                                                 @Query("token") String token);
    /**
     * 创建关联用户
     * @param body 请求体
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/crm/api/related/create")
    Call<QiyukfApiBase<CreateWorkSheetAssociatedUserResponse>> createWorkSheetAssociatedUserApi(@Body RequestBody body, @Query("token") String token);

    /**
     * 取消工单挂起
     * @param body 请求体
     * @param token token
     * @return
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/worksheet/api/sheet/cancel/pending")
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    Call<QiyukfApiBase<Object>> pendingCancelWorkSheetApi(@Body RequestBody body,
                                                       @Query("token") String token);

    /**
     * 编辑工单字段
     * @param worksheetId worksheetId
     * @param fieldsJson fieldsJson
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/worksheet/api/sheet/modify/fields")
    Call<QiyukfApiBase<Object>> updateWorkSheetCategoryContact(@Field("worksheetId") long worksheetId,
                                                            @Field("fieldsJson") String fieldsJson,
                                                            @Query("token") String token);

    /**
     * 获取工单常用回复列表
     * @param manage manage
     * @param onlyUse onlyUse
     * @param onlyCommon onlyCommon
     * @param title title
     * @param limit limit
     * @param offset offset
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/prereply/list")
    Call<QiyukfApiBase<List<WorkSheetItemPrereplyItem>>> getWorkSheetPrereply(@Query("manage") boolean manage,
                                                                              @Query("onlyUse") boolean onlyUse,
                                                                              @Query("onlyCommon") boolean onlyCommon,
                                                                              @Query("title") String title,
                                                                              @Query("limit") int limit,
                                                                              @Query("offset") int offset,
                                                                              @Query("token") String token);
    /**
     * 获取常用回复内容
     * @param sheetId sheetId
     * @param id id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @GET("/worksheet/api/prereply/get/content")
    Call<QiyukfApiBase<String>> getWorkSheetPrereplyContent(@Query("sheetId") Long sheetId,
                                                            @Query("id") Long id,
                                                            @Query("token") String token);

    /**
     * 查询服务记录自定义字段
     * @param sessionId 会话id
     * @param templateId 模版id
     * @param token token
     * @return
     */
    @GET("api/user/customfield/template")
    Call<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>> selectServerNoteCustomFieldsApi(@Query("sessionId") long sessionId,
                                                                                                   @Query("id") int templateId,
                                                                                                   @Query("token") String token);

    /**
     * 查询服务记录自定义字段（编辑）
     * @param sessionId 会话id
     * @param templateId 模版id
     * @param token token
     * @return
     */
    @GET("api/user/customfield/template")
    Call<QiyukfApiBase<List<WorkSheetFiledItem>>> selectServerNoteCustomFieldsEditApi(@Query("sessionId") long sessionId,
                                                                                      @Query("id") int templateId,
                                                                                      @Query("token") String token);

    /**
     * 提交服务记录
     * @param id 会话id
     * @param templateId 模版id
     * @param status status
     * @param description 备注
     * @param categorys 分类
     * @param customField 自定义字段
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("chat/api/session/update")
    Call<QiyukfApiBase<Object>> submitServerNoteCustomFieldsApi(@Field("id") long id,
                                                                @Field("templateId") int templateId,
                                                                @Field("status") int status,
                                                                @Field("description") String description,
                                                                @Field("categorys") Long categorys,
                                                                @Field("customField") String customField,
                                                                @Query("token") String token);

    /**
     * 更新用户信息
     * @param id 用户id
     * @param mobile 手机号
     * @param type type
     * @param realname 姓名
     * @param email 邮箱
     * @param remarks 备注
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/api/user/update")
    Call<QiyukfApiBase<Object>> updateUserInfo(@Field("id") long id,
                                               @Field("mobile") String mobile,
                                               @Field("type") int type,
                                               @Field("realname") String realname,
                                               @Field("email") String email,
                                               @Field("remarks") String remarks,
                                               @Query("token") String token);

    /**
     * 设置机器人欢迎语配置
     * @param requestBody 请求体
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/robot/api/setting/welcome/setCfg")
    Call<QiyukfApiBase<Object>> setConfigWelcome(@Body RequestBody requestBody,
                                              @Query("token") String token);
    /**
     * 更新工单关注人
     * @param id 工单id
     * @param followers 关注人
     * @param optype optype
     * @param token token
     * @param queryToken token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/worksheet/api/followers/update")
    Call<QiyukfApiBase<Object>> updateWorkSheetFollowerList(@Field("id") long id,
                                                                @Field("followers") Set<Long> followers,
                                                                @Field("optype") int optype,
                                                                @Field("token") String token,
                                                                @Query("token") String queryToken);

    /**
     * 修改会话分类
     * @param sessionId 会话id
     * @param category 分类id
     * @param token token
     * @return
     */
    @CustomConverterFactory.ProcessJsonAndDataEmptyObject
    @FormUrlEncoded
    @POST("/chat/api/session/category/modify")
    Call<QiyukfApiBase<Object>>  modifySessionCategory(@Field("sessionId") Long sessionId,
                                                    @Field("category") long category,
                                                    @Query("token") String token);

    /**
     * 退出登录
     * @param terminalType 终端类型
     * @param check check
     * @param token token
     * @return
     */
    @GET("api/kefu/logout")
    Call<String> logout(@Query("terminalType") String terminalType,
                        @Query("check") int check,
                        @Query("token") String token);
}
