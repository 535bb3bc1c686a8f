/*
 * Parses one recharge order's detail, with its nested payment log entries, into
 * RechargeOrderDetail and OrderPayLogs children. format reads the top-level fields from the data
 * object, then builds the log list only when order_pay_logs is an array, skipping entries that are
 * not objects. Amounts and times stay strings exactly as read.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 充值订单详情；status 0 待支付，1 已支付，2 未支付，4 已关闭
 * data: {"status":int,"payamount","orderamount","ordernumber","createtime","goods_name",
 * "order_pay_logs":[{"status":int,"paycodename","amount"}]}
 */
public class RechargeOrderDetail {
	
	/**
	 * From optInt, so a missing or non-numeric status becomes 0, which the class comment maps to
	 * pending payment.
	 */
	private int                status;
	/**
	 * Paid and order amounts are separate strings; nothing here checks that they agree.
	 */
	private String             payamount;
	private String             orderamount;
	private String             ordernumber;
	private String             createtime;
	/**
	 * Filled from the JSON key goods_name, not from a key matching the field name.
	 */
	private String             orderGoodsName;
	/**
	 * Null when the response lacked the array and empty when it held no object entries, so readers
	 * need a null check before iterating.
	 */
	private List<OrderPayLogs> order_pay_logs;
	
	/**
	 * A missing or non-array order_pay_logs leaves the list null.
	 */
	public static ResultBody<RechargeOrderDetail> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException; the opt reads that follow do not throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		// A data value that is not an object, such as an array, also takes this branch.
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		RechargeOrderDetail detail = new RechargeOrderDetail();
		detail.setStatus(dataJson.optInt("status"));
		detail.setPayamount(dataJson.optString("payamount"));
		detail.setOrderamount(dataJson.optString("orderamount"));
		detail.setOrdernumber(dataJson.optString("ordernumber"));
		detail.setCreatetime(dataJson.optString("createtime"));
		detail.setOrderGoodsName(dataJson.optString("goods_name"));
		JSONArray logsArray = dataJson.optJSONArray("order_pay_logs");
		// The list is created only inside this branch, which is why the field can stay null.
		if (logsArray != null) {
			List<OrderPayLogs> logs = new ArrayList<>();
			for (int i = 0; i < logsArray.length(); i++) {
				JSONObject logJson = logsArray.optJSONObject(i);
				if (logJson == null) {
					continue;
				}
				OrderPayLogs log = new OrderPayLogs();
				// Stored unfiltered; no check on status happens here, so entries with any status
				// are kept in the list.
				log.setStatus(logJson.optInt("status"));
				log.setPaycodename(logJson.optString("paycodename"));
				log.setAmount(logJson.optString("amount"));
				logs.add(log);
			}
			detail.setOrder_pay_logs(logs);
		}
		return ResultBody.create(detail, code, msg, time);
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getPayamount() {
		return payamount;
	}
	
	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}
	
	public String getOrderamount() {
		return orderamount;
	}
	
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}
	
	public String getOrdernumber() {
		return ordernumber;
	}
	
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	
	public String getCreatetime() {
		return createtime;
	}
	
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	public String getOrderGoodsName() {
		return orderGoodsName;
	}
	
	public void setOrderGoodsName(String orderGoodsName) {
		this.orderGoodsName = orderGoodsName;
	}
	
	public List<OrderPayLogs> getOrder_pay_logs() {
		return order_pay_logs;
	}
	
	public void setOrder_pay_logs(List<OrderPayLogs> order_pay_logs) {
		this.order_pay_logs = order_pay_logs;
	}
	
	@Override
	public String toString() {
		return "{" + "status=" + status + ", payamount='" + payamount + '\'' + ", orderamount='" + orderamount + '\''
				+ ", ordernumber='" + ordernumber + '\'' + ", createtime='" + createtime + '\'' + ", orderGoodsName='"
				+ orderGoodsName + '\'' + ", order_pay_logs=" + order_pay_logs + '}';
	}
	
	/**
	 * 支付记录；只显示 status 为 1 的
	 */
	public static class OrderPayLogs {
		
		/**
		 * From optInt, so a missing status becomes 0, and such an entry is not one of the status-1
		 * entries the class comment says are shown.
		 */
		private int    status;
		private String paycodename;
		private String amount;
		
		public int getStatus() {
			return status;
		}
		
		public void setStatus(int status) {
			this.status = status;
		}
		
		public String getPaycodename() {
			return paycodename;
		}
		
		public void setPaycodename(String paycodename) {
			this.paycodename = paycodename;
		}
		
		public String getAmount() {
			return amount;
		}
		
		public void setAmount(String amount) {
			this.amount = amount;
		}
		
		@Override
		public String toString() {
			return "{" + "status=" + status + ", paycodename='" + paycodename + '\'' + ", amount='" + amount + '\'' + '}';
		}
	}
}
