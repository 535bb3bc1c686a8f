/*
 * Persists the current account, the current secondary login and the login history in a private
 * SQLite file, and mirrors the first two in memory. Table layouts and row mapping come from
 * reflection over @Table and @Column fields: createTable, insert and query all work from the same
 * field list. One lock guards the helper, the cache and every database access. The cache is filled
 * once by load and afterwards changed only by the write methods. The two asynchronous save methods
 * do their work on a TaskControllerImpl worker and post their callback back through post.
 */
package com.cylanex.sdk.ui.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.LoginRecord;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * description 当前账号、当前小号和登录记录，存在 SQLite（表结构来自 @Table/@Column），读取走内存缓存。
 * 表 account 和 secondary_account 只存当前的一条；login_record 按账号一条，最近登录的在前。
 */
public class AccountManager {
	
	private static final String DB_NAME    = "ycsdk_account.db";
	private static final int    DB_VERSION = 1;
	
	/**
	 * Each path that touches helper, loaded, account, secondaryAccount or the database runs inside
	 * a synchronized block on this object.
	 */
	private final Object                      lock = new Object();
	private       SQLiteOpenHelper            helper;
	/**
	 * Set once load has read both tables. After that the cache is never reread from disk, so any
	 * write must update both the table and the matching field.
	 */
	private       boolean                     loaded;
	private       Account                     account;
	private       SecondaryAccountLoginResult secondaryAccount;
	
	/**
	 * The holder class is initialised on the first call, which creates the single instance lazily
	 * and thread-safely through class initialisation.
	 */
	public static AccountManager with() {
		return SingletonHolder.singleton;
	}
	
	AccountManager() {
	}
	
	// ------------------------------------------------------------------ 主账号
	
	/**
	 * 当前账号的 token，没有时为 ""
	 */
	public String getToken() {
		Account current = getAccount();
		return current == null ? "" : current.getToken();
	}
	
	/**
	 * A stored account with a non-empty token.
	 */
	public boolean isAuthToken() {
		return TextHelper.isNotEmpty(getToken());
	}
	
	public Account getAccount() {
		// The first call of any accessor fills the cache from disk while holding the lock.
		synchronized (lock) {
			load();
			return account;
		}
	}
	
	public int getId() {
		Account current = getAccount();
		// 0 means there is no stored account.
		return current == null ? 0 : current.getId();
	}
	
	public String getUsername() {
		Account current = getAccount();
		return current == null || current.getUsername() == null ? "" : current.getUsername();
	}
	
