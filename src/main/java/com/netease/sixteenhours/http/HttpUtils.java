/*
 * Holds the fixed server addresses and request names the client uses. WEB_HOST is the endpoint
 * that AsyncHttpReq posts every request to. The AddressAction strings are the values
 * JsonJoint.httpReqDataJoint places in the "action" field, and that method also feeds the action
 * into the request signature. The upload URLs are built by appending a handler path and a type
 * query to WEB_IMAGE, so changing WEB_IMAGE moves every upload and image address with it. Nothing
 * here holds state; all members are constants.
 */
package com.netease.sixteenhours.http;

/**
 * Every field is a static final String or int set from literals or other constants, so each is a
 * compile-time constant that the compiler copies into the classes that read it; after changing a
 * value, rebuild every class that uses it, not only this one. AddressAction is an inner class, but
 * it holds only such constants, so they are reached as HttpUtils.AddressAction.NAME without any
 * instance. Some names share a value: FINISHORDER and FINISH_ORDER, GET_ALL_AREA and
 * GET_ALL_CANTON, UPLOAD and UPLOADING_PIC, UPLOAD_GROUP_CHAT and SEND_GROUP_CHAT_PICTURE; editing
 * one leaves its twin unchanged.
 */
public class HttpUtils {

    /** XMPP################################ */

    public static final String HOST = "service.app.example";

    /**
     * Holds the same string as HOST but is a separate constant, so an edit to HOST does not reach
     * code that uses the XMPP service name; change both where they must stay equal.
     */
    public static final String XMPP_SERVICE_NAME = "service.app.example";

    /**
     * 5222 is the standard XMPP client-to-server port. Among the HTTP constants below,
     * UPLOADING_FILE resolves to the same address as WEB_HOST. Unlike the other entries in the
     * picture section, DOWNLOAD_AUDIO_FILE is an action name sent in a request body, not a URL.
     */
    public static final int XMPP_PORT = 5222;

    /** HTTP################################## */

    /**web服务前缀*/
        public static final String WEB_HOST = "http://service.app.example:9527/AppInterface.ashx";

    /**web图片路径*/
    public static final String WEB_IMAGE = "http://service.app.example:9527";

    /** 聊天页中发送音频 */
    public static final String WEB_AUDIO = "http://service.app.example:9527/DialogueVoice/";

    /** 上传档案路径 */
    public final static String UPLOAD = HttpUtils.WEB_IMAGE
            + "/Handles/UploadImageHandler.ashx?type=Middleman";
    /** 上传群聊图片路径 */
    public final static String UPLOAD_GROUP_CHAT = HttpUtils.WEB_IMAGE
            + "/Handles/UploadImageHandler.ashx?type=DialogueImg";


