/*
 * Data of the HTTP API stand-in (see ApiStandIn): made-up records that the stand-in loads into
 * memory at start. Passwords are kept plain here; the stand-in checks the MD5 the app sends.
 */
package http;

final class ApiData {

    private ApiData() {
    }

    static final String JSON = """
{"corps": {
  "demo": {
    "id": 1001, "name": "示例企业", "appKey": "standin-app-key", "formal": false, "trialDays": 30,
    "platformCorp": true, "ecoHomeUrl": "",
    "corpSer": {"corpId": 1001, "id": 1, "ipccService": 1, "packagerType": 1, "robotPackager": 1,
      "robotService": 1, "workSheetService": 1},
    "corpService": {"corpId": 1001, "worksheetService": {"state": 1, "dateStart": 0, "dateEnd": 0},
      "onlineService": {"seats": 10, "seatsAssign": 3}, "messageService": {"state": 1},
      "shortMessageService": {"state": 1},
      "robotService": {"infinite": true, "restFlow": 0}},
    "permissions": {"SESSION_MARK_MESSAGE_READ": "1", "START_OFFLINE_SESSION": "1", "CHAT_TRANSLATE": "1",
      "OCR_FUNCTION": "1", "VISITOR_TAGS": "1", "OUTCALL_TASK": "1", "BACKCALL": "1",
      "KNOWLEDGE_STATISTICS": "1", "USERCENTER_SRAFF_SIDE": "0", "SESSION_FROM_QUEUE": "1"},
    "corpSetting": {"staff_read_switch": 0},
    "didNumbers": ["057100000001", "057100000002"],
    "callBaseInfo": {"appId": "standin-call", "appSecret": "standin-secret", "sdk": 1, "status": 1},
    "iframes": {"iframes": []},
    "statusSetting": {"isOpen": "1", "suspendOpen": 1, "statusExtSet": [{"index": 1, "name": "就餐"}, {"index": 2, "name": "会议"}],
      "suspendExtSet": [{"index": 1, "name": "培训"}, {"index": 2, "name": "整理"}]},
    "serviceNote": {"switchable": 0, "templates": [
      {"id": 41, "name": "咨询记录", "fields": [{"id": -1, "name": "处理状态", "type": 1, "required": 1},
        {"id": -2, "name": "咨询分类", "type": 0, "typename": "title"}, {"id": -3, "name": "备注", "type": 0},
        {"id": 411, "name": "订单号", "type": 0}]},
      {"id": 42, "name": "投诉记录", "fields": [{"id": -1, "name": "处理状态", "type": 1, "required": 1},
        {"id": 421, "name": "投诉对象", "type": 0, "required": 1}]}]},
    "productToken": {"appid": "standin-product", "token": "product-token", "secret": ""},
    "staff": [
      {"id": 2001, "username": "agent", "passwordPlain": "agent123", "realname": "坐席一", "nickname": "小一",
       "role": 0, "imid": "kefu_2001", "imtoken": "im-token-2001", "groupIds": [301], "maxSession": 10,
       "portrait": "http://nos.storage.example/nim/portrait-2001",
       "status": 1, "onlineStatus": "1", "email": "agent@corp.invalid", "mobile": "13800000001",
       "callEnable": true, "isformal": 0, "pinyin": "zuoxiyi", "ipccVoipAccount": "sip2001", "ipccVoipPwd": "sip-secret",
       "authority": {"KEFU_CHAT": 1, "KEFU_CALL": 1, "KEFU_CALL_OUT": 1, "KEFU_LEAVE": 1, "KEFU_SETTING": 1,
         "SESSION": 1, "SESSION_INDIVIDUAL": 1, "WORKSHEET": 1, "WORKSHEET_CREATE": 1, "WORKSHEET_TRANSFER": 1,
         "WORKSHEET_FINISH": 1, "WORKSHEET_REOPEN": 1, "WORKSHEET_SEARCH": 1, "SMS_SEND": 1,
         "CHAT_KEFU_VIDEO": 1, "WORKSHEET_THIRD_SYSTEM": 1, "ADMIN_CUSTOMER": 1}},
      {"id": 2002, "username": "admin", "passwordPlain": "admin123", "realname": "管理员", "nickname": "管理员",
       "role": 2, "imid": "kefu_2002", "imtoken": "im-token-2002", "groupIds": [301, 302], "maxSession": 20,
       "status": 1, "onlineStatus": "1", "email": "admin@corp.invalid", "mobile": "13800000002",
       "callEnable": true, "isformal": 0, "pinyin": "guanliyuan",
       "authority": {"ADMIN_INDEX": 1, "ADMIN_INDEX_DATA_ALL": 1, "ADMIN_DASHBOARD": 1, "ADMIN_OSM": 1, "ADMIN_CALL": 1,
         "ADMIN_REPORT": 1, "ADMIN_REPORT_ROBOT": 1, "ADMIN_REPORT_WORKSHEET": 1, "ADMIN_ROBOT": 1,
         "ADMIN_KEFU": 1, "ADMIN_SETTING": 1, "KEFU_CHAT": 1, "KEFU_CALL": 1, "KEFU_LEAVE_ALL": 1,
         "KEFU_MONITOR": 1, "SESSION": 1, "SESSION_ALL": 1, "WORKSHEET": 1, "WORKSHEET_CREATE": 1,
         "WORKSHEET_OPERATE_ALL": 1, "WORKSHEET_TRANSFER": 1, "WORKSHEET_FINISH": 1, "WORKSHEET_SEARCH": 1}}
    ],
    "groups": [
      {"id": 301, "name": "售前组", "pinyin": "shouqianzu", "staffCount": 2},
      {"id": 302, "name": "售后组", "pinyin": "shouhouzu", "staffCount": 1}
    ],
    "customers": [
      {"id": 5001, "foreignId": "u-5001", "name": "张三", "mobile": "13900000001", "email": "zhangsan@mail.invalid",
       "address": "浙江杭州", "location": "[中国, 浙江, 杭州, ]", "tagIds": [21, 22],
       "userAgent": "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15"},
      {"id": 5002, "foreignId": "u-5002", "name": "李四", "mobile": "13900000002", "email": "lisi@mail.invalid", "location": "[中国, 上海, 上海, ]",
       "userAgent": "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"},
      {"id": 5003, "foreignId": "u-5003", "name": "王五", "mobile": "13900000003", "email": "wangwu@mail.invalid",
       "userAgent": "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"},
      {"id": 5004, "foreignId": "u-5004", "name": "赵小红", "fromType": "24", "userAgent": "iOS 17.0 iPhone 15"}
    ],
    "sessions": [
      {"id": 7001, "userId": 5001, "staffId": 2001, "status": 1, "startTime": 1700000000000, "category": 0,
       "description": "", "fromType": "app", "userAgent": "Android 14 Pixel 8"},
      {"id": 7002, "userId": 5002, "staffId": 2001, "status": 3, "startTime": 1699990000000, "category": 12,
       "description": "已解决", "fromType": "web", "closeTime": 1699990600000, "closeType": 7,
       "referrerTitle": "订单详情", "referrerUrl": "https://shop.example.invalid/order/7002"},
      {"id": 7003, "userId": 5002, "staffId": 2001, "status": 4, "startTime": 1699995000000, "category": 0,
       "description": "", "fromType": "web"},
      {"id": 7004, "userId": 5003, "staffId": 0, "status": 0, "startTime": 1700000050000, "category": 0,
       "description": "", "fromType": "app", "userAgent": "iOS 17.0 iPhone 15"},
      {"id": 7005, "userId": 5001, "staffId": 0, "status": 0, "startTime": 1700000060000, "category": 0,
       "description": "", "fromType": "app", "videoRoomName": "room-7005", "userAgent": "Android 14 Pixel 8"}
    ],
    "messages": [
      {"id": 9001, "sessionId": 7001, "fromUser": 1, "type": "text", "content": "你好，我想咨询一下订单", "time": 1700000001000},
      {"id": 9002, "sessionId": 7001, "fromUser": 0, "type": "text", "content": "您好，请提供订单号", "time": 1700000002000},
      {"id": 9003, "sessionId": 7002, "fromUser": 1, "type": "text", "content": "谢谢，问题解决了", "time": 1699990005000},
      {"id": 9004, "sessionId": 7004, "fromUser": 1, "type": "text", "content": "在吗？", "time": 1700000051000},
      {"id": 9005, "sessionId": 7005, "fromUser": 1, "type": "text", "content": "可以视频看一下吗？", "time": 1700000061000}
    ],
    "leaves": [
      {"id": 7101, "userId": 5003, "staffId": 2001, "status": 0, "startTime": 1699998000000, "content": "请尽快回电",
       "fromType": "web", "category": 0, "customFields": [{"id": 1, "name": "联系电话", "value": "13900000003", "type": 0},
         {"id": 2, "name": "方便时间", "value": "工作日下午", "type": 0}]},
      {"id": 7102, "userId": 5003, "staffId": 2001, "status": 1, "startTime": 1699900000000, "content": "发票抬头开错了",
       "fromType": "web", "category": 12, "description": "已回电处理", "treatedName": "坐席一", "treatedTime": 1699903600000,
       "customFields": [{"id": 3, "name": "发票抬头", "value": "王五个人", "type": 0}]}
    ],
    "sessionCategories": [
      {"id": 11, "name": "售前咨询", "parent": 0, "path": "售前咨询"},
      {"id": 12, "name": "售后服务", "parent": 0, "path": "售后服务"},
      {"id": 13, "name": "退换货", "parent": 12, "path": "售后服务/退换货"}
    ],
    "tags": [{"id": 21, "name": "重要客户", "color": "#D34417"}, {"id": 22, "name": "老客户", "color": "#1976D2"}],
    "settings": {"CHAT_OCR_IMAGE_CONFIG": 1, "oldSetting_session_from_queue": 1, "CHAT_QUEUE_ADVANCE_ORDER": 0},
    "jingwei": {"user": {"showUnresponseTime": true}},
    "images": [],
    "languages": [
      {"id": 1, "name": "英语", "shortName": "EN", "type": "en", "status": 1, "inUse": 1, "isDefault": 0, "aigc": true},
      {"id": 2, "name": "日语", "shortName": "JA", "type": "ja", "status": 1, "inUse": 1, "isDefault": 0}
    ],
    "transferRemarkRequired": 0,
    "evaluationInvite": {"switch": 2, "multiTimes": 0},
    "subCorps": [
      {"corpId": 1101, "name": "杭州分公司", "code": "hz01", "online": true},
      {"corpId": 1102, "name": "宁波分公司", "code": "nb01", "online": false}
    ],
    "recommendations": [
      {"uid": "5001", "msgId": "r-1", "status": 0, "msgTime": 1700000003000, "msgCreateTime": 1700000003000,
       "msgContent": [{"msgType": 1, "content": "可以为您办理七天无理由退货。"}]}
    ],
    "xiaohongshuTab": {"materialQueryEnable": 1},
    "materials": [
      {"kind": "service", "id": "s-1", "title": "预约到店", "image": "https://shop.invalid/s/1.png"},
      {"kind": "page", "id": "m-1", "title": "新品介绍", "name": "新品介绍", "pageId": "p-1", "pageUrl": "https://shop.invalid/p/1",
       "createTime": 1699000000000, "cardType": 1}
    ],
    "knowledge": [
      {"id": 4101, "name": "如何申请退货", "answer": "在订单详情页点击申请退货即可。", "category": "售后", "categoryId": 1,
       "channelAnswer": [{"answer": "在 App 的订单页点击申请退货。", "ruleList": [{"ruleType": 0, "ruleDesc": "[{\\"terminalCode\\": 2}]"}]}]}
    ],
    "robotSources": [{"robotId": 1, "code": 1, "title": "网页"}, {"robotId": 1, "code": 2, "title": "App"}],
    "documents": [
      {"id": 4201, "name": "退换货政策", "content": "签收七天内可无理由退货。", "category": "政策", "categoryId": 2}
    ],
    "callRecords": [
      {"id": 10001, "callType": 1, "userId": 5001, "staffId": 2001, "mobile": "13900000001", "callNum": "057100000001",
       "answerType": "1", "sessionCreateTime": 1700000200000, "connectionBeginTime": 1700000205000,
       "connectionEndTime": 1700000300000, "sessionEndTime": 1700000300000, "description": "", "category": 0, "resolved": 0,
       "satisfactionValue": 100},
      {"id": 10002, "callType": 1, "userId": 5002, "staffId": 2001, "mobile": "13900000002", "callNum": "057100000001",
       "answerType": "0", "sessionCreateTime": 1700000400000, "sessionEndTime": 1700000420000, "description": "",
       "category": 0, "resolved": 0},
      {"id": 10003, "callType": 2, "userId": 5002, "staffId": 2001, "mobile": "13900000002", "callNum": "057100000001",
       "answerType": "1", "sessionCreateTime": 1699950000000, "connectionBeginTime": 1699950010000,
       "connectionEndTime": 1699950070000, "sessionEndTime": 1699950070000, "description": "", "category": 0, "resolved": 1,
       "satisfactionValue": 50},
      {"id": 10004, "callType": 2, "userId": 5003, "staffId": 2001, "mobile": "13900000003", "callNum": "057100000001",
       "answerType": "4", "sessionCreateTime": 1699950100000, "sessionEndTime": 1699950130000, "description": "",
       "category": 0, "resolved": 0}
    ],
    "callTasks": [
      {"id": 3001, "name": "满意度回访", "status": 1, "description": "上月客户回访", "createTime": 1699900000000,
       "startTime": 1699900000000, "endTime": 4099900000000, "seatIds": "2001", "staffCount": 1,
       "guests": [
         {"id": 3101, "guestName": "张三", "phoneNumber": "13900000001", "callCount": 0, "callResult": 0, "status": 0,
          "remarks": "", "staffName": "坐席一"}
       ]},
      {"id": 3002, "name": "新品推广", "status": 2, "description": "新品上市通知", "createTime": 1699900000000,
       "startTime": 1699900000000, "endTime": 4099900000000, "seatIds": "2001", "staffCount": 1,
       "guests": [
         {"id": 3102, "guestName": "李四", "phoneNumber": "13900000002", "callCount": 1, "callResult": 2, "status": 1, "sessionId": 10003,
          "remarks": "", "staffName": "坐席一"},
         {"id": 3103, "guestName": "王五", "phoneNumber": "13900000003", "callCount": 2, "callResult": 1, "status": 1, "sessionId": 10004,
          "remarks": "", "staffName": "坐席一"}
       ]},
      {"id": 3003, "name": "节日问候", "status": 3, "description": "", "createTime": 1699900000000,
       "startTime": 1699900000000, "endTime": 1700000000000, "seatIds": "2001", "staffCount": 1, "guests": []}
    ],
    "callbacks": [
      {"id": 3201, "name": "李四", "phone": "13900000002", "time": 1700000500000, "status": 1, "staffId": 2001}
    ],
    "callNoteTemplates": [
      {"id": 1, "name": "通用小记", "fields": [{"id": -3, "name": "解决状态", "type": 1}, {"id": -1, "name": "分类", "type": 0},
        {"id": -2, "name": "备注", "type": 0, "description": "2"}, {"id": 101, "name": "回访结果", "type": 0, "description": "0"}]}
    ],
    "worksheets": [
      {"id": 8001, "title": "退货申请", "content": "客户申请退货", "status": 0, "priority": 5, "userId": 5001,
       "staffId": 2001, "groupId": 301, "createTime": 1700000100000, "templateId": 1,
       "originStaff": 2002},
      {"id": 8002, "title": "发票补开", "content": "需要补开发票", "status": 10, "priority": 3, "userId": 5002,
       "staffId": 2002, "groupId": 302, "createTime": 1699990100000, "templateId": 1, "sessionId": 7002,
       "originStaff": 2001},
      {"id": 8003, "title": "报销审批", "content": "差旅报销待审批", "status": 10, "actionStatus": 10, "flowStatus": 1,
       "priority": 5, "userId": 5002, "staffId": 2001, "groupId": 301, "createTime": 1699980100000, "templateId": 1,
       "originStaff": 2002},
      {"id": 8004, "title": "设备报修", "content": "打印机卡纸", "status": 10, "actionStatus": 10, "priority": 8,
       "userId": 5003, "staffId": 2001, "groupId": 301, "createTime": 1699970100000, "templateId": 2,
       "originStaff": 2002}
    ],
    "settingCenter": [{"settingKey": "WS_FINISH_SEC_CONFIRM", "currentValue": "1"}],
    "worksheetFilters": [
      {"id": 1, "name": "待我处理", "rule": "mine"}, {"id": 2, "name": "待领取", "rule": "pool"},
      {"id": 3, "name": "我创建的", "rule": "created"}, {"id": 4, "name": "已完结", "rule": "done"},
      {"id": 5, "name": "全部工单", "rule": "all"}
    ],
    "worksheetTemplates": [
      {"id": 1, "name": "通用工单", "autoFlow": 0, "status": 1, "fields": [],
       "classification": [{"id": 1, "name": "基本信息", "fields": [
         {"id": 1, "name": "标题", "type": 0, "typename": "title", "isDefault": 1, "required": 1, "staffVisible": 1, "value": ""},
         {"id": 2, "name": "描述", "type": 0, "typename": "content", "isDefault": 1, "required": 0, "staffVisible": 1, "value": ""},
         {"id": 3, "name": "关联客户", "type": 0, "typename": "customer", "isDefault": 1, "required": 0, "staffVisible": 1, "value": ""},
         {"id": 6, "name": "问题类型", "type": 1, "required": 0, "staffVisible": 1, "description": "[{\\"text\\": \\"退换货\\"}, {\\"text\\": \\"发票\\"}]"},
         {"id": 8, "name": "凭证", "type": 7, "required": 0, "staffVisible": 1, "value": ""}]}]},
      {"id": 2, "name": "设备报修流程", "autoFlow": 1, "status": 1, "fields": [],
       "classification": [{"id": 2, "name": "基本信息", "fields": [
         {"id": 4, "name": "标题", "type": 0, "typename": "title", "isDefault": 1, "required": 1, "staffVisible": 1, "value": ""},
         {"id": 5, "name": "描述", "type": 0, "typename": "content", "isDefault": 1, "required": 0, "staffVisible": 1, "value": ""}]}],
       "reassign": {"reassignType": 1, "reassignRange": []},
       "nodes": [
         {"code": "accept", "name": "受理", "buttons": [
           {"buttonType": 4, "name": "加签", "targetType": 1, "isShow": 1, "rank": 1},
           {"buttonType": 6, "name": "改派", "isShow": 1, "rank": 2},
           {"buttonType": 100, "buttonId": 9001, "name": "提交复核", "isShow": 1, "rank": 3, "next": "review"},
           {"buttonType": 102, "buttonId": 9002, "name": "备件申请", "isShow": 1, "rank": 4, "iframeId": 31}]},
         {"code": "review", "name": "复核", "flowStatus": 2, "buttons": [
           {"buttonType": 1, "name": "驳回", "isShow": 1, "rank": 1},
           {"buttonType": 2, "name": "批准", "isShow": 1, "rank": 2},
           {"buttonType": 3, "name": "完结", "isShow": 1, "rank": 3}]}]}
    ],
    "worksheetIframes": [{"id": 31, "name": "备件申请", "url": "https://shop.invalid/parts/apply"}],
    "worksheetCategories": [
      {"id": 51, "name": "物流", "parent": 0, "path": "物流"},
      {"id": 52, "name": "发票", "parent": 0, "path": "发票"}
    ],
    "customerFields": [
      {"id": 1, "fieldId": 1, "name": "姓名", "system": 1, "type": 0, "show": 15, "required": 1, "value": ""},
      {"id": 2, "fieldId": 2, "name": "手机", "system": 1, "type": 0, "show": 15, "required": 0, "value": ""},
      {"id": 3, "fieldId": 3, "name": "等级", "system": 1, "type": 1, "show": 15, "required": 0, "value": ""}
    ],
    "worksheetPrereplies": [
      {"id": 71, "title": "已受理", "content": "您好，您的工单已受理，我们会尽快处理。"}
    ],
    "worksheetEvaluation": {"model": 2, "evaluationWay": 1, "list": [
      {"model": 2, "resolvedEnabled": 1, "resolvedRequired": 0, "messageInvite": "请为本次服务评价",
       "settings": [{"value": 100, "name": "满意", "tagList": [], "commentRequired": 0, "tagRequired": 0},
                    {"value": 1, "name": "不满意", "tagList": ["处理慢"], "commentRequired": 0, "tagRequired": 0}]}]},
    "smsTemplates": [
      {"id": 81, "name": "工单受理通知", "content": "您的工单已受理，请耐心等待。"}
    ],
    "quickReplyCategories": [
      {"id": 401, "name": "常用", "level": 1, "replyType": 2}
    ],
    "quickReplies": [
      {"id": 601, "categoryId": 401, "content": "您好，请问有什么可以帮您？", "keyword": "问候", "type": 2, "collected": true},
      {"id": 602, "categoryId": 401, "content": "感谢您的耐心等待", "keyword": "等待", "type": 2}
    ]
  }
}}
""";
}
