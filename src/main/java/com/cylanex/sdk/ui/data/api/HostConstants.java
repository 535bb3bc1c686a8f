/*
 * Builds every server endpoint address from one base address and keeps them in public static
 * fields for the request code to read. initUrl is the only writer: it normalises the address,
 * stores it in host, and derives each endpoint from it through url. Until initUrl has run, host
 * and every endpoint field are null. Calling initUrl again overwrites all of them, so the last
 * call wins. host is also read elsewhere, for example by Constant.getAppAuthUrl when the server
 * has not yet sent its own address.
 */
package com.cylanex.sdk.ui.data.api;

/**
 * description 服务端接口地址。initUrl(address) 把每个地址设为 address + "/" + 常量名，
 * 例如 login 为 http://127.0.0.1:8080/login；address 末尾的 "/" 可有可无，没有协议时补 "http://"。
 * 所有接口为 POST application/x-www-form-urlencoded（uploadFile 除外）。
 */
public final class HostConstants {
	
	/**
	 * 服务端地址（已去掉末尾的 "/"）
	 */
	public static String host;
	
	/**
	 * Each plain endpoint field below is null before initUrl runs and holds the full address after
	 * it. Adding an endpoint needs both a field here and a matching assignment in initUrl, or the
	 * field stays null.
	 */
	public static String createAdvancePaymentOrder;
	public static String getApplyRecord;
	public static String getAvailableCouponList;
	public static String getDiscountList;
	public static String getGameNotice;
	public static String getGameRebateActivity;
	public static String getGiftList;
	public static String getMessageList;
	public static String getMoneyDetail;
	public static String getMyCoupon;
	public static String getMyCouponNumber;
	public static String getMyGiftTotal;
	public static String getPayList;
	public static String getQuestionList;
	/**
	 * 客服问题类型（服务页）；data: [{"id","name"}]
	 */
	public static String getQuestionType;
	public static String getRechargeMoney;
	public static String getSpendOrder;
	public static String getSpendOrderDetail;
	public static String getSubList;
	public static String getTotal;
	public static String getTradeList;
	public static String getUserInfo;
	public static String getUserLogintimeSum;
	public static String getWalletUserInfo;
	public static String getWelfareCount;
	public static String getWelfareDetail;
	public static String login;
	public static String logout;
	public static String modifyRebateOrderReadState;
	public static String operateOrder;
	public static String payOrderNew;
	public static String receiveCoupon;
	public static String receiveGift;
	public static String rechargeParking;
	public static String setPassword;
	public static String setUserPlayInfo;
	public static String submitRebateApply;
	public static String uploadPortrait;
	public static String userPlayCrt;
	public static String userPlayLogin;
	public static String userPlayRegister;
	public static String userPlayTransfer;
	public static String walletRechargeList;
	
	/**
	 * 头像文件上传（multipart/form-data，文件字段 "file"，其余为表单字段）；data: ["<图片地址>"]
	 */
	public static String uploadFile;

	/**
	 * 检查更新，参数 package_name、version_code（游戏的版本号）；有新版本时 data: {"version_code":int,"version_name":str,"content":str,"url":str,"force":0/1}，没有时 data 为空对象
	 */
	public static String getUpdateInfo;

	/**
	 * 伴侣应用网页地址；data: {"url":str}
	 */
	public static String getCylaNexAppUrl;

	/**
	 * 登录页（ui.auth）：sendSmsCode 参数 mobile、type（login/forget），data 为空；
	 * mobileLogin 参数 mobile、code 与 quickRegister 参数 username、password 的 data 同 login；
	 * verifySmsCode 参数 mobile、code，data: {"token":str}；resetPassword 参数 mobile、code、token、password；
	 * realNameAuth 参数 token、realname、idcard，data: {"realname":str,"idcard":str}
	 */
	public static String sendSmsCode;
	/**
	 * These three get their addresses from initUrl like the rest. Their parameters and response
	 * shapes are the ones described above sendSmsCode.
	 */
	public static String mobileLogin;
	public static String quickRegister;
	public static String verifySmsCode;
	public static String resetPassword;
	public static String realNameAuth;

	/**
	 * 公告详情网页（消息页点开的公告在 GameNoticeDialog 中打开），GET 参数 id、token
	 */
	public static String noticeDetail;

	/**
	 * 个人中心（ui.account）：bindMobile 参数 token、mobile、code、verify_token（已绑定时先用 verifySmsCode 验证原手机号所得）；
	 * modifyPassword 参数 token、old_password、password；modifyNickname 参数 token、nickname；
	 * userPlayDelete 参数 token、id；getMyGift 参数 token、type（2 未过期，1 已过期）、page，data: {"list":[...]}
	 */
	public static String bindMobile;
	/**
	 * These four follow the parameter notes written above bindMobile.
	 */
	public static String modifyPassword;
	public static String modifyNickname;
	public static String userPlayDelete;
	public static String getMyGift;

