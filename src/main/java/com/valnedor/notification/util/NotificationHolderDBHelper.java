/*
 * Opens the app's SQLite database and defines its single table, which holds notification title,
 * content, package name, app name and time. getInstance hands out one shared helper, built lazily
 * with double-checked locking on the volatile field. The public constructor still allows separate
 * instances to be made.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationHolderDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "notification_holder";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "app.db";
    private static volatile NotificationHolderDBHelper uniqueInstance;

    /**
     * 构造函数，接收上下文参数
     **/
    public NotificationHolderDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static NotificationHolderDBHelper getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (NotificationHolderDBHelper.class) {
                if (uniqueInstance == null) {
                    // The context passed on the first call is the one kept; contexts passed later
                    // are ignored.
                    uniqueInstance = new NotificationHolderDBHelper(context);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 初始化数据库方法
     **/
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String Table_Script = "create table if not exists " + TABLE_NAME + "(" +
                "title text," +
                "content text, " +
                "packageName text, " +
                "appName text, " +
                "notificationTime integer" + ");";
        // Speeds lookups and sorting by notificationTime; unlike the table, it is created without
        // IF NOT EXISTS.
        final String Table_Index = "CREATE INDEX timestamp_index ON " + TABLE_NAME + " (notificationTime);";
        // execSQL 每次只执行一条语句
        db.execSQL(Table_Script);
        db.execSQL(Table_Index);
    }

    /**
     * 数据库更新方法
     **/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库更新升级时直接删除旧表，创建新表
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        // In SQLite, dropping the table also drops its index, so onCreate can create both again;
        // stored notifications are lost on every version change.
        onCreate(db);
    }
}
