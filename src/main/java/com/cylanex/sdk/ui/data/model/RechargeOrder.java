/*
 * Parses the prepay settlement order and the pay-method configuration into model objects. format
 * fills a RechargeOrder with balance, welfare and discount strings plus two PayList lists, while
 * formatPayConfig parses only the two lists and returns them as a Pair. Both share parsePayList,
 * which converts each pay entry and normalizes pay_status to a boolean. Monetary values stay
 * strings as sent, so no arithmetic happens in this class.
 */
package com.cylanex.sdk.ui.data.model;

import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 预支付订单（结算页）
 * data: {"ordernumber","game_icon","money_sum","money","welfare","welfare_exchange","promote_monery",
 * "money_pay_event_value","app_discount":{"value":"9.5"},"pay_list":[PL],"pay_list_extend":[PL]}
 * PL: {"pay_code":str,"pay_status":true/false or 1/0,"pay_code_name":str}
 * getPayList (endpoint) answers {"pay_list":[PL],"pay_list_extend":[PL]}.
 */
public class RechargeOrder {
	
	private String        orderNumber;
	private String        gameIcon;
	/**
	 * 平台币余额
	 */
	private String        moneySum;
	/**
	 * Order amount kept as text and not parsed into a number.
	 */
	private String        money;
	/**
	 * 福利币
	 */
	private String        welfare;
	/**
	 * 福利币兑换比例
	 */
	private String        welfareExchange;
	/**
	 * 转移平台币
	 */
	private String        promoteMonery;
	/**
	 * 平台专享活动比例
	 */
	private String        moneyPayEventValue;
	/**
	 * Defaults to "10", full price on the 10-point scale, so an order whose JSON has no
	 * app_discount object keeps a usable discount rather than null.
	 */
	private AppDiscount   appDiscount = new AppDiscount("10");
	/**
	 * No initializer: null here means the response carried no pay_list array.
	 */
	private List<PayList> payList;
	/**
	 * Starts empty, and format always replaces it with the parsed list.
	 */
	private List<PayList> payListExtend = new ArrayList<>();
	
