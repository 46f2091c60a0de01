/*
 * Centralises the server addresses the client calls: one base URL, each endpoint path joined to
 * it, and a numeric school ID. There are only static final constants, with no methods and no
 * mutable state. Because BASE_URL is a compile-time constant string, every `BASE_URL + "..."`
 * field is also a compile-time constant, and Java inlines it into any class that reads it.
 * Changing BASE_URL or a path therefore only reaches callers that are recompiled. Most paths are
 * complete, but a few end in "?" or "=" so that a query string or value can be appended straight
 * on (CONTACT_SCHOOLL, MY_MESSAGE, MY_MESSAGE_ITEM, MY_MESSAGE_ITEMtTO, DELETE_MY_MESSAGE,
 * VOTE_SHARE, DOWNLOAD). Several constants hold the same path under different names, such as
 * queryQuestion.do for QUESSCHOOL, MY_QS, SEARCHQUES, MY_ANS and QUESALL. Such names are separate
 * fields, so editing one leaves the others pointing at the old path.
 */
package com.cn.telnoza.szdt_v2.util;

/**
 * 接口地址
 */
public class BaseApi {

    /**
     * An int compile-time constant, so it is inlined like the strings below. Concatenating it onto
     * a String uses its decimal form: DOWNLOAD + SCHOOL_ID gives BASE_URL +
     * "/download/downloadPage.do?schoolId=182".
     */
    public static final int SCHOOL_ID = 182;
    // URL
      public static final String BASE_URL = "https://api.school.example";
    /**
     * The URL ends with "?schoolId=", so the value must be appended directly, with no extra "?" or
     * "&". Appending "182" yields a single well-formed query parameter, whereas appending "?182"
     * would corrupt it.
     */
    public static final String DOWNLOAD = BASE_URL + "/download/downloadPage.do?schoolId=";
    /**
     * This is the same page as DOWNLOAD but without any query string. Anything built on it that
     * needs parameters must add its own "?" first, unlike DOWNLOAD, which already carries one.
     */
    public static final String SHARE_URL = BASE_URL + "/download/downloadPage.do";
    // 登入
    public static final String LOGIN = BASE_URL + "/interface/auser/login_2.do";

    // 绑定驾校
    public static final String ADD_BIND_SCHOOL = BASE_URL + "/interface/iuser/bindingAccount_2.do";
    // 绑定驾校的列表
    public static final String BIND_SCHOOL_LIST = BASE_URL + "/interface/auser/queryBindingAccount.do";
    // 切换主账号
    public static final String CG_BIND_SCHOOL = BASE_URL + "/interface/iuser/changeMainAccount_2.do";
    // 解除绑定
    public static final String UNBIND_SCHOOL = BASE_URL + "/interface/iuser/removeBinding_2.do";

