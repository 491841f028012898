/*
 * Stores placed cubes in a local SQLite table, one row per cube, through the SQLiteOpenHelper
 * lifecycle. onCreate builds the table and onUpgrade drops and rebuilds it, so a version change
 * discards every stored cube. addCube acts as an upsert: it looks the id up with getCube and then
 * either inserts a row or delegates to updateCube. getCube, getAllCube and getCubeCount read rows
 * back as CubeEntity objects, and deleteCube removes one by id.
 */
package com.syridex.virtualworlds.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handling database storage of objects for adding placed objects
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which deletes all stored cubes.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Android3D";
    private static final String TABLE_CUBE = "cube";
    private static final String KEY_CUBE_ID = "id";
    private static final String KEY_CUBE_USER_ID = "user_id";
    private static final String KEY_CUBE_X = "x";
    private static final String KEY_CUBE_Y = "y";
    private static final String KEY_CUBE_Z = "z";
    private static final String KEY_TEXTURE = "texture";
    private static final String KEY_COLOUR = "colour";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positional indices 0 to 6 that getAllCube reads through
        // SELECT *: id, user_id, x, y, z, texture, colour.
        String CREATE_TABLE_CUBE = "CREATE TABLE " + TABLE_CUBE + "("
                + KEY_CUBE_ID + " INTEGER PRIMARY KEY," + KEY_CUBE_USER_ID + " INTEGER," + KEY_CUBE_X + " INTEGER,"
                + KEY_CUBE_Y + " INTEGER," + KEY_CUBE_Z + " INTEGER, " + KEY_TEXTURE + " INTEGER,"
                + KEY_COLOUR + " STRING" + ")";
        db.execSQL(CREATE_TABLE_CUBE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUBE);
        // Create tables again
        onCreate(db);
    }

    /**
     * Add a new placeable object
     */
    public int addCube(CubeEntity cube) {
        CubeEntity tempCube = null;
        // Ids of 0 or below are never looked up, so such a cube always goes to the insert branch.
        if (cube.placeableObjectId > 0) {
            tempCube = getCube(cube.placeableObjectId);
        }
        if (tempCube == null) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The id column is not put, so SQLite assigns a fresh row id; a cube with id 7 but no
            // stored row is inserted under a new id, not 7.
            ContentValues values = new ContentValues();
            values.put(KEY_CUBE_USER_ID, cube.userId);
            values.put(KEY_CUBE_X, cube.x);
            values.put(KEY_CUBE_Y, cube.y);
            values.put(KEY_CUBE_Z, cube.z);
            values.put(KEY_TEXTURE, cube.texture);
            values.put(KEY_COLOUR, cube.colour);
            // insert returns the new row id as a long, or -1 on failure, and it is narrowed to int
            // here.
            int id = (int) db.insert(TABLE_CUBE, null, values);
            db.close();
            Log.i("LOGGED", "CUBE Added new");
            return id;
        } else {
            // This branch returns the caller's own id, not the row count from updateCube.
            updateCube(cube);
            Log.i("LOGGED", "CUBE Updated");
            return cube.placeableObjectId;
        }
    }

    /**
     * Get a placeable object from its id number
     */
    public CubeEntity getCube(int cubeId) {
        CubeEntity cube = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // The selected columns map to cursor indices 0 to 5 as user id, x, y, z, texture and
        // colour, and the requested id is passed in as the first constructor argument.
        Cursor cursor = db.query(TABLE_CUBE, new String[]{KEY_CUBE_USER_ID,
                        KEY_CUBE_X, KEY_CUBE_Y, KEY_CUBE_Z, KEY_TEXTURE, KEY_COLOUR}, KEY_CUBE_ID + "=?",
                new String[]{String.valueOf(cubeId)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // When no row matches, cube stays null, which is how addCube tells an insert from an
        // update.
        if (cursor.getCount() >= 1) {
            cube = new CubeEntity(cubeId, cursor.getInt(0), cursor.getFloat(1), cursor.getFloat(2),
                    cursor.getFloat(3), cursor.getInt(4), cursor.getString(5), 0);
        }
        cursor.close();
        return cube;
    }

    /**
     * Get all the placed objects to display on zone activity
     */
    public List<CubeEntity> getAllCube() {
        List<CubeEntity> cubeList = new ArrayList<CubeEntity>();
        String selectQuery = "SELECT  * FROM " + TABLE_CUBE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The indices follow the table's column order, so adding or reordering columns in
                // onCreate shifts these reads; an empty table gives an empty list.
                CubeEntity cube = new CubeEntity(cursor.getInt(0), cursor.getInt(1), cursor.getFloat(2), cursor.getFloat(3),
                        cursor.getFloat(4), cursor.getInt(5), cursor.getString(6), 0);
                // Adding cube to list
                cubeList.add(cube);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.i("TAG", "CUBE " + cubeList.size());
        // return cube list
        return cubeList;
    }

    /**
     * Count the stored placed objects
     */
    public int getCubeCount() {
        // The count comes from a cursor over every row rather than from a COUNT query.
        String countQuery = "SELECT  * FROM " + TABLE_CUBE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Update a placed object
     */
    public int updateCube(CubeEntity cube) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CUBE_USER_ID, cube.userId);
        values.put(KEY_CUBE_X, cube.x);
        values.put(KEY_CUBE_Y, cube.y);
        values.put(KEY_CUBE_Z, cube.z);
        values.put(KEY_TEXTURE, cube.texture);
        values.put(KEY_COLOUR, cube.colour);
        // Update row
        return db.update(TABLE_CUBE, values, KEY_CUBE_ID + " = ?",
                new String[]{String.valueOf(cube.placeableObjectId)});
    }

    /**
     * Delete a placed object
     */
    public void deleteCube(int cubeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not stored changes nothing and raises no error.
        db.delete(TABLE_CUBE, KEY_CUBE_ID + " = ?",
                new String[]{String.valueOf(cubeId)});
        db.close();
    }


}
