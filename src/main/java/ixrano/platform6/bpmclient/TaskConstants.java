/*
 * Holds the string codes the BPM client passes around for task outcomes, task state flags,
 * work-handover kinds and operation types. All of them are String constants, so they must be
 * compared with equals and matched exactly, including case. The class cannot be instantiated.
 */
package ixrano.platform6.bpmclient;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated and serves
 * only as a holder for static values.
 */
public final class TaskConstants {
	// 1．没有任务显示（默认：bpm_no_task_outcome_specified_bpm）
	public static final String NO_TASK_OUTCOME_SPECIFIED = "bpm_no_task_outcome_specified_bpm";

	/***********************************
	 *  EXTAPPLYTAKS表中Column = STATE可能的取值
	 *  0：无效
	 *  1：有效
	 *  0和1的定义表达的是从预约开始时间到结束有效时间之间的段的流程实例状态
	 *  0: 表示结束时间<当前时间,预约申请超时，预约申请任务自动失效（不在预约任务列表中体现）
         * 1: 表示结束时间>=当前时间, 预约申请任务未过期，流程可以继续流转
	 */
	public static final String STATE_USELESS="0";
	/**
	 * The state flags are the text values "0" and "1", not numbers, so code that compares them
	 * must use string equality.
	 */
	public static final String STATE_VALID="1";

	/***********************************
	 *  Column = TASK_TYPE 可能的取值
	 *  0：待办
	 *  1：已办
	 */
	public static final String TASK_TYPE_DO="0";
	/**
	 * Task type codes follow the same "0"/"1" text pattern as the other flag columns in this
	 * class.
	 */
	public static final String TASK_TYPE_READ="1";


	/***********************************
	 *  Column = TASK_FINISHED 可能的取值
	 *  0：未完成
	 *  1: 已完成
	 */
	public static final String TASK_FINISHED_NO="0";
	/**
	 * BpmTodoAction sends TASK_FINISHED_NO as the taskFinished filter, so the to-do list only asks
	 * for tasks whose finished flag is "0".
	 */
	public static final String TASK_FINISHED_YES="1";


	/***********************************
	 *  Column = WorkHandExist 可能的取值
	 *  s：上一环节代办方式有会签且会签已完成（给当前用户设置一个具体的自身的代办）
	 *  w：上一环节有会签并且会签未完成（需要进行过滤，不可以进行代办操作，可重用jsp前台的处理方式和后台处理流程）
	 *  n：上一环节无会签或者无代办（无任何问题）
	 */
	public static final String WORK_HAND_TYPE_S="s";
	/**
	 * Work-handover kinds are single lowercase letters, and a check against them is case
	 * sensitive.
	 */
	public static final String WORK_HAND_TYPE_W="w";
	public static final String WORK_HAND_TYPE_N="n";



	/***********************************
	 *  Column = functionType 可能的取值
	 */
	public static final String FUNCTION_TYPE_DOSUBMIT = "dosubmit"; // 提交
	/**
	 * Each operation code is the exact string identifying an action; a caller sending any spelling
	 * other than these values will not match.
	 */
	public static final String FUNCTION_TYPE_REJECTTOFIRST = "doretreattodraft"; // 退回发起人
	public static final String FUNCTION_TYPE_REJECTTOPREV = "doretreattoprev"; // 退回上级
	public static final String FUNCTION_TYPE_REJECTTOWANT = "doretreattowant"; // 退回上一个提交人
	public static final String FUNCTION_TYPE_REJECTTOACTIVITY = "doretreattoactivity"; // 退回到指定环节
	public static final String FUNCTION_TYPE_WITHDRAW = "dowithdraw"; // 撤回
	public static final String FUNCTION_TYPE_INNERWITHDRAW = "dowithdrawassignee"; // 撤回到最近交办
	/**
	 * This value shares its description with FUNCTION_TYPE_INNERWITHDRAW but is a different
	 * string, so the two operations stay distinguishable.
	 */
	public static final String FUNCTION_TYPE_INNERWITHDRAW_OP="dowithdrawassigneeop"; //撤回到最近交办
	public static final String FUNCTION_TYPE_REFER = "dorefer"; // 传阅
	public static final String FUNCTION_TYPE_REISSUE = "dosupplement"; // 补发
	public static final String FUNCTION_TYPE_ADDUSER = "doadduser"; // 加签
	public static final String FUNCTION_TYPE_ADDUSERANDSUBMIT = "doadduserandsubmit"; // 加签提交
	public static final String FUNCTION_TYPE_TRANSMIT = "dotransmit"; // 转办
	public static final String FUNCTION_TYPE_SUPERSEDE = "dosupersede"; // 代办
	public static final String FUNCTION_TYPE_WRITEIDEA = "dowriteidea"; // 书写意见
	public static final String FUNCTION_TYPE_STEPUSERDEFINED = "dostepuserdefined"; // 步骤制定人员
	public static final String FUNCTION_TYPE_WORKHANDCANCEL = "doworkhandcancel"; // 取消工作交办
	public static final String FUNCTION_TYPE_JUMP="doglobaljump"; //任意跳转
	public static final String FUNCTION_TYPE_READER="doglobalreader"; //任意传阅
	public static final String FUNCTION_TYPE_TASKREADER="dotaskreader"; //任务传阅
	public static final String FUNCTION_TYPE_GLOBALTRANSMIT="doglobaltransmit"; //任意转办
	public static final String FUNCTION_TYPE_STARTSUBPROCESS="dostartsubprocess"; //启动子流程
	public static final String FUNCTION_TYPE_TIMER="dotimer"; //定时器
	/**
	 * This is the only operation code with an uppercase letter, so a lowercase comparison will not
	 * match it.
	 */
	public static final String FUNCTION_TYPE_DOAUTOWORKHAND = "doautoworkHand";	//代办
	public static final String FUNCTION_TYPE_DOEND = "doend";	//结束流程
	public static final String FUNCTION_TYPE_DOGLOBALIDEA = "doglobalidea";	//任意书写意见

	/**
	 * The private constructor blocks instantiation, because the class only holds static constants.
	 */
	private TaskConstants() {
	}

}