    // 登出
    public static final String LOGOUT = BASE_URL + "/interface/iuser/logout.do";
    // 注册
    public static final String REG = BASE_URL + "/interface/auser/registerAccount.do";
    // 首页
    public static final String HOME = BASE_URL + "/interface/auser/index.do";
    // 发表手机号检测
    public static final String CHECK_TEL = BASE_URL + "/interface/auser/checkAppTel.do";
    // 校验手机号是否注册过
    public static final String CHECK_IS_PHONE_NUM_REGISTERED = BASE_URL + "/interface/auser/checkTel.do";
    // 用户个人信息
    public static final String UC_INFO = BASE_URL + "/interface/auser/personalCenter.do";
    // 验证旧密码是否正确
    public static final String CHECK_PASS = BASE_URL + "/interface/auser/validationOldPwd.do";
    // 更新用户密码
    public static final String UPDATE_PASS = BASE_URL + "/interface/auser/updatePass.do";
    // 社区上传音频或图片
    public static final String REQUES = BASE_URL + "/interface/aCommunity/uploadAudioOrImg.do";
    // 问答
    public static final String QUESSCHOOL = BASE_URL + "/interface/aquestion/queryQuestion.do";
    // 问答上传音频或图片
    public static final String RELE_YY = BASE_URL + "/interface/aquestion/uploadAudioOrImg.do";
    // 问答点赞
    public static final String QUES_DES_ZAM = BASE_URL + "/interface/aquestion/zambia.do";
    // 问答取消点赞
    public static final String QUES_DES_CAN = BASE_URL + "/interface/aquestion/cancelZambia.do";
    // 我的问答
    public static final String MY_QS = BASE_URL + "/interface/aquestion/queryQuestion.do";
    // 我的问答明细
    public static final String MY_QS_DETAIL = BASE_URL + "/interface/aquestion/queryAllAnswerByQues.do";
    // 我的问答点赞
    public static final String MY_QS_DC = BASE_URL + "/interface/aquestion/zambia.do";
    // 我的问答取消点赞
    public static final String MY_QS_CDC = BASE_URL + "/interface/aquestion/cancelZambia.do";
    // 问答详情页面删除回复
    public static final String DEL_MY_ANS = BASE_URL + "/interface/iquestion/ignoreQuestion.do";
    // 我的问答删除回复
    public static final String DEL_MY_QS = BASE_URL + "/interface/iquestion/delQuestion.do";
    // 问答详情增加回复、问答回复
    public static final String QS_REPLY = BASE_URL + "/interface/aquestion/replay.do";
    // 搜索问答
    public static final String SEARCHQUES = BASE_URL + "/interface/aquestion/queryQuestion.do";
    // 获取FTP信息
    public static final String FTPMSG = BASE_URL + "/interface/aquestion/getFTPInfo.do";
    // 我的回答
    public static final String MY_ANS = BASE_URL + "/interface/aquestion/queryQuestion.do";
    // 发表问答
    public static final String RELEASE = BASE_URL + "/interface/aquestion/release.do";
    // 采纳回复
    public static final String ADOPT = BASE_URL + "/interface/aquestion/adopt.do";
    // 修改地址
    public static final String ALERT_ADDRESS = BASE_URL + "/interface/useraddr/update.do";
    // 删除地址
    public static final String DELETE_ADDRESS = BASE_URL + "/interface/useraddr/delete.do";
    // 增加地址
    public static final String ADD_ADDRESS = BASE_URL + "/interface/useraddr/save.do";
    // 获取地址列表
    public static final String ADDRESS_LIST = BASE_URL + "/interface/useraddr/allList.do";
    // 首页专栏详情
    public static final String COLUMN_DETAIL = BASE_URL + "/interface/AschoolState/jumpSchoolStateInfo.do";
    // 首页专栏列表
    public static final String HOME_COLUMN_ITEM = BASE_URL + "/interface/AschoolState/querySchoolStateList.do";
    // 投票分享链接
    public static final String VOTE_SHARE = BASE_URL + "/interface/iuser/shareVotePage.do?voteId=";

    // 教育资讯
    public static final String EDUINFO = BASE_URL + "/interface/aCommunity/jumpConsult.do";
    // 教育资讯列表
    public static final String EDU_LIST = BASE_URL + "/interface/aCommunity/queryConsultList.do";
    // 教育资讯详情
    public static final String EDUINFO_DES = BASE_URL + "/interface/aCommunity/jumpConsultInfo.do";
    /**
     * Holds exactly the same path as EDUINFO_DES, jumpConsultInfo.do, under a second name. The two
     * are independent constants, so pointing one at a new path does not move the other, and code
     * using either name must be checked.
     */
    public static final String EDUINFO_DETAILS = BASE_URL + "/interface/aCommunity/jumpConsultInfo.do";
    // 添加点赞
    public static final String EDU_ZAM = BASE_URL + "/interface/aCommunity/addZambia.do";
    // 资讯评论列表
    public static final String EDU_PL_LIST = BASE_URL + "/interface/aCommunity/queryConsultComm.do";
    // 增加评论
    public static final String EDU_PL = BASE_URL + "/interface/aCommunity/addConsultComm.do";

