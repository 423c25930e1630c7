/*
 * A debug screen built once, on creation. It reads the table names from sqlite_master, runs one
 * COUNT query per table, and lists each as "name (count)". Both cursors are closed and the
 * database handle released before the list is shown.
 */
package welrerio.telinkmeshlight;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.data.DatabaseManager;

/**
 * Debug view of the app's database: each table with its row count.
 */
public class OnLineSQLiteActivity extends ActivityBase {

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_assign_devices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("SQLite");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ArrayList<String> rows = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance(this).openReadableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (tables.moveToNext()) {
            String table = tables.getString(0);
            // The table name is put in double quotes, so names with spaces or reserved words still
            // work as identifiers.
            Cursor count = db.rawQuery("SELECT COUNT(*) FROM \"" + table + "\"", null);
            // COUNT(*) always returns exactly one row, so moveToFirst always finds a row to read.
            count.moveToFirst();
            rows.add(table + " (" + count.getInt(0) + ")");
            count.close();
        }
        tables.close();
        // Released after the last cursor is closed. The rows are already copied into strings.
        DatabaseManager.getInstance(this).release();
        ListView listView = findViewById(R.id.list_assign_device);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
