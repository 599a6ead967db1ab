/*
 * Wraps an SQLiteOpenHelper with table-level delete, existence, select and update helpers, and
 * each call fetches a writable database for changes or a readable one for queries through getDb.
 * Most helpers match a single column against one bound "=?" argument. The ById variants use the
 * primaryKey field, which defaults to "_id" and can be changed with setPrimaryKey. Query rows
 * become objects through a caller-supplied RowMapper, and every helper that opens a cursor closes
 * it in a finally block.
 */
package com.ixvivel.libs.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有数据库操作的基本类
 */
public class BaseDao {
	/**
	 * Source of every database handle; no database object is stored here, the helper is asked
	 * again on each call.
	 */
	protected SQLiteOpenHelper helper;
	
	/**
	 * Column used by deleteById, isExistsById and updateByKeyId; setPrimaryKey changes it for all
	 * later calls.
	 */
	protected String primaryKey = "_id";


	public BaseDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}
	
	public BaseDao(SQLiteOpenHelper helper,String primaryKey){
		this(helper);
		setPrimaryKey(primaryKey);
	}

	public int deleteAllData(String tableName) {
		return getDb(true).delete(tableName, null, null);
	}

	public int deleteByField(String tableName, String key, String value) {
		return getDb(true).delete(tableName, key + "=?",
				new String[] { value });
	}
	
	public int deleteByFields(String tableName, String[] keys, String[] values) {
		
		// With no keys there is no WHERE clause to build, so -10 is returned instead of a row
		// count; values must hold one entry per key, in the same order.
		if(keys.length <= 0){
			// 不合法
			return -10;
		}
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i< keys.length; i++){
			sb.append(keys[i] + "=?");
			sb.append(" and ");
		}
		int len = sb.toString().length();
		// Each key appends "=?" and " and ", so the last five characters are the trailing " and ":
		// keys {"a","b"} give "a=? and b=?".
		String whereClase = sb.delete(len - 5, len).toString();
		
		return getDb(true).delete(tableName, whereClase,
				values);
	}

	/**
	 * 根据 { primaryKey : value } 删除记录
	 * @param tableName
	 * @param value
	 * @return
	 */
	public int deleteById(String tableName, String value) {
		return deleteByField(tableName, primaryKey, value);
	}
	
	public SQLiteDatabase getDb(boolean isWriteable) {
		if (isWriteable) {
			return helper.getWritableDatabase();
		} else {
			return helper.getReadableDatabase();
		}
	}
	
	public String getPrimaryKey() {
		return primaryKey;
	}
	/**
	 * 查询由给定的字段名和值确定的记录是否存在
	 * @param tableName
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean isExistByField(String tableName, String key, String value) {
		// Table and column names are joined into the SQL text as given; only the value is bound to
		// the placeholder.
		String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE " + key
				+ " =?";
		return isExistBySQL(sql, new String[] { value });
	}

	public boolean isExistBySQL(String sql, String[] bindArgs) {
		boolean ret = false;
		Cursor cursor = getDb(false).rawQuery(sql,
				bindArgs);
		try {
			if (cursor.moveToFirst()) {
				// Reads the first column of the first row as an int, so the SQL must put a count
				// there; a result with no rows leaves ret false.
				ret = cursor.getInt(0) > 0;
			}
		} finally {
			cursor.close();
		}
		return ret;
	}

	public boolean isExistsById(String tableName, String value) {
		return isExistByField(tableName, primaryKey, value);
	}

	/**
	 * 查询返回全部数据
	 * @param mapper
	 * @param tableName
	 * @param columns
	 * @return
	 */
	public <T> List<T> selectForAll(RowMapper<T> mapper, String tableName,
			String[] columns) {

		List<T> list = new ArrayList<T>();

		Cursor cursor = getDb(false).query(tableName, columns,
				null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Rows the mapper maps to null are skipped; mapRow is then called a second time
				// for the value that is added, and rowNum is passed as 1 for every row.
				if (mapper.mapRow(cursor, 1) != null) {
					list.add(mapper.mapRow(cursor, 1));
				}
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	public  Cursor selectForList(
			String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
		return getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public <T> List<T> selectForList(RowMapper<T> mapper, String tableName,
			String[] columns, String whereCaluse, String[] whereArgs,
			String groupBy, String having, String orderBy, String limit) {

		List<T> list = new ArrayList<T>();

		Cursor cursor = getDb(false).query(tableName, columns,
				whereCaluse, whereArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				// Unlike selectForAll, null results from the mapper are kept in the list, and
				// rowNum is again 1 for each row.
				list.add(mapper.mapRow(cursor, 1));
			}
		} finally {
			cursor.close();
		}

		return list;

	}

	/**
	 * 查询单条数据，如有多条记录，返回第一条数据
	 * @param mapper
	 * @param tableName
	 * @param columns
	 * @param whereCaluse
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public <T> T selectForObject(RowMapper<T> mapper, String tableName,
			String[] columns, String whereCaluse, String[] whereArgs,
			String groupBy, String having, String orderBy, String limit) {

		Cursor cursor = getDb(false).query(tableName, columns,
				whereCaluse, whereArgs, groupBy, having, orderBy, limit);
		try {
			if (cursor.moveToFirst()) {
				// Only the first row is mapped, and rowNum receives the cursor's total row count,
				// not a row index; returning here still runs the finally that closes the cursor.
				return mapper.mapRow(cursor, cursor.getCount());
			}
		} finally {
			cursor.close();
		}

		return null;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int updateByField(String tableName, String key, String value,
			ContentValues values) {
		return getDb(true).update(tableName, values,
				key + "=?", new String[] { value });
	}

	/**
	 * 更新数据，根据 { primary_key : key }
	 * @param tableName 表名
	 * @param key 主键值
	 * @param values
	 * @return
	 */
	public int updateByKeyId(String tableName, String key, ContentValues values) {
		// Same as updateByField on the primaryKey column; returns the number of rows changed.
		return getDb(true).update(tableName, values, primaryKey
				+ "=?", new String[] { key });
	}

	/**
	 * Callback that turns the cursor's current row into an object; the caller positions the cursor
	 * and closes it after mapping, so the mapper must not keep it.
	 */
	public static interface RowMapper<T> {
		/**
		 * 
		 * @param cursor 要处理的结果集
		 * @param rowNum 当前处理的行，也即第几条数据
		 * @return
		 */
		T mapRow(Cursor cursor, int rowNum);
	}

}
