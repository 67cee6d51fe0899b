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
    "platformCorp": false, "ecoHomeUrl": "",
    "corpSer": {"corpId": 1001, "id": 1, "ipccService": 1, "packagerType": 1, "robotPackager": 1,
      "robotService": 1, "workSheetService": 1},
    "corpService": {"corpId": 1001, "worksheetService": {"state": 1, "dateStart": 0, "dateEnd": 0},
      "onlineService": {"seats": 10, "seatsAssign": 3}, "messageService": {"state": 1},
      "robotService": {"infinite": true, "restFlow": 0}},
    "permissions": {"SESSION_MARK_MESSAGE_READ": "1", "START_OFFLINE_SESSION": "1", "CHAT_TRANSLATE": "1",
      "OCR_FUNCTION": "1", "VISITOR_TAGS": "1", "OUTCALL_TASK": "1", "BACKCALL": "1",
      "KNOWLEDGE_STATISTICS": "1", "USERCENTER_SRAFF_SIDE": "1"},
    "didNumbers": ["057100000001", "057100000002"],
    "callBaseInfo": {"appId": "standin-call", "appSecret": "standin-secret", "sdk": 1, "status": 1},
    "iframes": {"iframes": []},
    "productToken": {"appid": "standin-product", "token": "product-token", "secret": ""},
    "staff": [
      {"id": 2001, "username": "agent", "passwordPlain": "agent123", "realname": "坐席一", "nickname": "小一",
       "role": 0, "imid": "kefu_2001", "imtoken": "im-token-2001", "groupIds": [301], "maxSession": 10,
       "status": 1, "onlineStatus": "1", "email": "agent@corp.invalid", "mobile": "13800000001",
       "callEnable": true, "isformal": 0, "pinyin": "zuoxiyi",
       "authority": {"KEFU_CHAT": 1, "KEFU_CALL": 1, "KEFU_CALL_OUT": 1, "KEFU_LEAVE": 1, "KEFU_SETTING": 1,
         "SESSION": 1, "SESSION_INDIVIDUAL": 1, "WORKSHEET": 1, "WORKSHEET_CREATE": 1, "WORKSHEET_TRANSFER": 1,
         "WORKSHEET_FINISH": 1, "WORKSHEET_REOPEN": 1, "WORKSHEET_SEARCH": 1, "SMS_SEND": 1,
         "CHAT_KEFU_VIDEO": 1}},
      {"id": 2002, "username": "admin", "passwordPlain": "admin123", "realname": "管理员", "nickname": "管理员",
       "role": 2, "imid": "kefu_2002", "imtoken": "im-token-2002", "groupIds": [301, 302], "maxSession": 20,
       "status": 1, "onlineStatus": "1", "email": "admin@corp.invalid", "mobile": "13800000002",
       "callEnable": true, "isformal": 0, "pinyin": "guanliyuan",
       "authority": {"ADMIN_INDEX": 1, "ADMIN_INDEX_DATA_ALL": 1, "ADMIN_DASHBOARD": 1, "ADMIN_OSM": 1,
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
      {"id": 5001, "foreignId": "u-5001", "name": "张三", "mobile": "13900000001", "email": "zhangsan@mail.invalid"},
      {"id": 5002, "foreignId": "u-5002", "name": "李四", "mobile": "13900000002", "email": "lisi@mail.invalid"}
    ],
    "sessions": [
      {"id": 7001, "userId": 5001, "staffId": 2001, "status": 1, "startTime": 1700000000000, "category": 0,
       "description": "", "fromType": "app"},
      {"id": 7002, "userId": 5002, "staffId": 2001, "status": 3, "startTime": 1699990000000, "category": 0,
       "description": "已解决", "fromType": "web"}
    ],
    "messages": [
      {"id": 9001, "sessionId": 7001, "from": 0, "type": 1, "content": "你好，我想咨询一下订单", "time": 1700000001000},
      {"id": 9002, "sessionId": 7001, "from": 1, "type": 1, "content": "您好，请提供订单号", "time": 1700000002000},
      {"id": 9003, "sessionId": 7002, "from": 0, "type": 1, "content": "谢谢，问题解决了", "time": 1699990005000}
    ],
    "worksheets": [
      {"id": 8001, "title": "退货申请", "content": "客户申请退货", "status": 0, "priority": 5, "userId": 5001,
       "staffId": 2001, "groupId": 301, "createTime": 1700000100000, "templateId": 1},
      {"id": 8002, "title": "发票补开", "content": "需要补开发票", "status": 10, "priority": 3, "userId": 5002,
       "staffId": 2002, "groupId": 302, "createTime": 1699990100000, "templateId": 1}
    ],
    "quickReplyCategories": [
      {"id": 401, "name": "常用", "level": 1, "replyType": 0}
    ],
    "quickReplies": [
      {"id": 601, "categoryId": 401, "content": "您好，请问有什么可以帮您？", "keyword": "问候", "type": 0},
      {"id": 602, "categoryId": 401, "content": "感谢您的耐心等待", "keyword": "等待", "type": 0}
    ]
  }
}}
""";
}