    /** HTTP通信#################################### */
    public class AddressAction {
        /** 用户登录 1 */
        public static final String USER_LOGIN_ACTION = "UserLogin";
        /** 用户注册 2 */
        public static final String USER_REGISTER_ACTION = "UserRegister";
        /** 中间人注册 3 */
        public static final String REGIST_AGENT = "RegisterMiddleman";
        /** 获取注册验证码 4 */
        public static final String GET_REGISTER_CODE_ACTION = "GetRegisterCode";
        /** 检验注册验证 5 */
        public static final String CHECK_REGISTER_CODE_ACTION = "CheckRegisterCode";
        /** 用户找回密码 6 */
        public static final String FINDPASSWORD = "FindPassword";
        /** 用户上传手机GPS信息到服务器 7 */
        public static final String SET_USER_LOCATION = "SetUserLocation";
        /** 获取用户信息 8 */
        public static final String GET_USER_INFO = "GetUserInfo";
        /** 获取各区列表 9 */
        public static final String GET_ALL_AREA = "GetAllCanton";
        /** 获取各区物业 10 */
        public static final String GETAREAPROPERTY = "QueryBuildingsByDistrict";
        /** 获取物业信息 11 */
        public static final String GETPROPERTYRESULT = "QueryBuildingsByFuzzyName";
        /** 用户呼叫车辆 12 */
        public static final String CALL_CAR = "CalloutCar";
        /** 用户拨打中间人 13 */
        public static final String CALL_AGENT = "CalloutBroker";
        /** 根据条件查中间人 14 */
        public static final String CUSTOMERGETALLBROKERS = "CustomGetAllBrokers";
        /** 中间人全部来访 15 */
        public static final String BROKEK_GET_ALL_CUSTOMS = "BrokerGetAllCustoms";
        /** 司机上传位置 16 */
        public static final String UPLOAD_LOCATION = "UploadDriverLocation";
        /** 未被接单时取消订单 17 */
        public static final String ABOLISH_ORDER = "AbolishOrder";
        /** 司机接单 18 */
        public static final String ACCEPT_ORDER = "AcceptOrder";
        /** 中间人接单 19 */
        public static final String ACCEPT_BROKER_ORDER = "AcceptBrokerOrder";
        /** 完成订单 20 */
        public static final String FINISHORDER = "FinishOrder";
        /** 定时判断用户是否已被接单 21 */
        public static final String JUDGE_CALL_CAR_ACCEPTED = "JudgeCallAccepted";
        /** 呼叫车定时任务 22 */
        public static final String TIME_OUT_CALL = "CallCarTimeout";
        /** 获取当前有效呼叫记录 23 */
        public static final String CURRENT_CALLS = "GetAllEffectiveCall";
        /** 挂断订单 24 */
        public static final String HANGUP_ORDER = "CancelCall";
        /** 中间人当前有效呼叫 26 */
        public static final String AGENT_CURRNET_CALL = "GetAllEffectiveBrokerCall";
        /** 司机取消订单 27 */
        public static final String CANCEL_ORDER = "CancelOrder";
        /** 添加用户上传司机打分 28 */
        public static final String SERVICE_EVALUATE = "ServiceEvaluate";
        /** 添加用户上传中间人打分 29 */
        public static final String EVALUATEBROKER = "EvaluateBroker";
        /** 用户修改密码 30 */
        public static final String MODIFYPASSWORD = "ModifyPassword";
        /** 用户修改个人信息 31 */
        public static final String MODIFYPERSONALINFO = "ModifyPersonalInfo";
        /** 添加咨询 33 */
        public static final String ADDTRIPORDER = "AddTripOrder";
        /** 通过用户电话获取呼叫 34 */
        public static final String GET_USER_GROUP_BY_TELE_PHONE = "GetUserGroupsByTelePhone";
        /** 用户取消中间人呼叫 36 */
        public static final String CANCEL_CALL_BROKER = "CancelCallBroker";
        /** 中间人取消订单 38 */
        public static final String BROKER_REFUSE_ORDER = "BrokerRefuseOrder";
        /** 中间人确认看房订单 39 */
        public static final String TAKE_SEEBROKER_ORDER = "TakeSeeBrokerOrder";
        /** 完成订单 40 */
        public static final String FINISH_ORDER = "FinishOrder";
        /** 查询用户的所有处理来访的记录 46 */
        public static final String CUSTOM_DEAL_RECORD = "QueryDealBuildingRecords";
        /** 查询用户的异常订单订单 47 */
        public static final String CUSTOM_ABOLISH_ORDER = "CustomAbolishOrder";
        /** 添加推荐好友 48 */
        public static final String RECOMMEND_CUSTOM = "AddRecommend";
        /** 删除推荐好友 49 */
        public static final String DELETE_RECOMMEND_CUSTOM = "DelRecommend";
        /** 查询推荐的好友列表 50 */
        public static final String GET_RECOMMEND_CUSTOM = "GetRecommendList";
        /** 查询系统参数 51 */
        public static final String GET_CANSHU = "GetSysParams";
        /** 根据楼盘名查楼盘(模糊楼盘名) 52 */
        public static final String QUERY_DBILDINGS = "QueryBuildings";
        /** 给附近的司机发送短信 53 */
        public static final String SEND_MESSAGE_TO_NEAR_CAR = "SendSMSTransferUser";
        /** 获取推送消息 54 */
        public static final String GET_SERVER_MESSAGE_LIST = "GetPushMessage";
        /** 底部标签 55 */
        public static final String GET_QUERY_CONDITION = "GetQueryCondition";
        /** 通过四点坐标获取楼盘 56 */
        public static final String QUERY_BUILDINGS_BY_FOUR_POINT = "QueryBuildingsByCoordinate";
        /** 根据楼盘属性查楼盘 57 */
        public static final String QUERY_BUILDING_BY_LABEL = "QueryBuildingsByBuildingLabel";
        /** 获取中间人信息 58 */
        public static final String GET_CUSTOM_STATE = "GetMiddlemanInfo";
        /** 获取推送消息详情 59 */
        public static final String GET_DETAIL_SERVER_MESSAGE = "GetMessageDetails";
        /** 获取活动接口 60 */
        public static final String GET_ACTIVITY = "GetActivity";
        /** 邀请链接 61 */
        public static final String GET_SPREAD_URL = "GetSpreadUrl";
        /** 意见反馈 62 */
        public static final String SEND_OPINION = "Feedback";
        /** 版本更新 63 */
        public static final String CHECK_VERSION = "CheckVersion";
        /** 取消关系 65 */
        public static final String RELEASE_RELATION = "ReleaseRelation";
        /** 接客户 66 */
        public static final String PICK_UP_CUSTOM = "PickUpCustom";
        /** 获取省下的市开通的服务城市的楼盘 67 */
        public static final String GET_COOBUILDINGS_BY_CITY = "GetCooBuildingsByCity";
        /** 获取用户账单记录 87 */
        public static final String GET_ACCOUNT_RECORD = "QueryBillRecords";
        /** 查询用户账户 88 */
        public static final String GET_USER_ACCOUNT_INFO = "GetUserAccountInfo";
        /** 绑定银行卡 89 */
        public static final String BOUND_BANK_CARD = "BoundBankCard";
        /** 账户提现 90 */
        public static final String GET_MONEY = "AccountWithdraw";
        /** 查询附近服务司机 91 */
        public static final String GET_NEAR_CAR = "GetDriversClosestUser";

