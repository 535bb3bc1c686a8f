package com.cylanex.sdk.ui.data.model;

/**
 * description 优惠券类型，mode 作为 getMyCoupon 的 "type" 参数发送：1 未使用，2 已使用，3 已过期。
 */
public enum TicketType {
	UNUSED(1),
	USED(2),
	EXPIRED(3);
	
	/**
	 * Sent as given, so reordering the constants does not change the values.
	 */
	public final int mode;
	
	TicketType(int mode) {
		this.mode = mode;
	}
}