    // 首页【专栏】评论
    public static final String HOME_COMMENT_LIST =  BASE_URL + "/interface/AschoolState/querySchoolStateComm.do";
    // 首页【专栏】添加评论
    public static final String HOME_ADD_COMMENT =  BASE_URL + "/interface/AschoolState/addSchoolStateComm.do";
    // 首页详、点赞
    public static final String HOME_ITEM_DC = BASE_URL + "/interface/AschoolState/addZambia.do";
    // 首页【专栏】收藏
    public static final String HOME_COLLECT =  BASE_URL + "/interface/aCollection/saveCollectAV2.do";
    // 公共收藏
    public static final String EDU_COLLECTION =  BASE_URL + "/interface/aCollection/saveCollectAV2.do";
    // 取消收藏
    public static final String EDU_DELE =  BASE_URL + "/interface/aCollection/deleteCollectAV2.do";
    /**
     * Duplicates EDU_DELE, deleteCollectAV2.do, just as HOME_COLLECT and EDU_COLLECTION both hold
     * saveCollectAV2.do. Saving and cancelling a favourite therefore go through one shared pair of
     * server paths whichever name a caller uses.
     */
    public static final String CANCEL_COLLECT =  BASE_URL + "/interface/aCollection/deleteCollectAV2.do";

    // 我的考试列表页
    public static final String MY_APT = BASE_URL + "/interface/aAudition/queryMyAudition.do";

    // 提交评论
    public static final String COMMUNITY_PUBLISH = BASE_URL + "/interface/community/release.do";
    // 回复评论
    public static final String COMMUNITY_REPLY = BASE_URL + "/interface/community/reply.do";
    // 教育微论坛列表
    public static final String COMMUNITY_LIST = BASE_URL + "/interface/community/queryCommunityList.do";
    // 详情
    public static final String COMMUNITY_COMMENT_LIST = BASE_URL + "/interface/community/queryCommunityInfo.do";
    // 点赞
    public static final String SUPPORT_COMMENT = BASE_URL + "/interface/community/checkComment.do";
    // 检查是否在黑名单
    public static final String CHECK_BLACK_LIST = BASE_URL + "/interface/auser/isBlacklistV2.do";

    // 关爱回访
    // 列表
    public static final String VISIT_LIST = BASE_URL + "/interface/acallback/callBackListV2.do";
    // 详情
    public static final String VISIT_DES = BASE_URL + "/interface/acallback/callBackDetailV2.do";
    // 回复评价
    public static final String VISIT_REPLY = BASE_URL + "/interface/acallback/replyV2.do";
    // 评价
    public static final String RATE = BASE_URL + "/interface/acallback/callBackRateV2.do";

    // 投票
    // 列表
    public static final String VOTE_LIST = BASE_URL + "/interface/avote/voteList.do";
    // 详情
    public static final String VOTE_ITEM_DETAIL = BASE_URL + "/interface/avote/voteInfo.do";
    // 投票
    public static final String VOTE = BASE_URL + "/interface/avote/vote.do";
    // 评论
    public static final String VOTE_COMMENT = BASE_URL + "/interface/avote/comment.do";
    // 评论列表
    public static final String VOTE_COMMENT_LIST = BASE_URL + "/interface/avote/loadCommentData.do";

    // 我的收藏：资讯列表、问答列表
    public static final String MY_COL_NEWS = BASE_URL + "/interface/aCollection/infoListAV2.do";
    /**
     * This is the second endpoint of the "my favourites" pair in the comment above, the question
     * list. Its path sits in the same aCollection group as MY_COL_NEWS and carries the same AV2
     * suffix.
     */
    public static final String MY_COL_TOPIC = BASE_URL + "/interface/aCollection/questionListAV2.do";

    // 社区入口
    public static final String COMM_QUE = BASE_URL + "/interface/aCommunity/jumpIcomm.do";
    // 学校动态详情
    public static final String STATE_DETAIL = BASE_URL + "/interface/AschoolState/SchoolStateInfoUrl.do";

    // 消息列表、消息详情
    public static final String MESSAGE_LIST = BASE_URL + "/interface/ames/loadData.do";
    /**
     * The second half of the message pair, used for a single message's detail. It shares the
     * /interface/ames/ prefix with MESSAGE_LIST. It is a different group from the
     * /interface/ausermessage/ paths (MY_MESSAGE and the others), which also serve message list
     * and detail requests.
     */
    public static final String MESSAGE_DETAIL = BASE_URL + "/interface/ames/messageInfo";

