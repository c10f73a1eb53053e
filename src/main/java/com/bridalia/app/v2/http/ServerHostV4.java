package com.bridalia.app.v2.http;

/**
 * @描述 v4服务接口地址
 */
public class ServerHostV4 {
	
	//首页地址
    public static final String BRIDALIA_INDEX = "https://www.learnhub.example";

    //v4分享的logo链接
    public static final String V4_SHARE_LOGO_URL = BRIDALIA_INDEX + "/uploads/ad/app_share.jpg";

    //错误截图的Url
    public static final String BAD_URL = BRIDALIA_INDEX + "/v4/bad/";

    //v4.0的请求基础地址
    public static final String BASE_V4 = BRIDALIA_INDEX + "/v4/";
    //提交反馈
    public static final String SUBMIT_FEEDBACK = BASE_V4 + "submitFeedback/";
    //上传问题和建议的图片
    public static final String UPLOAD_IMAGES = BASE_V4 + "uploadImages/";
    
    //注册服务
    public static final String REGISTER = BASE_V4 + "register/";
    //登录服务
    public static final String LOGIN = BASE_V4 + "login/";
    //退出登录
    public static final String LOGOUT = BASE_V4 + "logout/";
    //完善资料
    public static final String SUBMIT_USER_INFO = BASE_V4 + "submitUserInfo/";
    //找回密码
    public static final String FIND_PASSWORD = BASE_V4 + "findPassword/";
    //获取验证码
    public static final String SEND_VERIFY_CODE = BASE_V4 + "sendVerifyCode/";
    //更换头像
    public static final String UPDATE_AVATAR = BASE_V4 + "updateAvatar/";
    //更新推送token
    public static final String UPDATE_PUSH_TOKEN = BASE_V4 + "updatePushToken/";
    //收藏课程
    public static final String COLLECT_LESSON = BASE_V4 + "collectLesson/";
    //获取职业详情
    public static final String GET_CAREER_DETAIL = BASE_V4 + "getCareerDetail/";
    //获取一对一详情
    public static final String GET_ONE_V_ONE_DETAIL = BASE_V4 + "getOneVOneDetail/";
    //积攒信息完整度
    public static final String INFO_CHOICES = BASE_V4 + "infoChoices/";
    //获取所有已上架的职业列表
    public static final String GET_CLASS_LIST =  BASE_V4 + "getClassList/";
    //我的班级列表
    public static final String GET_MY_CLASS = BASE_V4 + "getMyClass/";
    //单课预判解锁
    public static final String UNLOCK_TASK = BASE_V4 + "unlockTask/";
    //预加载单课任务地图
    public static final String FETCH_TASK = BASE_V4 + "fetchTask/";
    //修改密码
    public static final String MODIFY_PASSWORD = BASE_V4 + "modifyPassword/";
    //删除收藏
    public static final String DEL_COLLECTION = BASE_V4 + "delCollection/";
    //我的收藏列表
    public static final String GET_MY_COLLECTION = BASE_V4 + "getMyCollection/";
    //我的专业列表
    public static final String GET_MAJOR_LIST = BASE_V4 + "getDirectionCourse/";
    //搜索
    public static final String SEARCH = BASE_V4 + "search/";
    //获取错误类型列表
    public static final String GET_FEEDBACK_CATEGORY = BASE_V4 + "getFeedbackCategory/";
    //搜索热词获取
    public static final String GET_HOT_SEARCH = BASE_V4 + "getHotSearch/";
    //精品推荐 （首页的精品推荐列表）
    public static final String GET_EXCELLENT_RECOM = BASE_V4 + "getExcellentRecom/";
    //大家都在学更多课程列表
    public static final String GET_MORE_COURSE = BASE_V4 + "getMoreCourseList/";
    //任务地图
    public static final String GET_TASK_MAP = BASE_V4 + "getTaskMap/";
    //任务项目详情
    public static final String GET_TASK_PROJECT_DETAIL = BASE_V4 + "getTaskProjectDetail/";
    //任务项目
    public static final String GET_TASK_PROJECT = BASE_V4 + "getTaskProject/";
    //获取已上架的方向列表
    public static final String GET_DIRECTION_LIST = BASE_V4 + "getDirectionList/";
    //专业可用时间段
    public static final String GET_AVAILABLE_DATE_LIST = BASE_V4 + "getAvailableDateList/";
    //预约时间段
    public static final String SUBMIT_ONE_V_ONE_MEETING = BASE_V4 + "submitOneVOneMeeting/";
    //专业会议列表
    public static final String GET_CLASS_MEETING_LIST = BASE_V4 + "getClassMeetingList/";

