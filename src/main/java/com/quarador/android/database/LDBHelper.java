/*
 * Wraps one OrmLiteSqliteOpenHelper for the file quarador_framework.db behind static methods keyed
 * by entity class. Every method goes through getDao, which rebuilds the helper when the
 * application context changes, creates the class's table on first use and returns its Dao.
 * Failures are caught per call and logged under TAG; queries then return null and writes return 0,
 * so a caller cannot tell a failed write from one that changed no rows. The schema version is
 * fixed at 1, and tables come from createTableIfNotExists instead of onCreate.
 */
package com.quarador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 框架的本地数据库(SQLite，ORMLite)。表在第一次使用时创建；出错时记录日志并返回null/0。
 */
public class LDBHelper extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = "LDBHelper";
	private static final String DATABASE_NAME = "quarador_framework.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared state updated under getDao's class lock: the open helper, the application context it
	 * was built for, and the classes whose tables have been checked since.
	 */
	private static LDBHelper _helper = null;
	private static Context _appContext = null;
	/**
	 * Records only the table checks made by this process; it is emptied whenever the helper is
	 * rebuilt.
	 */
	private static Set<Class<?>> _tables = new HashSet<Class<?>>();

	private LDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Empty because each table is created for its class on first use in getDao.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
	}

	/**
	 * Nothing migrates here; a changed entity class does not alter a table that already exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
	}

	/** 取得表的Dao，所属应用变化时重新打开数据库，表不存在时先创建 */
	private static synchronized <T> Dao<T, ?> getDao(Context c, Class<T> cls) throws Exception
	{
		// Comparing application contexts lets every Activity of the same app share one helper; a
		// different application context opens a new helper and forgets which tables were checked.
		Context app = c.getApplicationContext();
		if(_helper == null || _appContext != app)
		{
			_helper = new LDBHelper(app);
			_appContext = app;
			_tables.clear();
		}
		// Example: the first call for LoginLog runs createTableIfNotExists and records LoginLog;
		// later calls go straight to getDao.
		if(!_tables.contains(cls))
		{
			TableUtils.createTableIfNotExists(_helper.getConnectionSource(), cls);
			_tables.add(cls);
		}
		// The id type of the entity is not known here, hence the wildcard in the Dao type.
		Dao<T, ?> dao = _helper.getDao(cls);
		return dao;
	}

	public static <T> void createTable(Context c, Class<T> cls)
	{
		try {
			// Only the side effect of opening the helper and creating the table matters; the Dao
			// is discarded.
			getDao(c, cls);
		} catch (Exception e) {
			Log.e(TAG, "createTable " + cls.getSimpleName(), e);
		}
	}

	public static <T> QueryBuilder<T, ?> getQueryBuilder(Context c, Class<T> cls)
	{
		try {
			// Null on failure, so a caller must check before building the query.
			return getDao(c, cls).queryBuilder();
		} catch (Exception e) {
			Log.e(TAG, "getQueryBuilder " + cls.getSimpleName(), e);
			return null;
		}
	}

	public static <T> DeleteBuilder<T, ?> getDeleteBuilder(Context c, Class<T> cls)
	{
		try {
			return getDao(c, cls).deleteBuilder();
		} catch (Exception e) {
			Log.e(TAG, "getDeleteBuilder " + cls.getSimpleName(), e);
			return null;
		}
	}

	public static <T> List<T> query(Context c, Class<T> cls, PreparedQuery<T> query)
	{
		try {
			return getDao(c, cls).query(query);
		} catch (Exception e) {
			Log.e(TAG, "query " + cls.getSimpleName(), e);
			return null;
		}
	}

	public static <T> T queryForFirst(Context c, Class<T> cls, PreparedQuery<T> query)
	{
		try {
			// Returns null both when no row matches and when the query fails.
			return getDao(c, cls).queryForFirst(query);
		} catch (Exception e) {
			Log.e(TAG, "queryForFirst " + cls.getSimpleName(), e);
			return null;
		}
	}

	public static <T> GenericRawResults<T> queryRaw(Context c, Class<T> cls, String sql, RawRowMapper<T> mapper)
	{
		try {
			// sql goes to ORMLite unchanged, and mapper turns each raw row into a T.
			return getDao(c, cls).queryRaw(sql, mapper);
		} catch (Exception e) {
			Log.e(TAG, "queryRaw " + cls.getSimpleName(), e);
			return null;
		}
	}

	public static <T> int create(Context c, Class<T> cls, T data)
	{
		try {
			// The number of rows created, or 0 on failure.
			return getDao(c, cls).create(data);
		} catch (Exception e) {
			Log.e(TAG, "create " + cls.getSimpleName(), e);
			return 0;
		}
	}

	public static <T> int createOrUpdate(Context c, Class<T> cls, T data)
	{
		try {
			// Gives the number of changed lines whether it inserted or updated; 0 means failure or
			// no change.
			return getDao(c, cls).createOrUpdate(data).getNumLinesChanged();
		} catch (Exception e) {
			Log.e(TAG, "createOrUpdate " + cls.getSimpleName(), e);
			return 0;
		}
	}

	public static <T> int update(Context c, Class<T> cls, T data)
	{
		try {
			return getDao(c, cls).update(data);
		} catch (Exception e) {
			Log.e(TAG, "update " + cls.getSimpleName(), e);
			return 0;
		}
	}

	public static <T> int delete(Context c, Class<T> cls, T data)
	{
		try {
			return getDao(c, cls).delete(data);
		} catch (Exception e) {
			Log.e(TAG, "delete " + cls.getSimpleName(), e);
			return 0;
		}
	}

	/**
	 * Deletes every object in the collection in one call and returns the rows removed, 0 on
	 * failure.
	 */
	public static <T> int delete(Context c, Class<T> cls, Collection<T> datas)
	{
		try {
			return getDao(c, cls).delete(datas);
		} catch (Exception e) {
			Log.e(TAG, "delete " + cls.getSimpleName(), e);
			return 0;
		}
	}

	public static <T> int delete(Context c, Class<T> cls, PreparedDelete<T> delete)
	{
		try {
			return getDao(c, cls).delete(delete);
		} catch (Exception e) {
			Log.e(TAG, "delete " + cls.getSimpleName(), e);
			return 0;
		}
	}

	public static <T> int deleteAll(Context c, Class<T> cls)
	{
		try {
			// getDao runs first for its side effects: it opens or reopens _helper and creates the
			// table, so clearTable gets a helper and an existing table; the count clearTable
			// reports is returned.
			getDao(c, cls);
			return TableUtils.clearTable(_helper.getConnectionSource(), cls);
		} catch (Exception e) {
			Log.e(TAG, "deleteAll " + cls.getSimpleName(), e);
			return 0;
		}
	}
}
