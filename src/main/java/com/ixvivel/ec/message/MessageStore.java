/*
 * Single shared store for push messages in the local database. The first getInstance builds it on
 * DbManager's helper, and construction runs the schema's create statements. rowMapper turns rows
 * into PushMessage objects, and toContentValues does the reverse for insert. Both select methods
 * fetch the newest pageSize rows whose serverid is below a bound, then reverse them, so callers
 * receive them in ascending order.
 */
package com.ixvivel.ec.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvivel.ec.model.PushMessage;
import com.ixvivel.libs.database.BaseDao;
import com.ixvivel.libs.database.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared access point to the t_message2 table; maps rows to PushMessage and back.
 */
public class MessageStore
{

	/**
	 * Created by the first getInstance call and kept afterwards. Later calls ignore the context
	 * they pass.
	 */
	private static MessageStore instance;

	private BaseDao database;

	/**
	 * Each column is found by name, so the column order in the table does not matter. Every value
	 * is read as a string, including the image width and height.
	 */
	private BaseDao.RowMapper<PushMessage> rowMapper = new BaseDao.RowMapper<PushMessage>()
	{

		@Override
		public PushMessage mapRow(Cursor cursor, int index)
		{

			PushMessage message = new PushMessage();

			message.setServerid(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.SERVERID)));

			message.setId(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.ID)));

			message.setUid(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.UID)));

			message.setType(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.TYPE)));

			message.setTitle(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.TITLE)));

			message.setContent(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.CONTENT)));

			message.setImageUrl(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.IMAGE_URL)));

			message.setLink(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.LINK)));

			message.setLinkName(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.LINK_NAME)));

			message.setTime(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.TIME)));

			message.setSendTime(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.SENDTIME)));
			
			message.setFromLogo(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.FROMLOGO)));
			
			message.setNickname(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.NICKNAME)));
			
			message.setUser_id(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.USERID)));
			
			message.setImageWidth(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.IMAGE_WIDTH)));
			
			message.setImageHeight(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.IMAGE_HEIGHT)));

			message.setCategory(cursor.getString(cursor.getColumnIndex(MessageSchema.MessageTable.CATEGORY)));

			return message;
		}

	};

	public static MessageStore getInstance(Context context)
	{

		if(instance == null)
		{
			instance = new MessageStore(context);
		}
		return instance;
	}

	private MessageStore(Context context)
	{

		database = new BaseDao(DbManager.getInstance(context).getSQLiteOpenHelper());

		// Runs on every construction; the IF NOT EXISTS clauses make repeated runs leave existing
		// rows untouched. execSQL runs one statement, so the table and its index go one by one.
		for(String sql : MessageSchema.SqlStatements.getCreateSQL().split(";"))
		{
			database.getDb(true).execSQL(sql);
		}
	}

	/**
	 * Fills every column except remark_02. A null getter value is stored as SQL NULL.
	 */
	private ContentValues toContentValues(PushMessage message)
	{

		ContentValues values = new ContentValues();
		
		values.put(MessageSchema.MessageTable.SERVERID, message.getServerid());
		values.put(MessageSchema.MessageTable.ID, message.getId());
		values.put(MessageSchema.MessageTable.UID, message.getUid());
		values.put(MessageSchema.MessageTable.TYPE, message.getType());
		values.put(MessageSchema.MessageTable.TITLE, message.getTitle());
		values.put(MessageSchema.MessageTable.CONTENT, message.getContent());
		values.put(MessageSchema.MessageTable.IMAGE_URL, message.getImageUrl());
		values.put(MessageSchema.MessageTable.LINK, message.getLink());
		values.put(MessageSchema.MessageTable.LINK_NAME, message.getLinkName());
		values.put(MessageSchema.MessageTable.TIME, message.getTime());
		values.put(MessageSchema.MessageTable.NICKNAME, message.getNickname());
		values.put(MessageSchema.MessageTable.SENDTIME, message.getSendTime());
		values.put(MessageSchema.MessageTable.FROMLOGO, message.getFromLogo());
		values.put(MessageSchema.MessageTable.USERID, message.getUser_id());
		values.put(MessageSchema.MessageTable.IMAGE_HEIGHT, message.getImageHeight());
		values.put(MessageSchema.MessageTable.IMAGE_WIDTH, message.getImageWidth());
		values.put(MessageSchema.MessageTable.CATEGORY, message.getCategory());
		return values;
	}

	public long insert(PushMessage message)
	{

		// A null message returns -1, the same value SQLiteDatabase.insert returns when it fails,
		// for example on a duplicate serverid. Callers can test one sentinel for both cases.
		if(message == null)
		{
			return -1;
		}
		return database.getDb(true).insert(MessageSchema.MessageTable.TABLE_NAME, null, toContentValues(message));
	}

	public List<PushMessage> select(String uid, String serverid)
	{
		return select(uid, serverid, "10");
	}
	
	/**
	 * 查询serverid之前最新的pageSize条消息，按serverid升序返回
	 */
	public List<PushMessage> select(String uid, String serverid, String pageSize){
		// Matches rows with the given uid and a serverid below the bound, sorted by serverid
		// descending and capped at pageSize rows, which gives the newest ones. Example: stored ids
		// "11" through "35", a bound above all of them and pageSize "10" fetch 35 down to 26.
		List<PushMessage> newestFirst = database.selectForList(rowMapper, MessageSchema.MessageTable.TABLE_NAME, null,
				MessageSchema.MessageTable.UID + " =? and " + MessageSchema.MessageTable.SERVERID + " <?", new String[] { uid, serverid }, null,
				null, MessageSchema.MessageTable.SERVERID + " desc", pageSize);
		List<PushMessage> returnData = new ArrayList<PushMessage>(newestFirst.size());
		// Reverses the descending fetch, so the same example returns 26 through 35.
		for(int i = newestFirst.size() - 1; i >= 0; i--){
			returnData.add(newestFirst.get(i));
		}
		return returnData;
	}
	
	/**
	 * 按分类查询消息，按serverid升序返回
	 * @param uid
	 * @param serverid
	 * @param pageSize
	 * @param category
	 * @return
	 */
	public List<PushMessage> selectCategoryList(String uid, String serverid, String pageSize, String category){
		// Same paging as select, narrowed to rows whose category column equals the given value.
		List<PushMessage> newestFirst = database.selectForList(rowMapper, MessageSchema.MessageTable.TABLE_NAME, null,
				MessageSchema.MessageTable.UID + " =? and " + MessageSchema.MessageTable.SERVERID + " <? and " + MessageSchema.MessageTable.CATEGORY + " = ?", new String[] { uid, serverid, category }, null,
				null, MessageSchema.MessageTable.SERVERID + " desc", pageSize);
		List<PushMessage> returnData = new ArrayList<PushMessage>(newestFirst.size());
		for(int i = newestFirst.size() - 1; i >= 0; i--){
			returnData.add(newestFirst.get(i));
		}
		return returnData;
	}

}