    //创建回复
    public static final String CREATE_QUESTION_SERVICE = BASE_V4 + "createQuestionService/";
    //回复专业问答 (专业答疑列表，暂时也用这个id)
    public static final String REPLY_PRIJECT_SERVICE = BASE_V4 + "replyProjectService/";
    //回复一对一问答 （一对一答疑列表，暂时也用这个id）
    public static final String REPLY_ONE_V_ONE_SERVICE = BASE_V4 + "replyOneVOneService/";
    //根据id获取问题的详情
    public static final String GET_ITEM_DETAIL = BASE_V4 + "getItemDetail/";
    //检测更新
    public static final String CHECK_UPDATE = BASE_V4 + "checkUpdate/";
    //获取支付信息
    public static final String GET_PAY_INFO = BASE_V4 + "getPaymentInfo/";
    //获取订单号
    public static final String GET_ORDER_INFO = BASE_V4 + "submitPayment/";
    //获取消息列表
    public static final String GET_MSG_LIST = BASE_V4 + "getMsgList/";
    //获取消息数量
    public static final String GET_MSG_COUNT = BASE_V4 + "getMsgCount/";
    //任务详情
    public static final String GET_TASK_INFO = BASE_V4 + "getTaskInfo/";
    //检测手机号是否已注册
    public static final String CHECK_MOBILE = BASE_V4 + "checkMobile/";
    //检测密码是否正确
    public static final String CHECK_PASSWORD = BASE_V4 + "checkPassword/";
    //绑定手机号
    public static final String BIND_MOBILE = BASE_V4 + "bindMobile/";
    //课程评论列表
    public static final String GET_LESSON_COMMENTS = BASE_V4 + "getLessonComments/";
    //课程评论提交
    public static final String SUBMIT_COMMENT = BASE_V4 + "submitComment/";
    //替换课程里的图片
    public static final String UPDATE_LESSON = BASE_V4 + "updateLesson/";
    //课程商城
    public static final String COURSE_STORE = BASE_V4 + "courseStore/";
    //课程列表
    public static final String GET_LESSON_LIST = BASE_V4 + "getLessonList/";
    //获取一对一会议列表
    public static final String GET_ONE_V_ONE_MEETING = BASE_V4 + "getOneVOneMeeting/";

    //直播列表
    public static final String GET_LIVE_LIST = BASE_V4 + "getClassMeetingList/";
    //直播记录
    public static final String GET_CLASS_MEETING_HISTORY = BASE_V4 + "getClassMeetingList/";
    //根据id检测直播是否可进入
    public static final String VERIFY_MEETING_AVAILABLE = BASE_V4 + "verifyMeetingAvailable/";

    //获取一对一服务列表
    public static final String GET_ONE_V_ONE_LIST = BASE_V4 + "getOneVOneList/";
    //获取服务详情（一对一详情）
    public static final String GET_SERVICE_DETAIL = BASE_V4 + "getServiceDetail/";
    //回复服务
    public static final String REPLY_SERVICE = BASE_V4 + "replyService/";
    //取消待确认一对一会议
    public static final String CANCEL_MEETING = BASE_V4 + "cancelMeeting/";
    //待评价的一对一服务
    public static final String EVALUATE_MEETING = BASE_V4 + "evaluateMeeting/";
    //根据id获取会议详情
    public static final String DEAIL_FOR_MEETING = BASE_V4 + "detailForMeeting/";


    //是否需要绑定手机第三方平台
    public static final String CHECK_USER = BASE_V4 + "thirdCheck/";
    //检测手机是否已绑定
    public static final String CHECK_PHONE = BASE_V4 + "checkPhone/";
    //单个提交测试结果
    public static final String SUBMIT_EXAM_ANSWER = BASE_V4 + "submitExamAnswer/";
    //上传会议图片
    public static final String UPLOAD_MEETING_IMAGE = BASE_V4 + "uploadMeetingImage/";
}
