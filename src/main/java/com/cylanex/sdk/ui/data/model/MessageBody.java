/*
 * Carries a message payload together with three counters.
 */
package com.cylanex.sdk.ui.data.model;

/**
 * description 消息列表的数据：总数、已读数、回复数和消息本身
 */
public class MessageBody<T> {
	
	public int total;
	public int readTotal;
	public int replyTotal;
	public T   message;
	
	/**
	 * A shorthand for callers without a reply count; replyTotal is set to 0.
	 */
	public static <T> MessageBody<T> build(int total, int readTotal, T message) {
		return build(total, readTotal, 0, message);
	}
	
	public static <T> MessageBody<T> build(int total, int readTotal, int replyTotal, T message) {
		MessageBody<T> body = new MessageBody<>();
		body.total = total;
		body.readTotal = readTotal;
		body.replyTotal = replyTotal;
		body.message = message;
		return body;
	}
	
	@Override
	public String toString() {
		return "{" + "total=" + total + ", readTotal=" + readTotal + ", replyTotal=" + replyTotal + ", message=" + message + '}';
	}
}
