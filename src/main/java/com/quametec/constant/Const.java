/*
 * Each constant is a plain service/operation string, so a root ending in "/axis2/services/" plus
 * BIND gives ".../axis2/services/HRM_HandleBind/bind". The part before the slash is the service,
 * and it groups the constants: MBQ_, HRM_ and SD_ prefixes plus the two login services. Values are
 * sent exactly as written, so editing one changes the request for every caller. Constant names do
 * not always share words with their paths.
 */
package com.quametec.constant;

/** Web-service paths, appended to a root that ends in "/axis2/services/". */
public class Const {
	//首页广告
	public static final String MBQ_ADV = "MBQ_HandleApp/viewAdv";
	//版本
	public static final String MBQ_VER = "MBQ_HandleApp/viewVer";
	//用户点击记录
	public static final String MBQ_USERCK = "MBQ_HandleApp/userCk";
	//意见反馈
	public static final String FEED_BACK = "MBQ_HandleApp/feedBack";

	//注册、手机、短信、密码
	public static final String REIGSTER = "HandleLoginAction/register";
	/**
	 * These share HandleLoginAction with REIGSTER; the SMS sender is the only path on
	 * HandleSmsAction.
	 */
	public static final String VIEW_PHONE = "HandleLoginAction/viewPhone";
	public static final String FORGET_PWD = "HandleLoginAction/forgetPwd";
	public static final String SHIFT_PHONE = "HandleLoginAction/shiftPhone";
	public static final String SMS_USER = "HandleSmsAction/sendUser";

	//绑定、解绑、绑定密码
	public static final String BIND = "HRM_HandleBind/bind";
	/** 推荐职位给好友 {compCode, stfid, friend=好友 stfid, job=职位 id}，"1" 为成功 */
	public static final String RECOMMEND = "MBQ_HandleBonus/recommend";
	/**
	 * HRM_HandleBind has two separate unbind operations, unbindApp and unbind. RECOMMEND above
	 * sits on MBQ_HandleBonus even though it is placed in this group.
	 */
	public static final String UNBIND_STFAPP = "HRM_HandleBind/unbindApp";
	public static final String HRM_UNBIND = "HRM_HandleBind/unbind";
	public static final String CHONGZHI_BANGDING_MIMA_YANZHENG = "HRM_HandleBind/checkPhone";
	public static final String HRM_BIND_RESET = "HRM_HandleBind/resetPwd";
	/**
	 * The SD_HandleBind paths mirror HRM_HandleBind (unbind, checkPhone, resetPwd) and add
	 * resetPwdOut.
	 */
	public static final String SD_UNBIND = "SD_HandleBind/unbind";
	public static final String SD_CHECK_PHONE = "SD_HandleBind/checkPhone";
	public static final String SD_BIND_RESETOUT = "SD_HandleBind/resetPwdOut";
	public static final String SD_BIND_RESET = "SD_HandleBind/resetPwd";

	//考勤日历、SD考勤与工资
	public static final String HRM_VIEWCANB = "HRM_ViewCalendar/viewCan";
	/**
	 * SD attendance and SD payroll each come as a pair: a period operation and a content operation
	 * on the same service.
	 */
	public static final String SD_CHECK_PERIOD = "SD_HandleAtt/getPeriod";
	public static final String SD_CHECK_CONTENT = "SD_HandleAtt/getContent";
	public static final String SD_WAGES_PERIOD = "SD_HandlePayList/getPayPeriod";
	public static final String SD_WAGES_CONTENT = "SD_HandlePayList/getPayList";

	//通讯录、组织架构、企业注册
	public static final String HRM_COMPADDRESSBOOK_IMFO = "HRM_HandleStf/viewAddressBook";
	/**
	 * HRM_HandleDpt and HRM_HandleRegComp each expose a single operation here.
	 */
	public static final String HRM_ORG = "HRM_HandleDpt/viewOrg";
	public static final String HRM_REGCOMP = "HRM_HandleRegComp/add";

