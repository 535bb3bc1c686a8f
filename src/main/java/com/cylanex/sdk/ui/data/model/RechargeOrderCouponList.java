/*
 * Parses the coupons usable on an order and lets each coupon cross Android components as a
 * Parcelable. format returns the server's total alongside the parsed list as a Pair. The Parcel
 * constructor and writeToParcel carry the five fields in one shared order, with the selected flag
 * written as a single byte.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 订单可用的优惠券
 * data: {"total":int,"list":[{"id":int,"coupon_id":int,"amount":str,"start_fee":str,"is_select":0/1}]}
 * is_select 为 1 的优惠券预先选中（结算时第一张选中的为默认优惠券）。
 */
public class RechargeOrderCouponList implements Parcelable {
	
	/**
	 * Separate from couponId; both come from optInt and become 0 when missing or non-numeric.
	 */
	private int     id;
	private int     couponId;
	/**
	 * Amount and threshold stay text; nothing here compares them with an order total.
	 */
	private String  amount;
	private String  startFee;
	/**
	 * Mutable through setSelected so the choice can change after parsing; it crosses a Parcel as
	 * one byte.
	 */
	private boolean selected;
	
	public RechargeOrderCouponList() {
	}
	
	/**
	 * .first is the count of available coupons, .second the list, never null when "data" is an
	 * object.
	 */
	public static ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException; the opt reads that follow do not throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		List<RechargeOrderCouponList> list = new ArrayList<>();
		JSONArray array = dataJson.optJSONArray("list");
		// A missing or non-array list gives an empty list, not null.
		for (int i = 0; i < (array == null ? 0 : array.length()); i++) {
			JSONObject itemJson = array.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			RechargeOrderCouponList coupon = new RechargeOrderCouponList();
			coupon.setId(itemJson.optInt("id"));
			coupon.setCouponId(itemJson.optInt("coupon_id"));
			coupon.setAmount(itemJson.optString("amount"));
			coupon.setStartFee(itemJson.optString("start_fee"));
			// True only when is_select is exactly 1; 0, 2 or a missing key all give false.
			coupon.setSelected(itemJson.optInt("is_select") == 1);
			list.add(coupon);
		}
		// total is read on its own and not checked against the list, so {"total":5,"list":[]}
		// yields the pair (5, empty list); a missing total reads as 0.
		return ResultBody.create(Pair.create(dataJson.optInt("total"), list), code, msg, time);
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getCouponId() {
		return couponId;
	}
	
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getStartFee() {
		return startFee;
	}
	
	public void setStartFee(String startFee) {
		this.startFee = startFee;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Reads back in writeToParcel order: two ints, two strings, then one byte.
	 */
	protected RechargeOrderCouponList(Parcel in) {
		id = in.readInt();
		couponId = in.readInt();
		amount = in.readString();
		startFee = in.readString();
		// Any nonzero byte restores true; writeToParcel writes only 1 or 0.
		selected = in.readByte() != 0;
	}
	
	public static final Creator<RechargeOrderCouponList> CREATOR = new Creator<RechargeOrderCouponList>() {
		@Override
		public RechargeOrderCouponList createFromParcel(Parcel in) {
			return new RechargeOrderCouponList(in);
		}
		
		@Override
		public RechargeOrderCouponList[] newArray(int size) {
			return new RechargeOrderCouponList[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format the Parcel constructor reads back.
		dest.writeInt(id);
		dest.writeInt(couponId);
		dest.writeString(amount);
		dest.writeString(startFee);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
	
	@Override
	public String toString() {
		return "{" + "id=" + id + ", couponId=" + couponId + ", amount='" + amount + '\'' + ", startFee='" + startFee + '\''
				+ ", selected=" + selected + '}';
	}
}
