package com.galrarel.galrarel.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The students stored on the phone: one row of StudentTable a student, written by
 * Config.insertStudentData. Every column is text and empty by default, so a value the server
 * did not send reads as "" rather than null.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galrarel.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STUDENT = "StudentTable";

    /**
     * The keys that Config.insertStudentData puts in its ContentValues.
     */
    private static final String[] STUDENT_COLUMNS = {
            "sectionId", "classId", "studentId", "sectionName", "className", "lName", "fName",
            "schoolId", "adminssionNo", "profileImage", "alert", "address", "email", "phone", "scid",
            "image1", "image2", "image3", "imageClickUrl1", "imageClickUrl2", "imageClickUrl3"
    };

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_STUDENT + " (");
        for (int i = 0; i < STUDENT_COLUMNS.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(STUDENT_COLUMNS[i]).append(" TEXT DEFAULT ''");
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Opens the database for the calls that follow; close() closes it again.
     */
    public void openDataBaseForWrite() {
        db = getWritableDatabase();
    }

    /**
     * Returns whether the row was inserted.
     */
    public boolean insertData(String table, ContentValues values) {
        return db.insert(table, null, values) != -1;
    }

    /**
     * Updates the student with this studentId; returns whether a row was written.
     */
    public boolean updateTable(ContentValues values, String studentId) {
        return db.update(TABLE_STUDENT, values, "studentId = ?", new String[]{studentId}) > 0;
    }

    /**
     * Every stored student in the order they were added, as a map of column name to value.
     */
    public ArrayList<HashMap<String, String>> fetchStudentData() {
        ArrayList<HashMap<String, String>> students = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.query(TABLE_STUDENT, STUDENT_COLUMNS, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> student = new HashMap<String, String>();
                for (int i = 0; i < STUDENT_COLUMNS.length; i++) {
                    student.put(STUDENT_COLUMNS[i], cursor.getString(i));
                }
                students.add(student);
            }
        } finally {
            cursor.close();
        }
        return students;
    }

    public void executeQuery(String sql) {
        db.execSQL(sql);
    }
}