    // 学习课程（学习日程）
    public static final String SCHEDULE = BASE_URL + "/interface/astudent/loadCourseData.do";
    // 作业与考试
    public static final String HOMEWORW = BASE_URL + "/interface/astudent/loadHomeworkData.do";
    // 课程列表、成绩列表
    public static final String CLASS_LIST = BASE_URL + "/interface/astudent/queryCourseData.do";
    /**
     * The second half of the course/score pair in the comment above, and like the other study
     * constants here it is under /interface/astudent/. It is distinct from SCORE_DES
     * (queryScoreInfo.do) and SCORECHANGE (queryResultsChange.do), which hit other paths in that
     * group.
     */
    public static final String SCORELIST = BASE_URL + "/interface/astudent/queryScoreList.do";
    // 成绩变化
    public static final String SCORECHANGE = BASE_URL + "/interface/astudent/queryResultsChange.do";
    // 成绩详情
    public static final String SCORE_DES = BASE_URL + "/interface/astudent/queryScoreInfo.do";
    // 新手任务
    public static final String NOVICE_TASK = BASE_URL + "/interface/auser/userTaskInfo.do";

    // 检查用户是否注册、设置新密码
    public static final String CHECK_USER_REGISTER = BASE_URL +  "/interface/auser/checkUserRegister.do";
    /**
     * The second half of the pair named in the comment above, setNewPwd.do. It is a separate
     * server path from UPDATE_PASS, updatePass.do, and from CHECK_PASS, validationOldPwd.do,
     * though all three sit under /interface/auser/.
     */
    public static final String CG_PASS = BASE_URL +  "/interface/auser/setNewPwd.do";
    // 我收藏的在线课程
    public static final String ONLINE_COLLECTION = BASE_URL +  "/interface/acoupons/myCollOnline.do";
    // 课程列表
    public static final String COURSE_LIST = BASE_URL +  "/interface/aOnline/queryOnlineList.do";
    // 课程详情
    public static final String COURSE_DETAIL = BASE_URL +  "/interface/aOnline/queryOnlineInfo.do";
    // 查询科目
    public static final String QUERY_SUBJECT = BASE_URL +  "/interface/aOnline/querySubject.do";
    // 收藏课程
    public static final String SAVE_COLLECTION = BASE_URL +  "/interface/aOnline/saveCollOnline.do";
    // 取消收藏
    public static final String DEL_COLLECTION = BASE_URL +  "/interface/aOnline/delCollOnline.do";
    /**
     * Holds the same delCollOnline.do path as DEL_COLLECTION, so both names reach one server
     * action for removing a saved online course. Like every duplicate here, it has to be edited
     * separately if that path changes.
     */
    public static final String DEL_CLASS_COL = BASE_URL +  "/interface/aOnline/delCollOnline.do";
    // 确认购买
    public static final String SURE_ORDER = BASE_URL +  "/interface/aOnline/sureOrder.do";
    // 提交订单
    public static final String ADD_ORDER = BASE_URL +  "/interface/aOnline/addOrder.do";
    // 我的订单
    public static final String MY_ORDER = BASE_URL +  "/interface/aOnline/queryOrderList.do";
    // 订单详情
    public static final String MY_ORDER_DETAIL = BASE_URL +  "/interface/aOnline/queryOrderById.do";
    // 删除订单
    public static final String DEL_ORDER = BASE_URL +  "/interface/aOnline/delOrder.do";
    // 添加购物车
    public static final String ADD_SHOPPING = BASE_URL +  "/interface/aOnline/addShopping.do";
    // 根据课程id查询是否开通（购买）
    public static final String CHECK_IFOPEN = BASE_URL +  "/interface/aOnline/checkIsOpen.do";
    // 购物车列表
    public static final String SHOPPING_CAR_LIST = BASE_URL +  "/interface/aOnline/queryShoppingList.do";
    // 删除购物车
    public static final String DELETE_SHOPPING_CAR = BASE_URL +  "/interface/aOnline/delShopping.do";
    // 确认购买
    public static final String SURE_ORDER_SHOPPING = BASE_URL +  "/interface/aOnline/sureOrderShopping.do";
    // 提交订单
    public static final String ADD_ORDER_SHOPPING = BASE_URL +  "/interface/aOnline/addOrderShopping.do";