	/**
	 * A missing app_discount stays "10" (full price); a missing pay_list stays null, so the
	 * settlement fetches it; pay_list_extend is never null.
	 */
	public static ResultBody<RechargeOrder> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException; the opt reads that follow do not throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		RechargeOrder order = new RechargeOrder();
		order.setOrderNumber(dataJson.optString("ordernumber"));
		order.setGameIcon(dataJson.optString("game_icon"));
		order.setMoneySum(dataJson.optString("money_sum"));
		order.setMoney(dataJson.optString("money"));
		order.setWelfare(dataJson.optString("welfare"));
		order.setWelfareExchange(dataJson.optString("welfare_exchange"));
		order.setPromoteMonery(dataJson.optString("promote_monery"));
		order.setMoneyPayEventValue(dataJson.optString("money_pay_event_value"));
		// Only an object is accepted; a plain value such as "app_discount":"9.5" gives null here
		// and leaves the default "10".
		JSONObject discountJson = dataJson.optJSONObject("app_discount");
		if (discountJson != null) {
			// An app_discount object without a value key also falls back to "10".
			order.setAppDiscount(new AppDiscount(discountJson.optString("value", "10")));
		}
		// The null check decides between leaving payList null and parsing an array that may be
		// empty; optJSONArray is looked up again for the parse.
		if (dataJson.optJSONArray("pay_list") != null) {
			order.setPayList(parsePayList(dataJson.optJSONArray("pay_list")));
		}
		// Passed straight to parsePayList, which turns a missing array into an empty list.
		order.setPayListExtend(parsePayList(dataJson.optJSONArray("pay_list_extend")));
		return ResultBody.create(order, code, msg, time);
	}
	
	/**
	 * .first the third-party pay methods, .second the discount switches; both non-null when "data"
	 * is an object.
	 */
	public static ResultBody<Pair<List<PayList>, List<PayList>>> formatPayConfig(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		// Pair.create keeps pay_list as first and pay_list_extend as second; swapping the two
		// calls would swap their meaning for callers.
		return ResultBody.create(Pair.create(parsePayList(dataJson.optJSONArray("pay_list")),
				parsePayList(dataJson.optJSONArray("pay_list_extend"))), code, msg, time);
	}
	
	/**
	 * Converts each object entry into a PayList and skips the rest; a null array gives an empty
	 * list because the loop bound becomes 0.
	 */
	private static List<PayList> parsePayList(JSONArray array) {
		List<PayList> list = new ArrayList<>();
		for (int i = 0; i < (array == null ? 0 : array.length()); i++) {
			JSONObject itemJson = array.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			PayList pay = new PayList();
			pay.setPayCode(itemJson.optString("pay_code"));
			// pay_status may come as a JSON boolean or as 1/0.
			Object status = itemJson.opt("pay_status");
			// Traced cases: true stays true; 1 or "1" gives true through optInt; 0, 2, "yes" or a
			// missing key give false, the last because opt returns null, which is not a Boolean,
			// so optInt yields 0.
			pay.setPayStatus(status instanceof Boolean ? (Boolean) status : itemJson.optInt("pay_status") == 1);
			pay.setPayCodeName(itemJson.optString("pay_code_name"));
			list.add(pay);
		}
		return list;
	}
	
	public String getOrderNumber() {
		return orderNumber;
	}
	
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public String getGameIcon() {
		return gameIcon;
	}
	
	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}
	
	public String getMoneySum() {
		return moneySum;
	}
	
	public void setMoneySum(String moneySum) {
		this.moneySum = moneySum;
	}
	
	public String getMoney() {
		return money;
	}
	
	public void setMoney(String money) {
		this.money = money;
	}
	
	public String getWelfare() {
		return welfare;
	}
	
	public void setWelfare(String welfare) {
		this.welfare = welfare;
	}
	
	public String getWelfareExchange() {
		return welfareExchange;
	}
	
	public void setWelfareExchange(String welfareExchange) {
		this.welfareExchange = welfareExchange;
	}
	
	public String getPromoteMonery() {
		return promoteMonery;
	}
	
	public void setPromoteMonery(String promoteMonery) {
		this.promoteMonery = promoteMonery;
	}
	
	public String getMoneyPayEventValue() {
		return moneyPayEventValue;
	}
	
	public void setMoneyPayEventValue(String moneyPayEventValue) {
		this.moneyPayEventValue = moneyPayEventValue;
	}
	
	public AppDiscount getAppDiscount() {
		return appDiscount;
	}
	
	public void setAppDiscount(AppDiscount appDiscount) {
		this.appDiscount = appDiscount;
	}
	
	public List<PayList> getPayList() {
		return payList;
	}
	
	public void setPayList(List<PayList> payList) {
		this.payList = payList;
	}
	
	public List<PayList> getPayListExtend() {
		return payListExtend;
	}
	
	public void setPayListExtend(List<PayList> payListExtend) {
		this.payListExtend = payListExtend;
	}
	
	@Override
	public String toString() {
		return "{" + "orderNumber='" + orderNumber + '\'' + ", gameIcon='" + gameIcon + '\'' + ", moneySum='" + moneySum + '\''
				+ ", money='" + money + '\'' + ", welfare='" + welfare + '\'' + ", welfareExchange='" + welfareExchange + '\''
				+ ", promoteMonery='" + promoteMonery + '\'' + ", moneyPayEventValue='" + moneyPayEventValue + '\''
				+ ", appDiscount=" + appDiscount + ", payList=" + payList + ", payListExtend=" + payListExtend + '}';
	}
	
	/**
	 * 折扣（10 分制，10 为不打折）
	 */
	public static class AppDiscount {
		
		/**
		 * Set only through the constructor; there is no setter, so changing the discount means
		 * replacing the instance.
		 */
		private String value;
		
		public AppDiscount(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return "{" + "value='" + value + '\'' + '}';
		}
	}
	
	/**
	 * 支付方式或优惠开关；pay_code 与 RechargeMethod.method 比较（忽略大小写）
	 */
	public static class PayList {
		
		/**
		 * Starts as an empty string rather than null, and parsePayList sets it through optString,
		 * which also gives an empty string for a missing key, so a PayList built by parsing never
		 * holds null here.
		 */
		private String  payCode = "";
		/**
		 * false until set; parsePayList stores the normalized pay_status here.
		 */
		private boolean payStatus;
		/**
		 * No default, so a PayList made directly stays null here until set.
		 */
		private String  payCodeName;
		
		public String getPayCode() {
			return payCode;
		}
		
		public void setPayCode(String payCode) {
			this.payCode = payCode;
		}
		
		public boolean getPayStatus() {
			return payStatus;
		}
		
		public void setPayStatus(boolean payStatus) {
			this.payStatus = payStatus;
		}
		
		public String getPayCodeName() {
			return payCodeName;
		}
		
		public void setPayCodeName(String payCodeName) {
			this.payCodeName = payCodeName;
		}
		
		@Override
		public String toString() {
			return "{" + "payCode='" + payCode + '\'' + ", payStatus=" + payStatus + ", payCodeName='" + payCodeName + '\'' + '}';
		}
	}
}
