package com.bridalia.app.v2.http;

/**
 * @描述 v3服务接口地址
 */
public class ServerHostV3 {
	
	// v3接口地址
	public static final String BASE_V3 = "https://api.learnhub.example/v3/";
	// 网站地址
	public static final String POST_URL = "http://www.learnhub.example/";
	
	// 登录接口
	public static final String LOGIN = BASE_V3 + "login/";
	// 发送手机的验证码
	public static final String REGISTER_PHONE = BASE_V3 + "regPhone/";
	// 发送邮箱验证链接
	public static final String REGISTER_EMAIL = BASE_V3 + "regEmail/";
	// 忘记密码（手机）
	public static final String PASSWORD_FORGET = BASE_V3 + "forgetPwd/";
	// 重置密码（手机）
	public static final String PASSWORD_RESET = BASE_V3 + "resetPwd/";
	// 发送意见反馈
	public static final String FEEDBACK = BASE_V3 + "feedback/";
	// 创建订单
	public static final String CREATE_ORDER = BASE_V3 + "createOrder/";
	// 验证优惠代码
	public static final String VALIDATE_DISCOUNT_CODE = BASE_V3 + "validateDiscountCode/";
	// 获取绑定手机号的验证码
	public static final String GET_ADD_PHONENUM = BASE_V3 + "addPhone/";
	// 获取新手机号的验证码
	public static final String GET_ALTER_PHONENUM = BASE_V3 + "updatePhone/";
	// 获取绑定新邮箱的验证
	public static final String GET_ALTER_EMIAL = BASE_V3 + "updateEmail/";
	// 更新推送token
	public static final String UPDATE_PUSH_TOKEN = BASE_V3 + "updatePushToken/";
	// 检测更新接口
	public static final String CHECKUPDATE = BASE_V3 + "checkUpdate/";
	// 上传用户头像
	public static final String UPDATE_USER_AVATAR = BASE_V3 + "updateAvatar/";
	// 更新用户信息
	public static final String UPDATE_USER_INFO = BASE_V3 + "updateUserInfo/";
	// 修改用户密码
	public static final String MODIFY_PASSWORD = BASE_V3 + "modifyPwd/";
	// 获取章节测试题目
	public static final String GET_TEST_CHAPTER_LIST = BASE_V3 + "getTestChapterList/";
	// 获取总测试题目
	public static final String GET_TOTAL_TEST = BASE_V3 + "getTotalTest/";
	// 获取总测试结果
	public static final String GET_TEST_RESULT = BASE_V3 + "getTestResult/";
	// 发送章节回答结果
	public static final String SEND_TEST_RESULT = BASE_V3 + "sendTestResult/";
	// 发送总回答结果
	public static final String SEND_TOTAL_TEST_RESULT = BASE_V3 + "sendTotalTestResult/";
	// 获取教学班详情
	public static final String GET_CLASS_DETAIL = BASE_V3 + "getClassDetail/";
	// 获取消息列表
	public static final String GET_MY_MESSAGE = BASE_V3 + "getMyMessage/";
	// 获取作业列表
	public static final String GET_MY_HOMEWORK_LIST = BASE_V3 + "getMyHomeworkList/";
	// 获取课程课节信息
	public static final String GET_MY_COURSE_VIDEO_LIST = BASE_V3 + "getMyCourseVideoList/";
	// 获取课程进度
	public static final String GET_COURSE_PROGRESS = BASE_V3 + "getCourseProgress/";
	// 获取我的课程详细信息
	public static final String GET_MY_COURSE_DETAIL = BASE_V3 + "getMyCourseDetail/";
	// 获取我的课程focus
	public static final String GET_MY_COURSE_STAGE = BASE_V3 + "getMyCourseStage/";
	// 获取我的课程id列表
	public static final String GET_MY_COURSE = BASE_V3 + "getMyCourse/";
	// 获取教学班列表
	public static final String GET_MY_CLASS = BASE_V3 + "getMyClass/";
	// 获取我的提问列表
	public static final String GET_QUESTION_LIST = BASE_V3 + "getQuestionList/";
	// 获取我的收藏列表
	public static final String GET_MY_COLLECTION = BASE_V3 + "getMyCollection/";
	// 添加收藏
	public static final String ADD_COLLECTION = BASE_V3 + "addCollection/";
	// 删除收藏
	public static final String DEL_COLLECTION = BASE_V3 + "delCollection/";
	// 获取搜索关键词
	public static final String GET_HOT_SEARCH = BASE_V3 + "getHotSearch/";
	// 获取导师列表
	public static final String GET_TEACHER_LIST = BASE_V3 + "getTeacherList/";
	// 获取导师详情
	public static final String GET_TEACHER_DETAIL = BASE_V3 + "getTeacherDetail/";
	// 获取学员详情
	public static final String GET_STUDENT_DETAIL = BASE_V3 + "getStudentDetail/";
	// 获取导师的课程列表，集合了（特定分类下的课程，导师详情，我的学员详情，课程浏览）
	public static final String GET_TEACHER_COURSE = BASE_V3 + "getTeacherCourse/";
	// 应聘导师
	public static final String SUBMIT_CONSULT_INFO = BASE_V3 + "submitConsultInfo/";
	// 获取职业详情
	public static final String GET_CAREER_DETAIL = BASE_V3 + "getCareerDetail/";
	// 获取学习路径列表
	public static final String GET_CAREER_PRICE = BASE_V3 + "getCareerPrice/";
	// 获取学习路径对应的课程
	public static final String GET_CAREER_COURSE = BASE_V3 + "getCareerCourse/";
	// 课程浏览
	public static final String GET_EXCELLENT_COURSE = BASE_V3 + "getExcellentCourse/";
	// 课程上传信息（项目，章节等）
	public static final String GET_PROJECT_INFO = BASE_V3 + "getProjectInfo/";
	// 课程课节的评论列表
	public static final String GET_COMMENT_LIST = BASE_V3 + "getCommentList/";
	// 发送课程课节评论
	public static final String SEND_COMMENT = BASE_V3 + "sendComment/";
	// 获取课程播放信息
	public static final String GET_COURSE_PLAY_INFO = BASE_V3 + "getCoursePlayInfo/";
	// 获取课程播放进度
	public static final String GET_COURSE_PLAY_PROGRESS = BASE_V3 + "getCoursePlayProgress/";
	// 设置课程播放暂停
	public static final String SET_PAUSE = BASE_V3 + "setPause/";
	// 设置课程播放进度
	public static final String SET_COURSE_PLAY_PROGRESS = BASE_V3 + "setCoursePlayProgress/";
	// 获取RTInfo
	public static final String GET_RT_INFO = BASE_V3 + "getRTInfo/";
	// 获取文章列表
	public static final String GET_ART_LIST = BASE_V3 + "getArticleList/";
	// 获取问答列表
	public static final String GET_ASK_LIST = BASE_V3 + "getAskList/";
	// 获取活动列表
	public static final String GET_ACT_LIST = BASE_V3 + "getActivityList/";
	// 搜索接口
	public static final String SEARCH = BASE_V3 + "search/";
	// 个人动态
	public static final String GET_DYNAMIC = BASE_V3 + "getDynamic/";
	// 关注状态
	public static final String FOLLOW_STATE = BASE_V3 + "followState/";
	// 圈子列表
	public static final String GET_SCOPE_LIST = BASE_V3 + "getScopeList/";
	// 精品推荐列表
	public static final String GET_EXCELLENT_RECOM = BASE_V3 + "getExcellentRecom/";
	// 圈子推荐列表
	public static final String GET_CIRCLE_RECOM = BASE_V3 + "getCircleRecom/";
	// 圈子广场列表
	public static final String GET_CIRCLE_SQUARE = BASE_V3 + "getCircleSquare/";
	// 获取用户生涯列表
	public static final String GET_MY_CAREER = BASE_V3 + "getMyCareer/";
	// 用户个人页详情
	public static final String GET_USER_CENTER_DETAIL = BASE_V3 + "getUserCenterDetail/";
	// 选中用户生涯，获取课程
	public static final String GET_ALL_SIGN_LIST = BASE_V3 + "getAllSignList/";
	// 发表文章
	public static final String PUBLISH_ARTICLE = BASE_V3 + "publishArticle/";
	// 发表问答
	public static final String PUBLISH_ASK = BASE_V3 + "publishAsk/";
	// 报名关注
	public static final String SIGN_UP_ACTIVITY = BASE_V3 + "signUpActivity/";
	// 获取用户对其他用户的关注关系
	public static final String GET_RELATIONSHIP_INFO = BASE_V3 + "getRelationshipInfo/";
	// 发布活动
	public static final String GET_MY_ACTIVITY = BASE_V3 + "getMyActivity/";
	// 发表的文章
	public static final String GET_MY_ARTICLE = BASE_V3 + "getMyArticle/";
	// 发表的问答
	public static final String GET_MY_ASK = BASE_V3 + "getMyAsk/";
	// 我的关注列表
	public static final String GET_MY_RELATIONSHIP = BASE_V3 + "getMyRelationship/";
	// 提交回复
	public static final String SUBMIT_REPLY = BASE_V3 + "submitReply/";
	
}