	/**
	 * Makes the account the current one, synchronously. When the same account comes back without
	 * a token (a user-info refresh), the stored token is kept.
	 */
	public void modifyAccount(Account newAccount) {
		if (newAccount == null) {
			return;
		}
		synchronized (lock) {
			load();
			// Example: the stored account has id 7 and token "abc", and a refreshed account with
			// id 7 arrives with an empty token, so it is saved with "abc". If the id differs, it
			// is saved with an empty token. The passed object itself is changed.
			if (TextHelper.isEmpty(newAccount.getToken()) && account != null && account.getId() == newAccount.getId()) {
				newAccount.setToken(account.getToken());
			}
			SQLiteDatabase db = getDatabase();
			// Delete and insert commit together. If insert throws, endTransaction rolls back to
			// the previous row, the exception propagates, and the cache is left unchanged.
			db.beginTransaction();
			try {
				db.delete(tableName(Account.class), null, null);
				insert(db, newAccount);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			account = newAccount;
		}
	}
	
	/**
	 * Stores the account as the current one and records the login name, off the main thread; the
	 * callback gets true or false on the main thread.
	 */
	public void save(final Account newAccount, final String loginName, final AuthType type, final Callback.Callable<Boolean> callback) {
		TaskControllerImpl.with().run(new Runnable() {
			@Override
			public void run() {
				boolean success;
				try {
					// Any exception from the database is caught below and turns into false instead
					// of reaching the worker.
					modifyAccount(newAccount);
					// The login record is written only for a non-empty name. A null type is stored
					// as "". This also happens when newAccount is null.
					if (TextHelper.isNotEmpty(loginName)) {
						saveLoginRecord(new LoginRecord(loginName, type == null ? "" : type.name(), System.currentTimeMillis()));
					}
					// modifyAccount silently ignores null, so a null account reports false even
					// though nothing threw.
					success = newAccount != null;
				} catch (Throwable e) {
					LogHelper.e("保存账号失败：" + e.getMessage());
					success = false;
				}
				final boolean result = success;
				TaskControllerImpl.with().post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.call(result);
						}
					}
				});
			}
		});
	}
	
	public void clearAccount() {
		synchronized (lock) {
			// Clearing the account leaves the secondary account and the login records in place.
			load();
			getDatabase().delete(tableName(Account.class), null, null);
			account = null;
		}
	}
	
	// ------------------------------------------------------------------ 小号
	
	public SecondaryAccountLoginResult getSecondaryAccount() {
		synchronized (lock) {
			load();
			return secondaryAccount;
		}
	}
	
	/**
	 * 当前小号的 uid，没有时为 ""
	 */
	public String getUid() {
		SecondaryAccountLoginResult current = getSecondaryAccount();
		return current == null || current.getUid() == null ? "" : current.getUid();
	}
	
	public String getUserPlayToken() {
		SecondaryAccountLoginResult current = getSecondaryAccount();
		return current == null || current.getUserPlayToken() == null ? "" : current.getUserPlayToken();
	}
	
	public String getSecondaryAccountNickname() {
		SecondaryAccountLoginResult current = getSecondaryAccount();
		return current == null || current.getNickname() == null ? "" : current.getNickname();
	}
	
	/**
	 * Stores the secondary login as the current one off the main thread, then always hands it to
	 * the callback on the main thread.
	 */
	public void saveSecondaryAccount(final SecondaryAccountLoginResult result, final OnConsumer<SecondaryAccountLoginResult> callback) {
		TaskControllerImpl.with().run(new Runnable() {
			@Override
			public void run() {
				try {
					// On null or on a failed write the cache keeps the previous secondary account.
					// The callback still receives the argument, which was not stored.
					if (result != null) {
						synchronized (lock) {
							load();
							SQLiteDatabase db = getDatabase();
							db.beginTransaction();
							try {
								db.delete(tableName(SecondaryAccountLoginResult.class), null, null);
								insert(db, result);
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
							secondaryAccount = result;
						}
					}
				} catch (Throwable e) {
					LogHelper.e("保存小号失败：" + e.getMessage());
				}
				TaskControllerImpl.with().post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.accept(result);
						}
					}
				});
			}
		});
	}
	
	public void clearSecondaryAccount() {
		synchronized (lock) {
			load();
			// The main account is left untouched.
			getDatabase().delete(tableName(SecondaryAccountLoginResult.class), null, null);
			secondaryAccount = null;
		}
	}
	
	// ------------------------------------------------------------------ 登录记录
	
	/**
	 * 登录记录，最近登录的在前
	 */
	public List<LoginRecord> getLoginRecords() {
		synchronized (lock) {
			// Not cached. Each call queries the table again and returns a new list.
			return query(getDatabase(), LoginRecord.class, "login_time DESC");
		}
	}
	
	public void deleteLoginRecord(String loginName) {
		synchronized (lock) {
			// account is the primary key of this table, so at most one row is removed. An unknown
			// name removes nothing.
			getDatabase().delete(tableName(LoginRecord.class), "account = ?", new String[]{loginName});
		}
	}
	
	private void saveLoginRecord(LoginRecord record) {
		synchronized (lock) {
			// Insert replaces on primary-key conflict. Logging in again with the same name
			// overwrites its row and its login_time, which moves it to the front of
			// getLoginRecords.
			insert(getDatabase(), record);
		}
	}
	
	// ------------------------------------------------------------------ 存储
	
	private void load() {
		// Runs at most once per instance. Every caller holds the lock.
		if (loaded) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		List<Account> accounts = query(db, Account.class, null);
		// Only the first row is used. Each write to these two tables deletes all rows before
		// inserting, so each holds at most one.
		account = accounts.isEmpty() ? null : accounts.get(0);
		List<SecondaryAccountLoginResult> secondaryAccounts = query(db, SecondaryAccountLoginResult.class, null);
		secondaryAccount = secondaryAccounts.isEmpty() ? null : secondaryAccounts.get(0);
		loaded = true;
	}
	
	private SQLiteDatabase getDatabase() {
		// The helper is created on the first database access, using the application context from
		// ApplicationWrapper.
		if (helper == null) {
			Context context = ApplicationWrapper.context();
			helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					createTable(db, Account.class);
					createTable(db, SecondaryAccountLoginResult.class);
					createTable(db, LoginRecord.class);
				}
				
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Opening the writable database is what triggers onCreate on a fresh install.
		return helper.getWritableDatabase();
	}
	
	private static String tableName(Class<?> type) {
		// The class must carry @Table. Without it getAnnotation returns null and this throws
		// NullPointerException.
		return type.getAnnotation(Table.class).name();
	}
	
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		// Only fields declared on the class itself are used, not inherited ones. Java does not fix
		// their order, so the code looks columns up by name and never by position.
		for (Field field : type.getDeclaredFields()) {
			if (field.getAnnotation(Column.class) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
	
	private static void createTable(SQLiteDatabase db, Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Column column = field.getAnnotation(Column.class);
			Class<?> fieldType = field.getType();
			// Only String maps to TEXT. int, long, boolean and any other type become INTEGER.
			String sqlType = fieldType == String.class ? "TEXT" : "INTEGER";
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(column.name()).append("\" ").append(sqlType);
			if (column.isId()) {
				sql.append(" PRIMARY KEY");
				if (column.autoGen() && sqlType.equals("INTEGER")) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}
	
	/**
	 * Insert or replace by the id column; values go in as parameters.
	 */
	private static void insert(SQLiteDatabase db, Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				Column column = field.getAnnotation(Column.class);
				Object value = field.get(entity);
				if (column.isId() && column.autoGen() && value instanceof Number && ((Number) value).longValue() == 0) {
					continue;
				}
				if (value == null) {
					values.putNull(column.name());
				} else if (value instanceof Integer) {
					values.put(column.name(), (Integer) value);
				} else if (value instanceof Long) {
					values.put(column.name(), (Long) value);
				} else if (value instanceof Boolean) {
					// Booleans are stored as 1 or 0, matching how query reads them back. Any other
					// non-null type is stored as its String.valueOf text.
					values.put(column.name(), (Boolean) value ? 1 : 0);
				} else {
					values.put(column.name(), String.valueOf(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insertWithOnConflict(tableName(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	private static <T> List<T> query(SQLiteDatabase db, Class<T> type, String orderBy) {
		List<T> list = new ArrayList<>();
		List<Field> fields = columns(type);
		// All rows and all columns, unfiltered, optionally ordered by orderBy.
		Cursor cursor = db.query(tableName(type), null, null, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor the reflection call can reach. Any reflection or
				// cursor failure is rethrown as IllegalStateException.
				T entity = type.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// A column missing from the table or holding NULL leaves the field at its Java
					// default.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> fieldType = field.getType();
					if (fieldType == int.class || fieldType == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (fieldType == long.class || fieldType == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (fieldType == boolean.class || fieldType == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed on success and on failure.
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Holder for the lazily created shared instance returned by with.
	 */
	private static class SingletonHolder {
		private static final AccountManager singleton = new AccountManager();
	}
}
