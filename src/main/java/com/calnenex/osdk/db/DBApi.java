/*
 * Keeps records and their per-file items in two SQLite tables, linked through
 * record_item.recordId, which holds the record's id. Every public method reaches the database
 * through db(), which builds the helper lazily from the context EcgOpenApi reports. Reads fill a
 * Record column by column and then load that record's items. Writes turn a Record into
 * ContentValues through values(), with the two int arrays stored as comma-joined text; removal
 * deletes the items before the record.
 */
package com.calnenex.osdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenex.osdk.EcgOpenApi;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;

import java.util.ArrayList;

/**
 * The open SDK's records and their files (record_item), in the SQLite database of the context
 * the SDK was initialised with. Records are read with their items.
 */
public class DBApi {
    private static final String RECORD = "record";
    private static final String ITEM = "record_item";
    /**
     * Created lazily in getInstance and then shared by every caller.
     */
    private static DBApi instance;

    private Context context;
    private SQLiteOpenHelper helper;

    public static synchronized DBApi getInstance() {
        if (instance == null) {
            instance = new DBApi();
        }
        return instance;
    }

    /**
     * Builds the helper on first use, or again when EcgOpenApi reports a different non-null
     * context (compared by identity); a null context keeps the existing helper. It is synchronized
     * so that two threads cannot build two helpers at once.
     */
    private synchronized SQLiteDatabase db() {
        Context app = EcgOpenApi.getInstance().getAppContext();
        if (helper == null || (app != null && app != context)) {
            context = app;
            helper = new SQLiteOpenHelper(app, "osdk.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // heartRect and rhythmRect hold int arrays as comma-joined text, and the
                    // autoincrement ids are read back as strings.
                    db.execSQL("CREATE TABLE " + RECORD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                            + " fileUniqueId TEXT, duration TEXT, size TEXT, deviceId TEXT, createRecordTime TEXT,"
                            + " md5 TEXT, averageHeartRate TEXT, normalRange TEXT, suspectedRisk TEXT,"
                            + " serverFileId TEXT, dataFileStatus INTEGER, heartRect TEXT, rhythmRect TEXT,"
                            + " rhythmType INTEGER)");
                    db.execSQL("CREATE TABLE " + ITEM + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " recordId INTEGER, fileTime TEXT, fileName TEXT, fileNum INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** oldest first */
    public ArrayList<Record> getAllRecordByAsc() {
        return records(null, null);
    }

    /** the user's records still to upload, repair or delete (status 11, 12, 42, 43) */
    public ArrayList<Record> getAllRecordWithException(String uid) {
        // Filters in SQL on both uid and status, leaving out 41, so uploaded records never come
        // back here.
        return records("uid = ? AND dataFileStatus IN (11, 12, 42, 43)", new String[]{uid});
    }

    /**
     * Reads each matching row into a Record, turns the two rect columns back into arrays with
     * ints, then fills recordItems with one getRecordItem query per record.
     */
    private ArrayList<Record> records(String where, String[] args) {
        ArrayList<Record> list = new ArrayList<Record>();
        Cursor c = db().query(RECORD, null, where, args, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                Record r = new Record();
                // getString on the INTEGER id gives its decimal text, e.g. 7 becomes "7", the form
                // that the item, update and delete filters bind.
                r.id = c.getString(c.getColumnIndexOrThrow("id"));
                r.uid = text(c, "uid");
                r.fileUniqueId = text(c, "fileUniqueId");
                r.duration = text(c, "duration");
                r.size = text(c, "size");
                r.deviceId = text(c, "deviceId");
                r.createRecordTime = text(c, "createRecordTime");
                r.md5 = text(c, "md5");
                r.averageHeartRate = text(c, "averageHeartRate");
                r.normalRange = text(c, "normalRange");
                r.suspectedRisk = text(c, "suspectedRisk");
                r.serverFileId = text(c, "serverFileId");
                r.dataFileStatus = c.getInt(c.getColumnIndexOrThrow("dataFileStatus"));
                r.heartRectPercentages = ints(text(c, "heartRect"));
                r.rhythmRectPercentages = ints(text(c, "rhythmRect"));
                r.rhythmType = c.getInt(c.getColumnIndexOrThrow("rhythmType"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        // Items load only after the record cursor is closed, so just one cursor is open at a time.
        for (Record r : list) {
            r.recordItems = getRecordItem(r.id);
        }
        return list;
    }

    /** in file order; empty when there are none */
    public ArrayList<RecordItem> getRecordItem(String recordId) {
        ArrayList<RecordItem> list = new ArrayList<RecordItem>();
        // Sorted by fileNum so that items come back in file sequence; the item's own id column is
        // not read.
        Cursor c = db().query(ITEM, null, "recordId = ?", new String[]{recordId}, null, null, "fileNum ASC");
        try {
            while (c.moveToNext()) {
                RecordItem item = new RecordItem();
                item.recordId = text(c, "recordId");
                item.fileTime = text(c, "fileTime");
                item.fileName = text(c, "fileName");
                item.fileNum = c.getInt(c.getColumnIndexOrThrow("fileNum"));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores the record (and with withItems its items) and gives it back with its new id. */
    public Record insertRecord(Record record, boolean withItems) {
        // insert returns the new row id, or -1 when it fails, so a failed insert leaves record.id
        // as "-1".
        record.id = String.valueOf(db().insert(RECORD, null, values(record)));
        // Items are written only on request and only when the list exists, each with its own
        // insert and no transaction.
        if (withItems && record.recordItems != null) {
            for (RecordItem item : record.recordItems) {
                // Links the item to the new row before storing it, overwriting any recordId it
                // already had.
                item.recordId = record.id;
                insertRecordItem(item);
            }
        }
        return record;
    }

    public void insertRecordItem(RecordItem item) {
        ContentValues v = new ContentValues();
        v.put("recordId", item.recordId);
        v.put("fileTime", item.fileTime);
        v.put("fileName", item.fileName);
        v.put("fileNum", item.fileNum);
        db().insert(ITEM, null, v);
    }

    public void updateRecord(Record record) {
        // Rewrites every column from values(), so a null field stores NULL; the row is found by
        // id, which values() leaves out.
        db().update(RECORD, values(record), "id = ?", new String[]{record.id});
    }

    /** the record and its items */
    public void removeRecord(String id) {
        SQLiteDatabase db = db();
        // Items go first, then the record; the two deletes do not share a transaction.
        db.delete(ITEM, "recordId = ?", new String[]{id});
        db.delete(RECORD, "id = ?", new String[]{id});
    }

    /**
     * id is not put, so inserts get a fresh autoincrement id and updates never change it.
     */
    private static ContentValues values(Record r) {
        ContentValues v = new ContentValues();
        v.put("uid", r.uid);
        v.put("fileUniqueId", r.fileUniqueId);
        v.put("duration", r.duration);
        v.put("size", r.size);
        v.put("deviceId", r.deviceId);
        v.put("createRecordTime", r.createRecordTime);
        v.put("md5", r.md5);
        v.put("averageHeartRate", r.averageHeartRate);
        v.put("normalRange", r.normalRange);
        v.put("suspectedRisk", r.suspectedRisk);
        v.put("serverFileId", r.serverFileId);
        v.put("dataFileStatus", r.dataFileStatus);
        v.put("heartRect", join(r.heartRectPercentages));
        v.put("rhythmRect", join(r.rhythmRectPercentages));
        v.put("rhythmType", r.rhythmType);
        return v;
    }

    private static String text(Cursor c, String column) {
        // A column name missing from the cursor throws IllegalArgumentException; an SQL NULL comes
        // back as null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Joins without spaces: {3, 5} gives "3,5", an empty array gives "", and null stays null, so
     * ints can tell the three apart.
     */
    private static String join(int[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    private static int[] ints(String text) {
        if (text == null) {
            return null;
        }
        // Empty text becomes an empty array instead of one empty part, which Integer.parseInt
        // would reject.
        if (text.length() == 0) {
            return new int[0];
        }
        // Each part must be a plain integer: "3,5" gives {3, 5}, while a non-numeric part throws
        // NumberFormatException.
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
