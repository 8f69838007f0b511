/*
 * Builds the birthday list screen. onCreate copies every row of the database cursor into an
 * in-memory map, shows or hides the empty message, and hands the map to CustomAdapter. The static
 * flags are shared with the add form and the start screen. Leaving the screen by either button
 * finishes it, so the next visit runs onCreate again and reloads fresh rows.
 */
package barc.birthremind.birthagecal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import barc.birthremind.birthagecal.notification.NotificationEventReceiver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved birthdays, nearest first. The edit and add-new flags tell AddBirthDetailActivity how it was
 * opened; the empty text is static so CustomAdapter can show it when the last row is deleted.
 */
public class Birthday_list_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so a value set here stays until another screen resets it; StartingActivity clears
     * both flags before it opens the form directly.
     */
    public static boolean isedit = false;
    public static boolean isaddnew = false;
    public static TextView emptytext;

    ImageView back, add_new;
    ListView birthday_list;
    DatabaseHelper myDb;
    /**
     * Keys are row positions 0, 1, 2… in cursor order; each value holds one row's seven columns as
     * strings.
     */
    HashMap<Integer, ArrayList<String>> data_maplist = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_list_activity);

        // The daily birthday check; setupAlarm replaces an alarm set earlier.
        NotificationEventReceiver.setupAlarm(getApplicationContext());

        back = findViewById(R.id.list_back);
        add_new = findViewById(R.id.add_new);
        birthday_list = findViewById(R.id.birthday_list);
        emptytext = findViewById(R.id.emptytext);
        back.setOnClickListener(this);
        add_new.setOnClickListener(this);

        myDb = new DatabaseHelper(this);
        Cursor myCursor = myDb.getAllData();
        int count = 0;
        // Each row is copied out before the cursor is closed, so the adapter never depends on an
        // open cursor.
        while (myCursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<>();
            for (int c = 0; c < 7; c++) {
                row.add(myCursor.getString(c));
            }
            data_maplist.put(count, row);
            count++;
        }
        myCursor.close();

        // With no rows the message is shown; CustomAdapter can turn it on later through the static
        // field.
        emptytext.setVisibility(data_maplist.isEmpty() ? View.VISIBLE : View.GONE);
        birthday_list.setAdapter(new CustomAdapter(this, data_maplist));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_back:
                onBackPressed();
                break;
            case R.id.add_new:
                // Set before starting the form, which reads it to know it was opened from the
                // list.
                isaddnew = true;
                startActivity(new Intent(this, AddBirthDetailActivity.class));
                // The list finishes here; the form starts a fresh list afterwards, and that list
                // rereads the table.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the start screen as a new activity and finishes this one, instead of
        // returning to whatever lies below in the back stack.
        startActivity(new Intent(this, StartingActivity.class));
        finish();
    }
}
