/*
 * Holds one captured notification (title, content, package, app label, timestamp) and moves it
 * between memory, a SQLite table named notification_holder, and JSON. saveToSQLite inserts the
 * record and, in the same transaction, prunes rows more than three days older than it.
 * getAllFromSqlite reads every row back through parseNotificationHolder. The public constructors
 * turn null text into empty strings, except the package name, while the cursor path sets fields
 * directly, so the getters are what give null-free text.
 */
package com.valnedor.notification.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnedor.notification.util.NotificationHolderDBHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHolder {
    public String title;
    public String content;
    public String packageName;
    public String appName;
    /**
     * Defaults to true and is not among the stored columns, so records read back from the database
     * or JSON, or made by clone, start with true.
     */
    public boolean shouldBoradcast = true;
    public long notificationTime;
    /**
     * Projection for getAllFromSqlite; the names must match the table columns and the keys
     * parseNotificationHolder reads.
     */
    public static final String[] NOTIFICATION_HOLDER_COLUMNS = {"title", "content", "packageName", "appName", "notificationTime"};


    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getAppName() {
        return appName == null ? "" : appName;
    }

    public boolean isShouldBoradcast() {
        return shouldBoradcast;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    /**
     * packageName is the only text argument kept as null; a null time becomes 0.
     */
    public NotificationHolder(String title, String content, String packageName, String appName, Long notificationTime) {
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.packageName = packageName;
        this.appName = appName == null ? "" : appName;
        this.notificationTime = notificationTime == null ? 0L : notificationTime;
    }


    @Override
    public String toString() {
        // Reads the fields directly, so a null field prints as "null" rather than empty.
        return "\nappName:" + appName +
                "\ntitle:" + title +
                "\ncontent:" + content +
                "\npackageName:" + packageName +
                "\ntimeStamp:" + notificationTime;
    }

    @Override
    public NotificationHolder clone() {
        // Copies only the five stored values, so shouldBoradcast returns to its default of true;
        // the long time is boxed to fit the constructor.
        return new NotificationHolder(this.title, this.content, this.packageName, this.appName, this.notificationTime);
    }

    public void saveToSQLite(Context mContext) {
        SQLiteDatabase db = NotificationHolderDBHelper.getInstance(mContext).getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("packageName", packageName);
        values.put("appName", appName);
        values.put("notificationTime", notificationTime);
        // Insert first, then delete rows whose notificationTime is below this record's time minus
        // 259,200,000 ms (three days). The cutoff depends on the new record, not the current
        // clock, and the int product fits without overflow.
        db.insert("notification_holder", null, values);
//        删除超过3天的通知记录
        db.delete("notification_holder", "notificationTime < ?",
                new String[]{String.valueOf(notificationTime - 3 * 24 * 60 * 60 * 1000)});
        // Marking success before endTransaction commits the insert and the prune together; without
        // it endTransaction rolls both back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public static ArrayList<NotificationHolder> getAllFromSqlite(Context context) {
        SQLiteDatabase db = NotificationHolderDBHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = db.query("notification_holder", NOTIFICATION_HOLDER_COLUMNS,
                null, null, null, null, null);
        ArrayList<NotificationHolder> result = new ArrayList<>();
        // The query has no selection or ORDER BY, so every row is returned in whatever order
        // SQLite yields.
        while (cursor.moveToNext()) {
            result.add(parseNotificationHolder(cursor));
        }
        cursor.close();
        return result;
    }

    public static NotificationHolder parseNotificationHolder(Cursor cursor) {
        // Uses the no-argument constructor and assigns raw cursor values, so null columns stay
        // null in the fields; callers should use the getters for null-free text.
        NotificationHolder notificationHolder = new NotificationHolder();
        notificationHolder.title = cursor.getString(cursor.getColumnIndex("title"));
        notificationHolder.content = cursor.getString(cursor.getColumnIndex("content"));
        notificationHolder.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        notificationHolder.appName = cursor.getString(cursor.getColumnIndex("appName"));
        notificationHolder.notificationTime = cursor.getLong(cursor.getColumnIndex("notificationTime"));
        return notificationHolder;
    }

    /**
     * Every key is required: getString or getLong throws JSONException if one is missing.
     */
    public NotificationHolder(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.getString("title");
        this.content = jsonObject.getString("content");
        this.packageName = jsonObject.getString("packageName");
        this.appName = jsonObject.getString("appName");
        this.notificationTime = jsonObject.getLong("notificationTime");
    }

    /**
     * Used by parseNotificationHolder; leaves all text fields null and the time 0.
     */
    public NotificationHolder() {
    }
}
