/*
 * Keeps one SQLiteOpenHelper for the app on the application context and builds doa.db from a SQL
 * script in assets when the database file is first created. getDoaData then reads every aye row,
 * ordered by id, into Aye objects whose order matches the adapter's row positions.
 */
package com.valviro.ayatolkorsi.DatabaseManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valviro.ayatolkorsi.Entity.Aye;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The verse database, one per app. It is created from the statements in assets/doa.sql.
 */
public class DoaSqliteDB extends SQLiteOpenHelper {
    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still build only one
     * helper.
     */
    private static DoaSqliteDB instance;
    private Context context;

    private DoaSqliteDB(Context context) {
        // Version 1 with an empty onUpgrade: raising the number would run no migration and leave
        // the tables as they are.
        super(context, "doa.db", null, 1);
        this.context = context;
    }

    public static synchronized DoaSqliteDB getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no reference to the activity
            // that asked for it.
            instance = new DoaSqliteDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("doa.sql")) {
            // Statements end with ';'.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";");
            // Because the split is on every ';', the script cannot contain a ';' inside a literal
            // or a trigger body.
            while (scanner.hasNext()) {
                String sql = scanner.next().trim();
                // Skips the empty piece after the final ';' and any blank gap between statements.
                if (!sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
        } catch (IOException e) {
            // Made unchecked because onCreate cannot declare IOException; the error reaches
            // whoever opened the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Aye> getDoaData() {
        List<Aye> list = new ArrayList<>();
        // Column 0 is the text and column 1 is the audio name, matching the constructor's argument
        // order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT text, audio FROM aye ORDER BY id", null);
        while (cursor.moveToNext()) {
            list.add(new Aye(cursor.getString(0), cursor.getString(1)));
        }
        // Only the cursor is closed; the helper keeps the database open for later calls.
        cursor.close();
        return list;
    }
}
