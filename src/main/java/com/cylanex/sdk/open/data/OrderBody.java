/*
 * Carries one game order across Android process boundaries as a Parcelable. The constructor or
 * CREATOR fills the fields, and writeToParcel and the Parcel constructor must read and write the
 * five values in the same order. The price is the only field turned into text for the parcel.
 */
package com.cylanex.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * description 游戏下单参数：cpNumber 游戏方订单号，productName/productDesc 商品名称和描述，
 * productPrice 商品价格（元），gameName 游戏名称
 */
public class OrderBody implements Parcelable {
	
	private String     cpNumber;
	private String     productName;
	private String     productDesc;
	private BigDecimal productPrice;
	private String     gameName;
	
	public OrderBody(String cpNumber, String productName, String productDesc, BigDecimal productPrice, String gameName) {
		this.cpNumber = cpNumber;
		this.productName = productName;
		this.productDesc = productDesc;
		this.productPrice = productPrice;
		this.gameName = gameName;
	}
	
	public String getCpNumber() {
		return cpNumber;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getProductDesc() {
		return productDesc;
	}
	
	/**
	 * Never null: an unset price is 0.
	 */
	public BigDecimal getProductPrice() {
		return productPrice == null ? BigDecimal.ZERO : productPrice;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	/**
	 * Reads in the same order as writeToParcel; the price always comes back non-null, since
	 * writeToParcel writes "0" for an unset one.
	 */
	protected OrderBody(Parcel in) {
		cpNumber = in.readString();
		productName = in.readString();
		productDesc = in.readString();
		productPrice = new BigDecimal(in.readString());
		gameName = in.readString();
	}
	
	public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
		@Override
		public OrderBody createFromParcel(Parcel in) {
			return new OrderBody(in);
		}
		
		@Override
		public OrderBody[] newArray(int size) {
			return new OrderBody[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cpNumber);
		dest.writeString(productName);
		dest.writeString(productDesc);
		// toPlainString keeps the text free of exponent notation (a price of 1E+2 is written as
		// "100"), and the BigDecimal(String) constructor parses it back.
		dest.writeString(getProductPrice().toPlainString());
		dest.writeString(gameName);
	}
	
	@Override
	public String toString() {
		// Uses the raw field, so an unset price prints as null here while getProductPrice returns
		// 0.
		return "{" + "cpNumber='" + cpNumber + '\'' + ", productName='" + productName + '\'' + ", productDesc='" + productDesc + '\''
				+ ", productPrice=" + productPrice + ", gameName='" + gameName + '\'' + '}';
	}
}
