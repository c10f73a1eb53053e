package com.bridalia.app.v2.http;

/**
 * @描述 v2服务接口地址
 */
public class ServerHostV2 {

	// 旧版接口地址
	public static final String OLD_BASE = "http://www.learnhub.example/service/";
	// v2接口地址
	public static final String BASE_V2 = "http://api.learnhub.example/v2/";

	// 获取精品课程列表+首页轮播图
	public static final String GET_EXCELLENT_COURSE = BASE_V2 + "getExcellentCourse";
	// 获取职业详情+分享链接
	public static final String GET_CAREER_DETAIL = BASE_V2 + "getCareerDetail";
	// 获取学习路径列表
	public static final String GET_CAREER_PRICE = BASE_V2 + "getCareerPrice";
	// 获取学习路径对应的课程列表
	public static final String GET_CAREER_COURSE = BASE_V2 + "getCareerCourse";
	// 获取导师列表
	public static final String GET_TEACHER_LIST = BASE_V2 + "getTeacherList";
	// 获取导师详情
	public static final String GET_TEACHER_DETAIL = BASE_V2 + "getTeacherDetail";
	// 获取学员详情
	public static final String GET_STUDENT_DETAIL = BASE_V2 + "getStudentDetail/";
	// 发送手机的验证码
	public static final String REGISTER_PHONE = BASE_V2 + "regPhone";
	// 发送邮箱验证链接
	public static final String REGISTER_EMAIL = BASE_V2 + "regEmail";
	// 忘记密码（手机）
	public static final String PASSWORD_FORGET = BASE_V2 + "forgetPwd";
	// 重置密码（手机）
	public static final String PASSWORD_RESET = BASE_V2 + "resetPwd";
	// 获取课程章节信息
	public static final String GET_PROJECT_INFO = BASE_V2 + "getProjectInfo/";
	// 获取我的课程id列表
	public static final String GET_MY_COURSE = BASE_V2 + "getMyCourse";
	// 获取我的课程focus
	public static final String GET_MY_COURSE_STAGE = BASE_V2 + "getMyCourseStage/";
	// 获取我的课程详细信息
	public static final String GET_MY_COURSE_DETAIL = BASE_V2 + "getMyCourseDetail/";
	// 获取课程进度
	public static final String GET_COURSE_PROGRESS = BASE_V2 + "getCourseProgress/";
	// 获取课程课节信息
	public static final String GET_MY_COURSE_VIDEO_LIST = BASE_V2 + "getMyCourseVideoList/";
	// 获取作业列表
	public static final String GET_MY_HOMEWORK_LIST = BASE_V2 + "getMyHomeworkList/";
	// 获取我的提问列表
	public static final String GET_QUESTION_LIST = BASE_V2 + "getQuestionList/";
	// 获取我的收藏列表
	public static final String GET_MY_COLLECTION = BASE_V2 + "getMyCollection";
	// 获取搜索关键词
	public static final String GET_HOT_SEARCH = BASE_V2 + "getHotSearch/";
	// 搜索接口
	public static final String SEARCH = BASE_V2 + "search/";
	// 获取评论列表
	public static final String GET_COMMENT_LIST = BASE_V2 + "getCommentList/";
	// 发送通用评论
	public static final String SEND_COMMENT = BASE_V2 + "sendComment/";
	// 添加收藏
	public static final String ADD_COLLECTION = BASE_V2 + "addCollection/";
	// 删除收藏
	public static final String DEL_COLLECTION = BASE_V2 + "delCollection/";
	// 获取课程播放信息
	public static final String GET_COURSE_PLAY_INFO = BASE_V2 + "getCoursePlayInfo";
	// 获取课程播放进度
	public static final String GET_COURSE_PLAY_PROGRESS = BASE_V2 + "getCoursePlayProgress";
	// 设置课程播放暂停
	public static final String SET_PAUSE = BASE_V2 + "setPause/";
	// 设置课程播放进度
	public static final String SET_COURSE_PLAY_PROGRESS = BASE_V2 + "setCoursePlayProgress";
	// 发送意见反馈
	public static final String FEEDBACK = BASE_V2 + "feedback/";
	// 获取教学班列表
	public static final String GET_MY_CLASS = BASE_V2 + "getMyClass/";
	// 创建订单
	public static final String CREATE_ORDER = BASE_V2 + "createOrder/";
	// 获取RTInfo
	public static final String GET_RT_INFO = BASE_V2 + "getRTInfo/";
	// 获取消息列表
	public static final String GET_MY_MESSAGE = BASE_V2 + "getMyMessage/";
	// 获取教学班详情
	public static final String GET_CLASS_DETAIL = BASE_V2 + "getClassDetail/";
	// 获取总测试题目
	public static final String GET_TOTAL_TEST = BASE_V2 + "getTotalTest/";
	// 获取总测试结果
	public static final String GET_TEST_RESULT = BASE_V2 + "getTestResult/";
	// 获取章节测试题目
	public static final String GET_TEST_CHAPTER_LIST = BASE_V2 + "getTestChapterList/";
	// 上传用户头像
	public static final String UPDATE_USER_AVATAR = OLD_BASE + "updateAvatar/";
	// 更新用户信息
	public static final String UPDATE_USER_INFO = BASE_V2 + "updateUserInfo";
	// 修改用户密码
	public static final String MODIFY_PASSWORD = BASE_V2 + "modifyPwd";
	// 检测更新接口
	public static final String CHECKUPDATE = BASE_V2 + "checkUpdate";
	// 验证优惠代码
	public static final String VALIDATE_DISCOUNT_CODE = BASE_V2 + "validateDiscountCode/";
	// 获取绑定手机号的验证码
	public static final String GET_ADD_PHONENUM = BASE_V2 + "addPhone";
	// 获取新手机号的验证码
	public static final String GET_ALTER_PHONENUM = BASE_V2 + "updatePhone";
	// 获取绑定新邮箱的验证
	public static final String GET_ALTER_EMIAL = BASE_V2 + "updateEmail";
	// 发送章节回答结果
	public static final String SEND_TEST_RESULT = BASE_V2 + "sendTestResult/";
	// 发送总回答结果
	public static final String SEND_TOTAL_TEST_RESULT = BASE_V2 + "sendTotalTestResult/";
	// 更新推送token
	public static final String UPDATE_PUSH_TOKEN = BASE_V2 + "updatePushToken/";

}
