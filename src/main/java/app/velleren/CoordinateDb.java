/*
 * Stores latitude/longitude pairs in a single SQLite table and reads them back as LatLng values.
 * open() must run before insertLatLng, deleteAll or getAll, because those methods use the database
 * field that open() assigns. Rows are decoded by column position through readLatLng, which depends
 * on the order of the columns array.
 */
package app.velleren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Stores logged coordinates in a local SQLite database.
 */
public class CoordinateDb extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public String[] columns = {"_id", "latitude", "longitude"};

    public CoordinateDb(Context context) {
        super(context, "latlng.db", null, 1);

    }

    /**
     * Positions 1 and 2 match latitude and longitude in columns; the columns are declared text, so
     * the values are read back through getDouble.
     */
    public final LatLng readLatLng(Cursor cursor) {
        return new LatLng(cursor.getDouble(1), cursor.getDouble(2));
    }

    public LatLng insertLatLng(LatLng latlng) {
        ContentValues cv = new ContentValues();
        cv.put("latitude", latlng.latitude);
        cv.put("longitude", latlng.longitude);
        // insert returns the new row id, or -1 on failure; the row is then re-read so the returned
        // LatLng reflects what was actually stored.
        long id = database.insert("coordinates", null, cv);
        Cursor c = database.query("coordinates", columns, "_id = " + id, null,
                null, null, null);
        c.moveToFirst();
        LatLng inserted = readLatLng(c);
        c.close();
        return inserted;
    }

    public void deleteAll() {
        database.delete("coordinates", null, null);
        Log.d("DatabaseConnection", "All data was removed from Table LatLng!");
    }


    public ArrayList<LatLng> getAll() {
        ArrayList<LatLng> data = new ArrayList<>();
        Cursor cursor = database.query("coordinates", columns, null, null, null,
                null, null);

        cursor.moveToFirst();
        // An empty table leaves the cursor past the last row at once, so an empty list is
        // returned.
        while (!cursor.isAfterLast()) {
            LatLng latlng = readLatLng(cursor);
            data.add(latlng);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    public void open() {
        database = this.getWritableDatabase();
    }
    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table coordinates(_id integer primary key autoincrement, latitude text not null," +
                    "longitude text not null);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DatabaseConnection", "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // Upgrades discard all stored coordinates instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS coordinates");
        onCreate(db);
    }
}
