/*
 * Holds shared constants: relative service paths, string keys and integer message codes. Each path
 * prefix ends with a slash, and most endpoint constants join a prefix to an endpoint name. Because
 * every part is a final String literal, each joined value is a compile-time constant and is copied
 * into the classes that use it. Code that reads these fields must therefore be recompiled when a
 * value here changes.
 */
package com.quarador.oa.phone.util;

public class Constant {
	public static final int DEBUGLEVEL=0x7;
	/**
	 * Two distinct strings that tell the single-party and multi-party accident types apart.
	 */
	public static final String ACCIDENT_SINGEL_TYPE="singletype";
	public static final String ACCIDENT_MORE_TYPE="moretype";
	/**
	 * Because of the trailing slash, a prefix plus a bare name forms a path. For example, APPBASE
	 * + "applogin" gives "appbase/applogin".
	 */
	public static final String BASEAPP ="baseapp/";
	public static final String BUSINESSAPP ="businessapp/";
	public static final String APPBASE ="appbase/";
	public static final String BUSINESSAPPRESTS ="businessapprests/";
	public static final String KCKPDECANREST ="kckpdecanrest/";
	public static final String KCKPJCFSREST = "kckpjcfsrest/";
	public static final String KCKPREST ="kckprest/";
	public static final String KCKPZCSLREST ="kckpzcslrest/";
	public static final String KCKPXJAPPREST ="kckpxjapprest/";
	public static final String LCIPMINISTRYREST ="lcipministryrest/";
	public static final String LCIPREST ="lciprest/";
	public static final String LCIPRESTS="lciprests/";
	/**
	 * These three paths are written out in full rather than built from KCKPXJAPPREST. SEARCH_ORDER
	 * holds the same string as XJSEARCHCASEDETAILINFO.
	 */
	public static final String SEARCH_SERVICENW ="kckpxjapprest/xjkckpsearchservicenet";
	public static final String SEARCH_ORDER = "kckpxjapprest/xjsearchCaseDetailInfo";
	public static final String SUBMIT_KCORDER = "kckpxjapprest/xjkckpsubmitkcorder";
	/**
	 * Unlike the prefixes, this value begins with a slash instead of ending with one.
	 */
	public static final String QUERY = "/query";

