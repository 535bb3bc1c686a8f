/*
 * Holds one payment option for a recharge order: a payment method name and its result string.
 * format parses it from a server response, and it is passed around as a Parcelable. format keeps
 * only entries whose name matches the Alipay or WeChat method constant of PayDispatcher. hasAliPay
 * and hasWeChatPay test the name the same case-insensitive way.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 充值订单支付信息
 */
public class OrderPayUrl implements Parcelable {
	
	private String name;
	private String result;
	
	public static OrderPayUrl create(String name, String result) {
		return new OrderPayUrl(name, result);
	}
	
	public OrderPayUrl(String name, String result) {
		this.name = name;
		this.result = result;
	}
	
	/**
	 * The comparison ignores case, as format accepts names in any case.
	 */
	public boolean hasAliPay() {
		return getName().equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_ALIPAY);
	}
	
	public boolean hasWeChatPay() {
		return getName().equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_WECHAT);
	}
	
	/**
	 * Falls back to an empty string whenever TextHelper.isNotEmpty rejects the stored name, so the
	 * hasAliPay and hasWeChatPay checks compare against that fallback.
	 */
	public String getName() {
		return TextHelper.isNotEmpty(name) ? name : "";
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	protected OrderPayUrl(Parcel in) {
		name = in.readString();
		result = in.readString();
	}
	
	public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
		@Override
		public OrderPayUrl createFromParcel(Parcel in) {
			return new OrderPayUrl(in);
		}
		
		@Override
		public OrderPayUrl[] newArray(int size) {
			return new OrderPayUrl[size];
		}
	};
	
	/**
	 * Unlike the other models here, data must be a JSON array, and no time field is read. Entries
	 * that are not objects are skipped, and any entry whose name is not one of the two payment
	 * methods is dropped. For example, an array holding an Alipay entry, an unknown name and a
	 * WeChat entry yields a two-item list, and an empty array yields an empty list.
	 */
	public static ResultBody<List<OrderPayUrl>> format(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		if (jsonObject.has("data") && jsonObject.optJSONArray("data") != null) {
			List<OrderPayUrl> urls = new ArrayList<>();
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
				JSONObject element = jsonArray.optJSONObject(i);
				if (element == null) {
					continue;
				}
				// The explicit empty defaults keep key non-null, so the equalsIgnoreCase calls
				// below always have a string to work on.
				String key = element.optString("name", "");
				String value = element.optString("result", "");
				if (key.equalsIgnoreCase(PayDispatcher.PAYMENT_METHOD_ALIPAY) || key.equalsIgnoreCase(
						PayDispatcher.PAYMENT_METHOD_WECHAT)) {
					urls.add(create(key, value));
				}
			}
			return ResultBody.create(urls, code, msg);
		}
		return ResultBody.create(code, msg);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(result);
	}
	
	@Override
	public String toString() {
		return "{" + "name='" + name + '\'' + ", result='" + result + '\'' + '}';
	}
}