        /** 司机处理行程订单 92 */
        public static final String HANDLETRIPORDER = "HandleTripOrder";
        /** 获取所有的行程列表 93 */
        public static final String GETALLTRIPBYMAINORDERID = "GetAllTripByMainOrderID";
        /** 改变司机是否载满客的状态 94 */
        public static final String SETDRIVERFULLSTATUS = "SetDriverFullStatus";
        /** 补充用户昵称 95 */
        public static final String REMARK_USER_NAME = "RemarkUserName";
        /** 上传司机和中间人的头像 96 */
        public static final String UPLOAD_HEAD_PIC = "UploadHeadPic";
        /** 获取司机的评论 97 */
        public static final String GETDRIVERASSESSMENTLIST = "GetDriverAssessmentList";
        /** 获取所有的区域 98 */
        public static final String GET_ALL_CANTON = "GetAllCanton";
        /** 用户查看和中间人的对话记录 99 */
        public static final String GET_USER_VISIT_RECORD = "GetUserVisitRecord";
        /** 获取所有的群成员通过创建者的id 100 */
        public static final String GET_MEMBER_LIST = "GetAllMemberInfoByGroupID";


        /** -----------------图片相关-------------------- */
        /** 上传文件的接口地址 */
        public final static String UPLOADING_FILE = HttpUtils.WEB_IMAGE + "/AppInterface.ashx";

        /** 上传图片头部 */
        public final static String UPLOADING_PIC = HttpUtils.WEB_IMAGE + "/Handles/UploadImageHandler.ashx?type=Middleman";

        /** 发送群聊 图片 */
        public final static String SEND_GROUP_CHAT_PICTURE = HttpUtils.WEB_IMAGE + "/Handles/UploadImageHandler.ashx?type=DialogueImg";
        /** 下载聊天文件 */
        public static final String DOWNLOAD_AUDIO_FILE = "DownloadChatFile";

    }

}
