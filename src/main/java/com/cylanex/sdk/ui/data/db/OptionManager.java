/*
 * Keeps the SDK's Option for the life of the process in a volatile field. save stores it from a
 * TaskControllerImpl worker, and the getters read it back with "" as the fallback for a missing
 * option or field.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.data.Option;

/**
 * description 保存 SDK 初始化参数（内存中，进程内有效）
 */
public class OptionManager {
	
	private volatile Option option;
	
	public static OptionManager with() {
		return SingletonHolder.singleton;
	}
	
	private OptionManager() {
	}
	
	/**
	 * Saves off the calling thread and reports from the worker; a null option (missing or failed
	 * checkOptionParams) ends in onFailure.
	 */
	public void save(final Option option, final Option.OnOptionSaveCallback callback) {
		TaskControllerImpl.with().run(new Runnable() {
			@Override
			public void run() {
				if (option == null) {
					if (callback != null) {
						callback.onFailure("请检查SDK初始化参数：服务端地址ipAddress不能为空");
					}
					return;
				}
				// The option is stored before onSuccess runs, so the callback can already read
				// getGameId.
				OptionManager.this.option = option;
				if (callback != null) {
					callback.onSuccess(option);
				}
			}
		});
	}
	
	public String getGameId() {
		// The volatile field is read once into a local, so the null check and the value come from
		// the same object.
		Option current = option;
		return current == null || current.getGameId() == null ? "" : current.getGameId();
	}
	
	public String getGameName() {
		Option current = option;
		return current == null || current.getGameName() == null ? "" : current.getGameName();
	}
	
	private static class SingletonHolder {
		private static final OptionManager singleton = new OptionManager();
	}
}
