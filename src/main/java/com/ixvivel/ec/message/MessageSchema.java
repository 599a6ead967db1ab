/*
 * Column names and SQL text for the local message table. getCreateSQL returns the create-table and
 * create-index statements in one string, separated by ';'. MessageStore splits them and runs each
 * in turn.
 */
package com.ixvivel.ec.message;

public class MessageSchema
{

	public static class MessageTable
	{
		public static final String TABLE_NAME = "t_message2";

		/**
		 * Primary key. MessageStore filters, sorts and pages by this column, so a duplicate
		 * serverid cannot be inserted twice.
		 */
		public static final String SERVERID = "serverid";//消息服务器id

		public static final String ID = "id";//消息id
		
		public static final String UID = "uid";//用户id
		
		public static final String TYPE = "type";//消息类型
		
		public static final String TITLE = "title";//消息标题

		public static final String CONTENT = "content";//消息内容
		
		public static final String IMAGE_URL = "imageUrl";//图片消息的图片地址
		
		public static final String LINK = "link";//链接地址
		
		public static final String LINK_NAME = "linkName";//链接名称
		
		public static final String TIME = "time";//消息发送时间
		
		public static final String NICKNAME = "nickname";//消息发送者
		
		public static final String SENDTIME = "sendTime";//消息发送时间
		
		public static final String USERID = "userId";//消息发送者id
		
		public static final String FROMLOGO = "fromLogo";//消息发送者头像
		
		/** 图片高度 */
		public static final String IMAGE_HEIGHT = "imageHeight";
		/** 图片宽度 */
		public static final String IMAGE_WIDTH = "imageWidth";
		
		/**
		 * The category is kept in the generic remark_01 column, not in a column named after it.
		 */
		public static final String CATEGORY = "remark_01";//消息分类
	}

	public static class SqlStatements
	{

		public static String getCreateSQL()
		{
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(MessageTable.TABLE_NAME);
			// The primary key is TEXT, so comparisons and sorting are textual: "9" sorts after
			// "10". Paging by serverid matches numeric order only when ids have the same length.
			sb.append("(").append(MessageTable.SERVERID).append(" TEXT PRIMARY KEY,");

			sb.append(MessageTable.ID).append(" TEXT,");
			sb.append(MessageTable.UID).append(" TEXT,");
			sb.append(MessageTable.TYPE).append(" TEXT,");
			sb.append(MessageTable.TITLE).append(" TEXT,");
			sb.append(MessageTable.CONTENT).append(" TEXT,");
			sb.append(MessageTable.IMAGE_URL).append(" TEXT,");
			sb.append(MessageTable.LINK).append(" TEXT,");
			sb.append(MessageTable.LINK_NAME).append(" TEXT,");
			sb.append(MessageTable.TIME).append(" TEXT,");
			sb.append(MessageTable.SENDTIME).append(" TEXT,");
			sb.append(MessageTable.NICKNAME).append(" TEXT,");
			sb.append(MessageTable.USERID).append(" TEXT,");
			sb.append(MessageTable.FROMLOGO).append(" TEXT,");
			sb.append(MessageTable.IMAGE_HEIGHT).append(" TEXT,");
			sb.append(MessageTable.IMAGE_WIDTH).append(" TEXT,");
			sb.append(MessageTable.CATEGORY).append(" TEXT,");
			// remark_02 has no constant and is never read or written by MessageStore. The ';'
			// after it is where MessageStore splits off the index statement.
			sb.append("remark_02").append(" TEXT);");
			sb.append("CREATE INDEX IF NOT EXISTS ").append("timeindex ");
			// The index named timeindex covers serverid, the column that selects filter and sort
			// by.
			sb.append("on ").append(MessageTable.TABLE_NAME).append("(").append(MessageTable.SERVERID).append(")");
			return sb.toString();
		}

		public static String getDropSQL()
		{
			// Dropping the table in SQLite also drops its index, so no separate statement is
			// needed.
			return "DROP TABLE IF EXISTS " + MessageTable.TABLE_NAME;
		}

	}

}
