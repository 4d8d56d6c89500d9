/*
 * Holds the web service base address and the relative path of each service method, all as string
 * constants in the nested class My_url. The base ends with a slash and no path starts with one, so
 * a full address is the base followed directly by a service/method path. The paths are grouped by
 * service: leave, overtime, going out, resumes, pay lists, calendar and tasks. Each approval group
 * has view, approve, invalid, process, history and detail methods.
 */
package com.quametec.tools;

/**
 * Inside this package the simple name URL refers to this class, so code here that needs
 * java.net.URL must write its full name.
 */
public class URL { 
	/**
	 * Static nested, so its constants are reached as URL.My_url.NAME without any instance. Being
	 * compile-time constants, they are inlined into callers, so changing one requires recompiling
	 * those callers.
	 */
	public static class My_url{
		/**
		 * This field has the same name as the outer class, so it is referred to as URL.My_url.URL.
		 * Every path below is relative to it, so changing the host or port here moves all calls
		 * together.
		 */
		public static final String URL = "http://203.0.113.10:8080/axis2/services/";
		//登录
		public static final String LOGIN = "HandleLoginAction/login";
		/**
		 * MYSHENPI and SHENPITISHI hold the same path, so both names reach the same service
		 * method.
		 */
		public static final String MYSHENPI = "ViewCount/view";//我的审批页面获取审批urlViewCount/view

		//假别
		public static final String JIABIE = "HandleVctAction/viewVctType";
		//假明细
		public static final String JIAMINGXI = "HandleVctAction/getVctDetails";
		//请假
		public static final String QINGJIA = "HandleVctAction/vctApp";
		//休假查看
		public static final String XIUJIACHAKAN = "HandleVctAction/viewCount";

		//审批界面我的审批
		public static final String SHENPITISHI = "ViewCount/view";//我的审批页面获取审批urlViewCount/view
		//审批中
		public static final String SHENPIZHONG = "HandleVctAction/viewVctLists";
		//休假明细
		public static final String XIUJIAMINGXI = "ViewCount/viewLists";
		//加班类别
		public static final String JIABANLEIBIE = "HandleOvtAction/viewOvtType";
		//加班明细
		public static final String JIABANMINGXI = "HandleOvtAction/getOvtDetails";
		//加班查看
		public static final String JIABANCHAKAN = "HandleOvtAction/viewCount";
		//加班申请
		public static final String JIABANSHENQING = "HandleOvtAction/ovtApp";

		//公告
		public static final String PROCLAMATION = "ViewCompanyComment/viewComment";
		//工资单
		public static final String GONGZIDAN = "ViewSalary/view";
		//查询年假
		public static final String CHAXUNIANJIA = "ViewAnnualLeave/viewAnnLv";

