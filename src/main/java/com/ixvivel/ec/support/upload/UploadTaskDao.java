/*
 * Stores upload tasks in SQLite through BaseDao as a single process-wide instance. The constructor
 * creates the table when it is missing, and rowMapper and toContentValues convert between table
 * columns and UploadTask fields. Updates and deletes find a task by uid and file path, and the
 * list queries return a user's tasks newest first by _id.
 */
package com.ixvivel.ec.support.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.libs.database.BaseDao;
import com.ixvivel.libs.database.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload tasks in table t_upload_task; a task is known by its uid and local file path.
 */
public class UploadTaskDao {

    private static final String TABLE = "t_upload_task";
    /**
     * IF NOT EXISTS lets the constructor run this on every start without losing existing rows. _id
     * only orders rows and is never written by this class.
     */
    private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, uid TEXT,"
            + " filePath TEXT, fileName TEXT, imgUrl TEXT, title TEXT, detailsUrl TEXT, uploadStatus INTEGER, percent INTEGER)";
    /**
     * No unique constraint backs this pair, so inserting the same uid and filePath twice stores
     * two rows, and update and delete then affect both.
     */
    private static final String WHERE_TASK = "uid=? AND filePath=?";

    private static UploadTaskDao instance;

    private BaseDao database;

    private BaseDao.RowMapper<UploadTask> rowMapper = new BaseDao.RowMapper<UploadTask>() {
        @Override
        public UploadTask mapRow(Cursor cursor, int rowNum) {
            UploadTask task = new UploadTask();
            task.setId(cursor.getString(cursor.getColumnIndex("id")));
            task.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            task.setFliePath(cursor.getString(cursor.getColumnIndex("filePath")));
            task.setFlieName(cursor.getString(cursor.getColumnIndex("fileName")));
            task.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            task.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            task.setDetailsUrl(cursor.getString(cursor.getColumnIndex("detailsUrl")));
            task.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
            task.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
            return task;
        }
    };

    public static synchronized UploadTaskDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no reference to the Activity
            // that first asked for it.
            instance = new UploadTaskDao(context.getApplicationContext());
        }
        return instance;
    }

    private UploadTaskDao(Context context) {
        database = new BaseDao(DbManager.getInstance(context).getSQLiteOpenHelper());
        database.getDb(true).execSQL(CREATE_SQL);
    }

    /**
     * Leaves _id out so that SQLite assigns it on insert. The same values serve inserts and
     * updates, so an update rewrites every column, including id and uid.
     */
    private ContentValues toContentValues(UploadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("uid", task.getUid());
        values.put("filePath", task.getFliePath());
        values.put("fileName", task.getFlieName());
        values.put("imgUrl", task.getImgUrl());
        values.put("title", task.getTitle());
        values.put("detailsUrl", task.getDetailsUrl());
        values.put("uploadStatus", task.getUploadStatus());
        values.put("percent", task.getPercent());
        return values;
    }

    /**
     * Returns SQLiteDatabase.insert's new row id, which is -1 when the insert fails.
     */
    public long insertUploadTask(UploadTask task) {
        return database.getDb(true).insert(TABLE, null, toContentValues(task));
    }

    /**
     * Returns the number of rows changed; 0 means no row matched the task's uid and file path.
     */
    public int updateUploadTask(UploadTask task) {
        return database.getDb(true).update(TABLE, toContentValues(task), WHERE_TASK, new String[] {task.getUid(), task.getFliePath()});
    }

    public int deleteUploadTask(UploadTask task) {
        return database.deleteByFields(TABLE, new String[] {"uid", "filePath"}, new String[] {task.getUid(), task.getFliePath()});
    }

    /** null when the user has no task for that file. */
    public UploadTask selectUploadTaskForPath(String uid, String path) {
        return database.selectForObject(rowMapper, TABLE, null, WHERE_TASK, new String[] {uid, path}, null, null, null, null);
    }

    public UploadTask selectUploadTaskForVideoId(String id) {
        return database.selectForObject(rowMapper, TABLE, null, "id=?", new String[] {id}, null, null, null, null);
    }

    public List<UploadTask> selectAllUploadTasks(String uid) {
        return database.selectForList(rowMapper, TABLE, null, "uid=?", new String[] {uid}, null, null, "_id DESC", null);
    }

    /** All of the user's tasks, newest first, those not in status doneStatus before those that are. */
    public List<UploadTask> selectAllUploadingData(String uid, int doneStatus) {
        List<UploadTask> list = new ArrayList<UploadTask>();
        // The expression "uploadStatus=?" sorts as 0 for unfinished tasks and 1 for finished ones,
        // so unfinished tasks come first. For example, with doneStatus 2 and rows (_id 7, status
        // 2), (_id 5, status 1) and (_id 3, status 0), the order is 5, 3, 7.
        Cursor cursor = database.getDb(false).rawQuery("SELECT * FROM " + TABLE + " WHERE uid=? ORDER BY uploadStatus=?, _id DESC",
                new String[] {uid, String.valueOf(doneStatus)});
        try {
            while (cursor.moveToNext()) {
                // rowMapper ignores its row number, so passing a constant 1 has no effect.
                list.add(rowMapper.mapRow(cursor, 1));
            }
        } finally {
            // The cursor is closed even when mapping a row throws.
            cursor.close();
        }
        return list;
    }
}