	/**
	 * The built values below resolve at compile time. For example, APPGETAREAWEATHER equals
	 * "appbase/appgetareaweather".
	 */
	public static final String APPGETAREAWEATHER =APPBASE+"appgetareaweather";
	public static final String APPINSUREINFO = KCKPZCSLREST+"zdsearchtwotypeinsuredinfo";
	/**
	 * A constant despite the lower-case name, and it resolves to "appbase/appvalidatetoken".
	 */
	public static final String appvalidatetoken = APPBASE+"appvalidatetoken";
	public static final String APPSEARCH_CARLIST = APPBASE+"appsearchcarlist";
	public static final String APP_MODIFYPWD = APPBASE+"appusermodifypwd";
	public static final String APPADDACCCAR = APPBASE+"appaddacccar";
	public static final String APPDELETECAR = APPBASE+"appdeletecar";
	public static final String APPCODECREATER = APPBASE+"appcodecreater";
	public static final String MODIFIINFO = APPBASE+"appusermodifyinfo";
	/**
	 * The same endpoint name is also used under KCKPXJAPPREST by XJAPPCASENO, so the two constants
	 * point to different services.
	 */
	public static final String APPCASENO = KCKPZCSLREST+"kckpCreateAppCaseNo";// 创建APP案件,生成案件编号
	public static final String IMAGE_DETAILINFO = KCKPZCSLREST+"searchImageDetailInfo";
	public static final String CASEINFOR = KCKPZCSLREST+"zdsubmitcaseinfor";// 提交案件基本信息
	public static final String CARTYPELIST = APPBASE+"appgetcodevalue";// 车型列表
	public static final String INSURANCECOMP = APPBASE+"appsearchincompanylist";// 保险公司
	public static final String INSUREINFO = KCKPZCSLREST+"zdsearchinsureinfo";// 保险公司
	public static final String LOGIN = KCKPZCSLREST+"kckpAppLogin";// 登录
	public static final String VERCODE = KCKPZCSLREST+"kckpAppSendVercode";// 发送验证码
	public static final String REGISTER = KCKPZCSLREST+"kckpAppRegister";// 注册
	public static final String AREAIDBYNAME = KCKPZCSLREST+"zdkckpgetareaidbyname";// 获取地区Id
	public static final String CLAIMINFO = KCKPZCSLREST+"zdsubmitCarClaimInfo";// 单方案件报案
	/**
	 * This is the only constant built on KCKPDECANREST.
	 */
	public static final String UPDATE_APP = KCKPDECANREST+"lbcp_getAppVersion";
	public static final String APPSINGLE = KCKPZCSLREST+"zdsubmitcasefastsingle";
	public static final String APPMESSAGEINFO = KCKPZCSLREST+"zdsubmitmessageinfo";
	public static final String APPDETAILINFO = KCKPZCSLREST+"zdsearchcasedetailinfo";
	public static final String APPCONFIRM = KCKPZCSLREST+"zdsubmitcasefastsingleconfirm";
	public static final String APPCANEL = KCKPZCSLREST+"zdsubmitcanel";
	public static final String APPINSCOMPANY = KCKPZCSLREST+"zdsubmitcaseinforinscompany";
	public static final String APPONLYCASEINFO = KCKPZCSLREST+"zdsubmitonlycaseinfo";
	public static final String APPIMAGEINFOR = KCKPZCSLREST+"zdsubmitcaseimageinfor";
	public static final String APPIMGEISOVER = KCKPZCSLREST+"zdsubmitcaseimageisover";
	public static final String APPCHALLCASE = KCKPZCSLREST+"zdsearchallcase";
	public static final String APPTEXTMESSAGE = KCKPZCSLREST+"zdsubmittextmessage";
	public static final String APPVOICEMESSAGE = KCKPZCSLREST+"zdsubmitvoicemessage";
	public static final String APPRECEIVEMSG = KCKPZCSLREST+"zdsearchunreceivemsg";
	public static final String APPGISREAD = KCKPZCSLREST+"zdsetmsgisread";
	public static final String APPADMSGS = KCKPZCSLREST+"zdsearchunreadmsgs";
	public static final String APPHISTORYMSGS = KCKPZCSLREST+"zdsearchhistorymsgs";
	public static final String APPCANCLEIMAGEVA = KCKPZCSLREST+"zdsubmitcancleimgeva";
	public static final String APPCOMPANYLIST = KCKPZCSLREST+"zdsearchallinscompanylist";
	public static final String APPCARSEARCH = KCKPZCSLREST+"kckpAppCarSearch";
	public static final String APPMODIFYUSER = KCKPZCSLREST+"kckpAppModifyUser";
	public static final String APPDELCAR = KCKPZCSLREST+"kckpAppDelCar";
	public static final String APPRETPWD = KCKPZCSLREST+"kckpAppRetpwd";
	public static final String APPVALCODE = KCKPZCSLREST+"kckpAppValCode";
	public static final String APPFIEDREASON = KCKPZCSLREST+"zdsearchunsatisfiedreason";
	public static final String APPVALUTIONINFO = KCKPZCSLREST+"zdsubmitcarevaluationinfo";
	public static final String APPCALLBACK = KCKPZCSLREST+"zdreceivermsgcallback";
	public static final String UPLOADFILE = KCKPZCSLREST+"kckpAppUploadFile";
	/**
	 * APPLOGIN and LOGIN are different paths, under APPBASE and KCKPZCSLREST respectively.
	 */
	public static final String APPLOGIN = APPBASE+"applogin";
	public static final String APPREGISTERED = APPBASE+"appregistered";
	public static final String APPGETVALIDCODE = APPBASE+"appgetvalidcode";
	/**
	 * Paths under BUSINESSAPP cover repair records, company lookups and evaluations.
	 */
	public static final String APPSEARCH_REPAIRCARLIST = BUSINESSAPP+"appsearchrepaircarlist";
	public static final String APPSEARCH_COMPANYINFO = BUSINESSAPP+"appsearchcompanyinfo";
	public static final String APPEVALUATESTROECOMPLAINT = BUSINESSAPP+"appevaluatestroecomplaint";
	public static final String APPSEARCHRECORD = BUSINESSAPP+"appsearchrecord";
	public static final String APPEVALUATESTROEEVALUATE = BUSINESSAPP+"appevaluatestroeevaluate";
	public static final String APPSEARCH_REPAIR_RECORDLIST = BUSINESSAPP+"appsearchrepairrecordlist";
	public static final String APPGET_FORGETPWDCODE = APPBASE+"appgetforgetpwdcode";
	public static final String APPGET_PHONECODE = APPBASE+"appgetmodfiyphonecode";
	public static final String APP_MODIFYPHONE = APPBASE+"appmodifyphone";
	public static final String APP_FORGETPWD = APPBASE+"appforgetpwd";
	public static final String APPSEARCH_RECORD = BUSINESSAPP+"appsearchrecordlist";// 查询保修记录
	public static final String APPSEARCH_FIXCOM_EVALUATE = BUSINESSAPP+"appsearchfixcomevaluate";
	public static final String APPSEARCH_FIXCOMPANY = BUSINESSAPP+"appsearchfixcompany";
	/**
	 * Despite their names, TESTING and TESTINGANSWER are ordinary endpoint paths under
	 * BUSINESSAPP.
	 */
	public static final String TESTING = BUSINESSAPP+"appcarapprove";
	public static final String TESTINGANSWER = BUSINESSAPP+"appcarapproveanswer";
	
	
	//判断是否第一次使用app
	public static final String isFirst="isFirst";
	//我的登录信息
	public static final String loginInfo="loginInfo";
	/**
	 * Each key's value is the same text as its field name.
	 */
	public static final String loginUserName="loginUserName";
	public static final String loginPassword="loginPassword";
	public static final String myloginpic="";
		/**
		 * Fixed name given as a string value, separate from the keys above.
		 */
		public static final String SHARE_NAME = "czt";
		/**
		 * This group is built on KCKPXJAPPREST, and its first value equals SEARCH_ORDER.
		 */
		public static final String XJSEARCHCASEDETAILINFO = KCKPXJAPPREST+"xjsearchCaseDetailInfo";
		public static final String XJTRAILERSERVICE = KCKPXJAPPREST+"xjtrailerservice";
		public static final String XJSUBMITCASEIMAGEINFOR = KCKPXJAPPREST+"xjsubmitcaseimageinfor";
		public static final String XJSUBMITCASEIMAGEISOVER = KCKPXJAPPREST+"xjsubmitcaseimageisover";
		public static final String XJSEARCHHISTORYCASE = KCKPXJAPPREST+"xjsearchhistorycase";
		public static final String XJAPPCASENO =KCKPXJAPPREST+"kckpCreateAppCaseNo";
		//消息类型
		public static final int CASENO =0x1101;//承保完成，生产案件编号
		public static final int CHECKPHOTOSTATUS =0x1103;//判断照片完成状态
		public static final int FINSHTAKEPHOTO =0x1102;//完成照片
		//定损照片页面（接受）
		public static final int KEEPSELECTDATA=0x1105;//代表接收到承保保单照片界面传回的已选择照片
		public static final int FINISHRESPONSIBILITY=0x1106;//完成责任照片
		public static final int FINISHINRANCE=0x1107;//完成承保
	    public static final int FINISHSELFINFO =0x1108;//完成个人信息
		
		public static final int LOGININFO=0x1109;//代表登陆保险公司登入页面确认登入返回成功
		public static final int DAIL122 =0x1110;//点击拨打122电话
		
		public static final int REVATION=0x1111;//代表保险公司登陆界面点击终止评估，并成功
		public static final int CLEARLOGINSUCESS=0x1113;//清除登陆保险公司信息
		public static final int DELCARSUCESS=0x1112;//删除车辆成功刷新
		/**
		 * The two car-adding codes share a comment but are different values, 0x1114 and 0x1115.
		 */
		public static final int ADDCARNONETWORK=0x1114;//添加车辆
		public static final int ADDCARSUCCESS=0x1115;//添加车辆
		public static final int FINISHDEMAGEPHOTO=0x1117;
		public static final int FINISHAPPOINTMENT=0x1118;//预约保存成功
		/**
		 * Lies numerically between ADDCARSUCCESS and FINISHDEMAGEPHOTO, even though it is declared
		 * after both.
		 */
		public static final int TOKENCHANGE=0x1116;//改变
		public static final int CHANGEPHOTOSUCCESS=0x1119;
		public static final int MODIFINUMSUC=0x1120;//修改号码成功
	    
}
