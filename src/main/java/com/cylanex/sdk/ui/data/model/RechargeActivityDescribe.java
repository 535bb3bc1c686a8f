/*
 * Holds one line of the platform activity description, built through three create overloads that
 * fill the unused parts with defaults; there are no setters, so values are fixed once constructed.
 */
package com.cylanex.sdk.ui.data.model;

/**
 * description 平台专享活动说明的一行；index 为 -1 时不显示序号，example 为 true 时显示“举例：”
 */
public class RechargeActivityDescribe {
	
	private String  title;
	private int     index;
	private String  content;
	private boolean example;
	
	/**
	 * Title-only line: index -1 hides the number and content is empty.
	 */
	public static RechargeActivityDescribe create(String title) {
		return new RechargeActivityDescribe(-1, title, "", false);
	}
	
	/**
	 * Numbered body line with an empty title and no example marker.
	 */
	public static RechargeActivityDescribe create(int index, String content) {
		return new RechargeActivityDescribe(index, "", content, false);
	}
	
	public static RechargeActivityDescribe create(int index, String title, String content, boolean example) {
		return new RechargeActivityDescribe(index, title, content, example);
	}
	
	/**
	 * Public, so callers may skip the factories; the factories differ only in which arguments they
	 * default.
	 */
	public RechargeActivityDescribe(int index, String title, String content, boolean example) {
		this.index = index;
		this.title = title;
		this.content = content;
		this.example = example;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getContent() {
		return content;
	}
	
	public boolean isExample() {
		return example;
	}
	
	@Override
	public String toString() {
		return "{" + "title='" + title + '\'' + ", index=" + index + ", content='" + content + '\'' + ", example=" + example + '}';
	}
}