	/**
	 * Private, so the class is used only through its static fields and initUrl.
	 */
	private HostConstants() {
	}
	
	/**
	 * Null becomes "" and surrounding spaces are trimmed. For an empty or blank input no scheme is
	 * added, so host becomes "" and login becomes "/login".
	 */
	public static void initUrl(String ipAddress) {
		String address = ipAddress == null ? "" : ipAddress.trim();
		if (address.length() > 0 && !address.contains("://")) {
			address = "http://" + address;
		}
		while (address.endsWith("/")) {
			address = address.substring(0, address.length() - 1);
		}
		// host is written before the endpoints, but nothing here synchronises the fields. A reader
		// on another thread during this call may see a mix of old and new values.
		host = address;
		// Each endpoint's last path segment is exactly the field's own name, including its mixed
		// case, for example "getUserLogintimeSum".
		createAdvancePaymentOrder = url(address, "createAdvancePaymentOrder");
		getApplyRecord = url(address, "getApplyRecord");
		getAvailableCouponList = url(address, "getAvailableCouponList");
		getDiscountList = url(address, "getDiscountList");
		getGameNotice = url(address, "getGameNotice");
		getGameRebateActivity = url(address, "getGameRebateActivity");
		getGiftList = url(address, "getGiftList");
		getMessageList = url(address, "getMessageList");
		getMoneyDetail = url(address, "getMoneyDetail");
		getMyCoupon = url(address, "getMyCoupon");
		getMyCouponNumber = url(address, "getMyCouponNumber");
		getMyGiftTotal = url(address, "getMyGiftTotal");
		getPayList = url(address, "getPayList");
		getQuestionList = url(address, "getQuestionList");
		getQuestionType = url(address, "getQuestionType");
		getRechargeMoney = url(address, "getRechargeMoney");
		getSpendOrder = url(address, "getSpendOrder");
		getSpendOrderDetail = url(address, "getSpendOrderDetail");
		getSubList = url(address, "getSubList");
		getTotal = url(address, "getTotal");
		getTradeList = url(address, "getTradeList");
		getUserInfo = url(address, "getUserInfo");
		getUserLogintimeSum = url(address, "getUserLogintimeSum");
		getWalletUserInfo = url(address, "getWalletUserInfo");
		getWelfareCount = url(address, "getWelfareCount");
		getWelfareDetail = url(address, "getWelfareDetail");
		login = url(address, "login");
		logout = url(address, "logout");
		modifyRebateOrderReadState = url(address, "modifyRebateOrderReadState");
		operateOrder = url(address, "operateOrder");
		payOrderNew = url(address, "payOrderNew");
		receiveCoupon = url(address, "receiveCoupon");
		receiveGift = url(address, "receiveGift");
		rechargeParking = url(address, "rechargeParking");
		setPassword = url(address, "setPassword");
		setUserPlayInfo = url(address, "setUserPlayInfo");
		submitRebateApply = url(address, "submitRebateApply");
		uploadPortrait = url(address, "uploadPortrait");
		userPlayCrt = url(address, "userPlayCrt");
		userPlayLogin = url(address, "userPlayLogin");
		userPlayRegister = url(address, "userPlayRegister");
		userPlayTransfer = url(address, "userPlayTransfer");
		walletRechargeList = url(address, "walletRechargeList");
		// uploadFile is assembled like the others; only how it is sent differs.
		uploadFile = url(address, "uploadFile");
		getUpdateInfo = url(address, "getUpdateInfo");
		getCylaNexAppUrl = url(address, "getCylaNexAppUrl");
		sendSmsCode = url(address, "sendSmsCode");
		mobileLogin = url(address, "mobileLogin");
		quickRegister = url(address, "quickRegister");
		verifySmsCode = url(address, "verifySmsCode");
		resetPassword = url(address, "resetPassword");
		realNameAuth = url(address, "realNameAuth");
		noticeDetail = url(address, "noticeDetail");
		bindMobile = url(address, "bindMobile");
		modifyPassword = url(address, "modifyPassword");
		modifyNickname = url(address, "modifyNickname");
		userPlayDelete = url(address, "userPlayDelete");
		getMyGift = url(address, "getMyGift");
	}
	
	/**
	 * Plain concatenation with a single "/". The caller must pass a host with no trailing slash,
	 * which initUrl guarantees.
	 */
	private static String url(String host, String name) {
		return host + "/" + name;
	}
}