    // 优惠券列表
    public static final String COMM_COUPONING =  BASE_URL + "/interface/acoupons/queryCouponsList.do";
    // 优惠券添加
    public static final String COUPONS_ADD = BASE_URL + "/interface/acoupons/addCouponsUser.do";
    // 我的优惠券列表
    public static final String COUPONS_LIST = BASE_URL + "/interface/acoupons/queryCouponsUsers.do";
    // 我的优惠券列表-未使用
    public static final String COUPONS_NO_USE = BASE_URL + "/interface/acoupons/queryCouponsUserList.do";
    // 我的优惠券列表-已使用
    public static final String COUPOS_HISTORY = BASE_URL + "/interface/acoupons/queryCouponsUserHistoryList.do";
    // 优惠券列表 - 已领完
    public static final String COMM_COUPON_END =  BASE_URL + "/interface/acoupons/queryCouponsEndList.do";
    // 根据id查询优惠券
    public static final String COUPONS_LIST_ITEM = BASE_URL + "/interface/acoupons/queryCouponsById.do";
    // 优惠券详情
    public static final String COUPONS_DESTALS = BASE_URL + "/interface/acoupons/queryCouponsUserInfo.do";
    // 修改优惠券状态
    public static final String COUPONS_USE = BASE_URL + "/interface/acoupons/updateCouponsUserStatus.do";
    // 优惠券分享
    public static final String COUPONS_SHARE = BASE_URL + "/interface/acoupons/jumpAppCoupons.do";
    // 优惠券详情
    public static final String COUPONS_DE = BASE_URL + "/interface/acoupons/queryCouponsInfo.do";

    // 检测APP更新
    public static final String CHECK_UPDATE = BASE_URL + "/interface/auser/checkUpdate.do";
    // 清空消息
    public static final String EMPTY_MESSAGE = BASE_URL + "/interface/auser/emptyMsg.do";
    // 联系学校
    public static final String CONTACT_SCHOOLL = BASE_URL + "/interface/acontact/loadData.do?";
    // 修改昵称
    public static final String CG_NICK_NAME = BASE_URL + "/interface/auser/updateAppName.do";
    // 消息列表
    public static final String MY_MESSAGE = BASE_URL + "/interface/ausermessage/queryList.do?";
    // 设为已读
    public static final String MY_MESSAGE_ITEM = BASE_URL + "/interface/ausermessage/setIsRead.do?";
    // 消息详情
    public static final String MY_MESSAGE_ITEMtTO = BASE_URL + "/interface/ausermessage/mesInfoAnd.do?";
    // 删除我的消息
    public static final String DELETE_MY_MESSAGE = BASE_URL + "/interface/ausermessage/deleteMessage.do?";
    // ---------------------------------------------------------------------------------------------------------
    // 分享应用
    public static final String INTEGRAL_SHARE_APP = BASE_URL + "/interface/iuser/shareApp.do";
    // 积分明细
    public static final String INTEGRAL = BASE_URL + "/interface/auser/integralInfo.do";
    // 邀请记录
    public static final String INVITE_RRECORD = BASE_URL + "/interface/iuser/inviteRecord.do";

    // 服务协议
    public static final String SERVICES_AGREEMENT = BASE_URL + "/interface/iuser/servicesAgreement.do";
    // 签到
    public static final String SIGN_IN = BASE_URL +  "/interface/auser/signIn.do";
    // 最新动态数量
    public static final String QUERY_NEW_COUNT = BASE_URL +  "/interface/istudent/queryNewCount.do";

    // 个人头像上传
    public static final String UPDATE_HEADER_IMG = BASE_URL +  "/interface/astudent/updateHeadImg.do";

    // 全部问答
    public static final String QUESALL = BASE_URL +  "/interface/aquestion/queryQuestion.do";

    // 意见反馈
    public static final String FEED_BACK = BASE_URL + "/interface/afeedback/saveFeedback.do";

    // 设备信息保存
    public static final String DEVICE_INFO = BASE_URL +  "/interface/iappstatistics/saveInstallInfo.do";
}
