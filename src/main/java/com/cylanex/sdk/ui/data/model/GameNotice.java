package com.cylanex.sdk.ui.data.model;

/**
 * description 游戏公告；NoticeApiProvider 自己解析 data.href、title、content、if_fracture。
 */
public class GameNotice {
	
	private String  title;
	private String  href;
	private String  content;
	/**
	 * Set only by the constructor and read only by toString.
	 */
	private boolean ifFracture;
	
	/**
	 * Values are kept as given, and null is allowed. Nothing changes them after construction.
	 */
	public GameNotice(String title, String href, String content, boolean ifFracture) {
		this.title = title;
		this.href = href;
		this.content = content;
		this.ifFracture = ifFracture;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getContent() {
		return content;
	}
	
	@Override
	public String toString() {
		return "{" + "title='" + title + '\'' + ", href='" + href + '\'' + ", content='" + content + '\'' + ", ifFracture=" + ifFracture + '}';
	}
}