	//报销单
	public static final String MBQ_BXD = "MBQ_HandleBxd/add";
	/**
	 * MBQ_HandleBxd takes the form operations add, update, delete, view, deleteMany, submit and
	 * viewList. The MBQ_BXD_APPROVE constants use MBQ_HandleBxdApp instead.
	 */
	public static final String MBQ_BXDUPD = "MBQ_HandleBxd/update";
	public static final String MBQ_BXDDEL = "MBQ_HandleBxd/delete";
	public static final String MBQ_BXDVIEW = "MBQ_HandleBxd/view";
	public static final String MBQ_SIGBXDDEL = "MBQ_HandleBxd/deleteMany";
	public static final String MBQ_BXD_SUBMIT = "MBQ_HandleBxd/submit";
	public static final String MBQ_BXD_LIST = "MBQ_HandleBxd/viewList";
	public static final String MBQ_BXD_APPROVE = "MBQ_HandleBxdApp/viewProcess";
	public static final String MBQ_BXD_APPROVE_INFO = "MBQ_HandleBxdApp/viewDetail";
	public static final String MBQ_BXD_APPROVE_RESSUB = "MBQ_HandleBxdApp/resubmit";
	public static final String MBQ_BXD_APPROVE_DEL = "MBQ_HandleBxdApp/delete";
	public static final String MBQ_BXD_APPROVE_INFOADD = "MBQ_HandleBxdApp/add";
	public static final String MBQ_BXD_APPROVE_UP = "MBQ_HandleBxdApp/update";

	//社保
	public static final String MBQ_KX = "MBQ_HandleSocial/viewNews";
	/**
	 * All four paths in this group are view operations on MBQ_HandleSocial.
	 */
	public static final String MBQ_XZ = "MBQ_HandleSocial/viewNewsDetail";
	public static final String MBQ_SB = "MBQ_HandleSocial/viewPolicy";
	public static final String MBQ_WEB = "MBQ_HandleSocial/viewWeb";

	//推荐奖金
	public static final String MBQ_PAYCYC = "MBQ_HandleBonus/viewNotice";
	/**
	 * These share MBQ_HandleBonus with RECOMMEND; UPDATE_RCID and UPDATE_RCIDHRM are two separate
	 * operations.
	 */
	public static final String MBQ_SS = "MBQ_HandleBonus/appeal";
	public static final String JIANGJIN_JOB = "MBQ_HandleBonus/viewBonus";
	public static final String VIEW_JOBHY = "MBQ_HandleBonus/viewJobs";
	public static final String DENY_JOB = "MBQ_HandleBonus/deny";
	public static final String UPDATE_RCID = "MBQ_HandleBonus/updateRcid";
	public static final String UPDATE_RCIDHRM = "MBQ_HandleBonus/updateRcidHrm";

	//简历、职位
	public static final String VIEW_EMP_INFO = "MBQ_HandleResume/viewEmpInfo";
	/**
	 * Resume paths use MBQ_HandleResume and job paths use MBQ_HandleJob. LOAD_JOBINFOVER maps to
	 * viewJobsBound and LOAD_JOBINFOUN to viewJobs.
	 */
	public static final String GONG_ZUO_JING_YAN = "MBQ_HandleResume/viewWorkExp";
	public static final String JIAO_YUE_JING_YAN = "MBQ_HandleResume/viewEduExp";
	public static final String SAVE_JOBSELF = "MBQ_HandleJob/saveJobSelf";
	public static final String LOAD_JOBINFOVER = "MBQ_HandleJob/viewJobsBound";
	public static final String LOAD_JOBINFOUN = "MBQ_HandleJob/viewJobs";
	public static final String CTY_MBQ = "MBQ_HandleJob/viewDistricts";
	public static final String LOAD_JOBCOLLC = "MBQ_HandleJob/viewCollect";
	public static final String DEL_JOBCOLLC = "MBQ_HandleJob/delCollect";
	public static final String CK_MBQ_FIND = "MBQ_HandleJob/checkFind";

	//私信、聊天
	public static final String LOAD_MEMES = "MBQ_HandleMessage/viewThreads";
	/**
	 * All eight messaging operations are on MBQ_HandleMessage.
	 */
	public static final String DEL_MBQ_ALLMES = "MBQ_HandleMessage/delThread";
	public static final String LOAD_ISREAD = "MBQ_HandleMessage/readThread";
	public static final String LOAD_MESSAGE = "MBQ_HandleMessage/viewMessages";
	public static final String SEARCH_PUSHID = "MBQ_HandleMessage/searchPushId";
	public static final String MESSAGE_ISREAD = "MBQ_HandleMessage/isRead";
	public static final String SAVE_MESSAGE = "MBQ_HandleMessage/save";
	public static final String DEL_MBQ_SIGMES = "MBQ_HandleMessage/delete";

	//任务、推送
	public static final String LOAD_TASK_LIST = "HRM_HandleTask/getMainList";
	/**
	 * MBQ_NOTICE and MBQ_NOTICE_IOS are separate operations on MBQ_HandlePush.
	 */
	public static final String MBQ_PERSON = "MBQ_HandlePush/viewAccounts";
	public static final String MBQ_NOTICE = "MBQ_HandlePush/notice";
	public static final String MBQ_NOTICE_IOS = "MBQ_HandlePush/noticeIos";
}