		//日历
		public static final String CALENDAR_SIGN_IN = "ViewCalendar/viewCan";
		//我的数据
		public static final String MY_DATA = "HRM_HandleStf/getInfo";
		//外勤考勤
		public static final String NO_WORK = "HRM_HandleAttTime/attOut";
		//出勤考勤
		public static final String TO_WORK = "HRM_HandleAttTime/attIn";
		//我的简历
		public static final String RESUME_HOST_TABLE =  "HRM_AddRcuResume/addMain";
		//我的简历
		public static final String RESUME_WORK_EXP =  "HRM_AddRcuResume/addSub01";
		//我的简历
		public static final String RESUME_EDU_EXP = "HRM_AddRcuResume/addSub02";
		/**
		 * Changes a resume's state through HRM_HandleRcuResume, a different service from the
		 * HRM_AddRcuResume used by the three add paths above.
		 */
		public static final String RESUME_CHANGE_STATE = "HRM_HandleRcuResume/handle";
		//加班列表
		public static final String OVERTIME_LIST = "HRM_HandleAttOvt/viewTitle";
		//可用加班类型
		public static final String OVERTIME_TYPE = "HRM_HandleAttOvt/getOvtType";
		//申请加班
		public static final String OVERTIME_APPLY = "HRM_HandleAttOvt/add";
		//年假
		public static final String VACATION_YEAR = "HRM_HandleAttVct/getAnnual";
		//休假类型
		public static final String VACATION_TYPE = "HRM_HandleAttVct/getVctType";
		//申请
		public static final String VACATION_APPLY = "HRM_HandleAttVct/add";
		//休假列表
		public static final String VACATION_LIST = "HRM_HandleAttVct/viewTitle";
		//审批结果 - 休假
		public static final String APPROVER_XIUJIA = "HRM_HandleAttVct/viewValid";
		//审批通过 - 休假
		public static final String APPROVER_XIUJIA_PASS = "HRM_HandleAttVct/approve";
		//审批未通过 - 休假
		public static final String APPROVER_XIUJIA_NOPASS = "HRM_HandleAttVct/invalid";
		//审批进度 - 休假
		public static final String APPROVER_XIUJIA_NOTE = "HRM_HandleAttVct/viewProcess";
		//审批历史 - 休假
		public static final String APPROVER_XIUJIA_HOISTRY = "HRM_HandleAttVct/viewPsd";
		//休假请假与审批数量
		public static final String APPROVER_COUNT = "HRM_HandleAttVct/viewSum";
		//审批 - 休假详细
		public static final String APPROVER_XIUJIA_ITEM = "HRM_HandleAttVct/viewDetail";
		//审批结果 - 加班
		public static final String APPROVER_JIABAN = "HRM_HandleAttOvt/viewValid";
		//审批通过 - 加班
		public static final String APPROVER_JIABAN_PASS = "HRM_HandleAttOvt/approve";
		//审批未通过 - 加班
		public static final String APPROVER_JIABAN_NOPASS = "HRM_HandleAttOvt/invalid";
		//审批进度 - 加班
		public static final String APPROVER_JIABAN_NOTE = "HRM_HandleAttOvt/viewProcess";
		//审批历史 - 加班
		public static final String APPROVER_JIABAN_HOISTRY = "HRM_HandleAttOvt/viewPsd";
		//审批 - 加班详细
		public static final String APPROVER_JIABAN_ITEM = "HRM_HandleAttOvt/viewDetail";
		//审批结果 - 外出
		public static final String APPROVER_WAICHU = "HRM_HandleAttOut/viewValid";
		//审批通过 - 外出
		public static final String APPROVER_WAICHU_PASS = "HRM_HandleAttOut/approve";
		//审批未通过 - 外出
		public static final String APPROVER_WAICHU_NOPASS = "HRM_HandleAttOut/invalid";
		//审批进度 - 外出
		public static final String APPROVER_WAICHU_NOTE = "HRM_HandleAttOut/viewProcess";
		//审批历史 - 外出
		public static final String APPROVER_WAICHU_HOISTRY = "HRM_HandleAttOut/viewPsd";
		//申请外出
		public static final String GO_OUT_APPLY = "HRM_HandleAttOut/add";
		//外出详细
		public static final String APPROVER_WAICHU_ITEM = "HRM_HandleAttOut/viewDetail";
		//外出列表
		public static final String GO_OUT_LIST = "HRM_HandleAttOut/viewTitle";
		//工资单日期和工资单查询
		public static final String SalarySheetDate = "HRM_HandlePayList/getPayPeriod";
		/**
		 * SalarySheetDate and SalarySheetQuery both call HRM_HandlePayList, through its
		 * getPayPeriod and getPayList methods.
		 */
		public static final String SalarySheetQuery = "HRM_HandlePayList/getPayList";
		//工作日历查询
		public static final String VIEW_CALENDAR = "HRM_ViewCalendar/viewCan";

		//公司信息查询
		public static final String COMP_INFO = "HRM_HandleRcuCompany/getCompInfo";

		//任务消息详情查询
		public static final String GET_TASK_MSG = "HRM_HandleTask/getMainDetail";
		//任务消息发布
		public static final String ADD_TASK = "HRM_HandleTask/addMain";
		//任务聊天消息
		public static final String GET_TASK_TALK = "HRM_HandleTask/getSubDetail";
		//任务聊天消息发布
		public static final String ADD_TASK_TALK = "HRM_HandleTask/addSub";		
		//任务流程颜色修改
		public static final String TASK_CHANGE_COLOR = "HRM_HandleTask/changeColor";
		//任务完成或终止
		public static final String TASK_FINISH_OR_STOP = "HRM_HandleTask/changeTaskState";

		/**
		 * Unlike the other members, FIRST has no service/method form, so it is not a path to
		 * append to the base.
		 */
		public static final String FIRST = "first";
	}
}
