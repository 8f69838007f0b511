/*
 * Binds a map of rows to list item views. Each row is a list of seven strings: id, image path,
 * name, birth date, reminder, sort date and elapsed count. getView inflates a new item for each
 * position, fills in the name and date, writes a time-left text through Find_TotalAge_NextBD and
 * AgeCalculation, loads the photo through the shared ImageLoader, and attaches listeners for
 * delete, share, reminder, edit and send-card. The view fields are reassigned on every bind, so
 * they point at the most recently bound item; each listener instead keeps its own row's values
 * from bind time. A confirmed delete refills the map from the database and rebinds the list.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

class CustomAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageloader;
    LayoutInflater inflater;
    /**
     * Keys must run from 0 to size minus 1, because getView looks rows up by list position; a
     * missing key makes get return null. The delete listener refills it with the column order
     * shown there.
     */
    HashMap<Integer, ArrayList<String>> data_maplist;
    /**
     * These view fields are overwritten on each getView call, so between calls they hold the views
     * of the last item bound, not of any particular row.
     */
    CircleImageView user_cimg;
    ImageView share,update_record,mSendCardBtn,notifi_reminder;
    MyTextView user_name,user_bdate,remaining_day;
    DatabaseHelper myDb;
    String delete_row,user_img, sort_dbdate, temp_txt;
    AgeCalculation age;
    /**
     * Both calendars are reused by every Find_TotalAge_NextBD call, which sets only their year,
     * month and day.
     */
    Calendar myCalendar, currentCalendar;

    /**
     * Despite the parameter name, the edit listener casts this context to Activity, so the adapter
     * must be built with an Activity. Each construction also runs initImageLoader on the shared
     * ImageLoader instance.
     */
    public CustomAdapter(Context applicationContext, HashMap<Integer, ArrayList<String>> data_maplist) {
        this.context = applicationContext;
        this.data_maplist = data_maplist;
        inflater = LayoutInflater.from(applicationContext);
        myDb = new DatabaseHelper(this.context);
        age = new AgeCalculation();
        myCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        initImageLoader();
    }

    @Override
    public int getCount() {
        return data_maplist.size();
    }

    /**
     * Returns the position itself rather than the row's data.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored, so every call inflates new views. With a null parent, the
        // layout params on the item's root element are not applied.
        view = inflater.inflate(R.layout.birthday_itemlist, null);
        delete_row = String.valueOf(i);
        user_name = view.findViewById(R.id.txtuser_name);
        user_bdate = view.findViewById(R.id.txtuser_bdate);
        update_record = view.findViewById(R.id.edit_record);
        user_cimg = view.findViewById(R.id.c_imageview);
        notifi_reminder = view.findViewById(R.id.notifi);
        remaining_day = view.findViewById(R.id.txtremains);
        final ImageView mDeleteButton = view.findViewById(R.id.btn_delete);
        share = view.findViewById(R.id.share_detail);
        mSendCardBtn = view.findViewById(R.id.mSendCardBtn);

        // The row's values are captured here as final, so the click listeners below keep this
        // row's data even after the view fields move on to other items.
        final ArrayList<String> finalTemplist = data_maplist.get(i);

        user_name.setText(finalTemplist.get(2));
        user_bdate.setText(finalTemplist.get(3));

        // The sort date is split on '-' as day, month and year, so it must be in dd-MM-yyyy form.
        sort_dbdate = finalTemplist.get(5);

        Calendar todayCalendar = Calendar.getInstance();
        // Today is formatted in the same dd-MM-yyyy pattern, so Find_TotalAge_NextBD can parse
        // both dates the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String date_selected = sdf.format(todayCalendar.getTime());
        // This must run after remaining_day is looked up, because the method writes its text into
        // that view.
        Find_TotalAge_NextBD(sort_dbdate, date_selected);

        user_img = finalTemplist.get(1);

        // An empty path means no photo was stored, and the placeholder drawable is shown instead.
        if(!user_img.matches("")) {
            Uri file = Uri.fromFile(new File(user_img));
            String uri = file.toString();
            // Decoding turns any percent escapes in the file URI string back into plain characters
            // before the string goes to the loader.
            uri = Uri.decode(uri);
            imageloader.displayImage(uri, user_cimg);
        }else{
            user_cimg.setImageResource(R.drawable.addphoto5);
        }

        // Each listener is built here with the position and the values read from this row at bind
        // time.
        mDeleteButton.setOnClickListener(new deletelistner(i, finalTemplist.get(0), finalTemplist.get(1)));
        share.setOnClickListener(new sharelistner(i, finalTemplist.get(0)));
        // The notifilistner constructor parses the elapsed count (index 6) as an int, so a
        // non-numeric value throws while this item is being bound, not when it is clicked.
        notifi_reminder.setOnClickListener(new notifilistner(i, finalTemplist.get(0), finalTemplist.get(1), finalTemplist.get(2), finalTemplist.get(3), finalTemplist.get(4), finalTemplist.get(5), finalTemplist.get(6)));
        update_record.setOnClickListener(new editlistner(i, finalTemplist.get(0), finalTemplist.get(1), finalTemplist.get(2), finalTemplist.get(3), finalTemplist.get(4), finalTemplist.get(5), finalTemplist.get(6)));
        // Opens the card screen with the row's name and a "_from" extra of "birthdaylist".
        mSendCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String get_name = finalTemplist.get(2);
                Intent mintent = new Intent(CustomAdapter.this.context, Card_Activity.class);
                mintent.putExtra("_name",get_name);
                mintent.putExtra("_from","birthdaylist");
                CustomAdapter.this.context.startActivity(mintent);
            }
        });
        return view;
    }

    private void initImageLoader() {
        imageloader = ImageLoader.getInstance();

        // Images are cached in memory and on disk, and the view is cleared before each load so a
        // reused view does not show the previous photo while the new one loads.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        imageloader.init(config);
    }

    /**
     * Parses two dd-MM-yyyy strings, has AgeCalculation compute the years, months and days between
     * them, and writes a time-left text into remaining_day. Any of the split or parse steps throws
     * if a string is not in that form.
     */
    private void Find_TotalAge_NextBD(String sort_bdate, String today_date) {
        int currYear, currMonth, currDay, bYear, bMonth, bDay;

        String[] tempSelArr = today_date.split("-");

        currDay = Integer.parseInt(tempSelArr[0]);
        currMonth = Integer.parseInt(tempSelArr[1]);
        currYear = Integer.parseInt(tempSelArr[2]);

        // The values are written into the calendars and read back below. Calendar months run
        // from 0, so the text month goes in less one.
        currentCalendar.set(Calendar.YEAR, currYear);
        currentCalendar.set(Calendar.MONTH, currMonth - 1);
        currentCalendar.set(Calendar.DAY_OF_MONTH, currDay);
        // These calls pass the months exactly as they appear in the text.
        age.setCurrentDate(currYear, currMonth, currDay);

        String[] tempBirthArr = sort_bdate.split("-");

        bDay = Integer.parseInt(tempBirthArr[0]);
        bMonth = Integer.parseInt(tempBirthArr[1]);
        bYear = Integer.parseInt(tempBirthArr[2]);

        // Calendar is lenient by default, so an impossible date rolls forward when it is read
        // back; for example, 29-02-2001 comes back as 1 March.
        myCalendar.set(Calendar.YEAR, bYear);
        myCalendar.set(Calendar.MONTH, bMonth - 1);
        myCalendar.set(Calendar.DAY_OF_MONTH, bDay);
        age.setDateOfBirth(bYear, bMonth, bDay);

        // Both dates are passed again from the calendars, so in this second pair of calls both
        // months are 0-based, keeping the two dates on the same base.
        age.setCurrentDate(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
        age.setDateOfBirth(myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // All three calculate calls must run before the result array is read.
        age.calculateYear();
        age.calculateMonth();
        age.calculateDay();

        // The result is read here as index 0 into days and index 1 into months.
        int[] calculatedAge = age.getCalculatedAge();

        int months = calculatedAge[1];
        int days = calculatedAge[0];

        // Worked example: an age of 3 months and 10 days past the last whole year gives 11 - 3 = 8
        // and 31 - 10 = 21, so the text reads "8 month 21 day left".
        int months_left = 11 - months;
        int days_left = 31 - days;

        // "Today" is shown only when both the month part and the day part of the computed age are
        // zero.
        if (days == 0 && months == 0) {
            temp_txt = "Today";
        } else {
            temp_txt = months_left + " month" + " " + days_left + " day left";
        }

        // This writes into whichever item getView has just bound, so it must run after
        // remaining_day is looked up for that item.
        remaining_day.setText(temp_txt);

    }

    /**
     * Opens a dialog with three reminder choices, stored as "1", "2" and "7" (one day, two days,
     * one week), and writes the chosen value back to this row's database record.
     */
    private class notifilistner implements View.OnClickListener {
        int pos_u,elapsed_day;
        String id_u, img_u, name_u, tarikh_u, rem_u, sdate_u;

        public notifilistner(int pos_u, String id_u, String img_u, String name_u, String tarikh_u, String rem_u, String sdate_u, String elapsed) {
            this.pos_u = pos_u;
            this.id_u = id_u;
            this.img_u = img_u;
            this.name_u = name_u;
            this.tarikh_u = tarikh_u;
            this.rem_u = rem_u;
            this.sdate_u = sdate_u;
            // Parsed once, at bind time, and written back unchanged by every update below.
            this.elapsed_day = Integer.parseInt(elapsed);
        }

        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(CustomAdapter.this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.reminder_itemlist);

            LinearLayout one_day = dialog.findViewById(R.id.dayone);
            LinearLayout two_day = dialog.findViewById(R.id.daytwo);
            LinearLayout one_week = dialog.findViewById(R.id.weekone);

            final ImageView one_iv = dialog.findViewById(R.id.iv_one);
            final ImageView two_iv = dialog.findViewById(R.id.iv_two);
            final ImageView week_iv = dialog.findViewById(R.id.iv_week);

            // Reads the reminder fresh from the database rather than using the bound value, so the
            // ticks reflect any change saved since the item was bound. getreminderData has already
            // moved the cursor to its first row, and a row for this id is expected.
            Cursor rememindercursor = myDb.getreminderData(Integer.parseInt(id_u));

            rem_u = rememindercursor.getString(0);
            rememindercursor.close();

            // "0" shows no tick. Any value other than 0, 1, 2 or 7 leaves the three ticks as they
            // were inflated from the layout.
            if (rem_u.equalsIgnoreCase("0")) {
                one_iv.setVisibility(View.INVISIBLE);
                two_iv.setVisibility(View.INVISIBLE);
                week_iv.setVisibility(View.INVISIBLE);
            }else if(rem_u.equalsIgnoreCase("1")) {
                one_iv.setVisibility(View.VISIBLE);
                two_iv.setVisibility(View.INVISIBLE);
                week_iv.setVisibility(View.INVISIBLE);
            }else if(rem_u.equalsIgnoreCase("2")) {
                one_iv.setVisibility(View.INVISIBLE);
                two_iv.setVisibility(View.VISIBLE);
                week_iv.setVisibility(View.INVISIBLE);
            }else if(rem_u.equalsIgnoreCase("7")) {
                one_iv.setVisibility(View.INVISIBLE);
                two_iv.setVisibility(View.INVISIBLE);
                week_iv.setVisibility(View.VISIBLE);
            }

            // Each option sets the reminder, shows only its own tick, and writes the whole row
            // back using the values captured at bind time. A toast reports a failed update, and
            // the dialog closes in either case.
            one_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rem_u = "1";

                    one_iv.setVisibility(View.VISIBLE);
                    two_iv.setVisibility(View.INVISIBLE);
                    week_iv.setVisibility(View.INVISIBLE);

                    boolean isUpdate = myDb.updateData(id_u, img_u, name_u,tarikh_u, rem_u, sdate_u, elapsed_day);
                    if (!isUpdate) {
                        Toast.makeText(CustomAdapter.this.context, "Data not Updated", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            two_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rem_u = "2";

                    one_iv.setVisibility(View.INVISIBLE);
                    two_iv.setVisibility(View.VISIBLE);
                    week_iv.setVisibility(View.INVISIBLE);

                    boolean isUpdate = myDb.updateData(id_u, img_u, name_u,tarikh_u, rem_u, sdate_u, elapsed_day);
                    if (!isUpdate) {
                        Toast.makeText(CustomAdapter.this.context, "Data not Updated", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            one_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rem_u = "7";

                    one_iv.setVisibility(View.INVISIBLE);
                    two_iv.setVisibility(View.INVISIBLE);
                    week_iv.setVisibility(View.VISIBLE);

                    boolean isUpdate = myDb.updateData(id_u, img_u, name_u,tarikh_u, rem_u, sdate_u, elapsed_day);
                    if (!isUpdate) {
                        Toast.makeText(CustomAdapter.this.context, "Data not Updated", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            // This runs when the dialog opens, before any choice is made. The rebind reads
            // data_maplist, whose reminder strings these handlers do not change.
            CustomAdapter.this.notifyDataSetChanged();
            dialog.show();
        }
    }

    /**
     * Passes the row's seven values as string extras to the add/edit screen. It sets the list
     * activity's static edit flag first and then finishes the current activity.
     */
    private class editlistner implements View.OnClickListener {
        String id_e, img_e, name_e, bdate_e, rem_de, sdate_e, s_elapsed;

        public editlistner(int pos_e, String id_e, String img_e, String name_e, String bdate_e, String rem_de, String sdate_e, String s_elapsed) {
            this.id_e = id_e;
            this.img_e = img_e;
            this.name_e = name_e;
            this.bdate_e = bdate_e;
            this.rem_de = rem_de;
            this.sdate_e = sdate_e;
            this.s_elapsed = s_elapsed;
        }

        @Override
        public void onClick(View v) {
            Birthday_list_Activity.isedit = true;
            Intent mproceed = new Intent(CustomAdapter.this.context, AddBirthDetailActivity.class);
            mproceed.putExtra("ID", id_e);
            mproceed.putExtra("IMG", img_e);
            mproceed.putExtra("NAME", name_e);
            mproceed.putExtra("BDATE", bdate_e);
            mproceed.putExtra("REMD", rem_de);
            mproceed.putExtra("SDATE", sdate_e);
            mproceed.putExtra("SELAPSE", s_elapsed);
            CustomAdapter.this.context.startActivity(mproceed);
            ((Activity) CustomAdapter.this.context).finish();
        }
    }

    /**
     * Asks for confirmation. On yes, it deletes the database row and any stored photo file, then
     * rebuilds the whole map from the database.
     */
    class deletelistner implements View.OnClickListener {
        int position;
        String data_id, data_path;

        deletelistner(int pos, String data_id, String data_path) {
            this.position = pos;
            this.data_id = data_id;
            this.data_path = data_path;
        }

        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // deleteData returns the number of rows removed, so 0 means no row had
                            // this id and nothing else is changed.
                            Integer deletedRows = myDb.deleteData(data_id);
                            if (deletedRows > 0) {
                                if(!data_path.matches("")) {
                                    File file = new File(data_path);
                                    file.delete();
                                }
                                data_maplist.remove(position);
                                Cursor myCursor = myDb.getAllData();
                                // The map is cleared and refilled from getAllData, whose ORDER BY
                                // colelapseday ASC sets the order, with keys renumbered from 0.
                                // This keeps the keys contiguous for getView after the removal.
                                data_maplist.clear();

                                int count = 0;
                                while (myCursor.moveToNext()) {
                                    ArrayList<String> row = new ArrayList<>();

                                    row.add(myCursor.getString(0)); //id
                                    row.add(myCursor.getString(1)); //imgpath
                                    row.add(myCursor.getString(2)); //username
                                    row.add(myCursor.getString(3)); //birthday date
                                    row.add(myCursor.getString(4)); //reminder
                                    row.add(myCursor.getString(5)); //sort date
                                    row.add(myCursor.getString(6)); //elapse count

                                    data_maplist.put(count, row);
                                    count++;
                                }
                                myCursor.close();
                                CustomAdapter.this.notifyDataSetChanged();

                                if(data_maplist.isEmpty()){
                                    // Shows the list screen's static empty-state text once the
                                    // last row is gone.
                                    Birthday_list_Activity.emptytext.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(CustomAdapter.this.context, "Deleted", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(CustomAdapter.this.context, "Data not Deleted", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                    }
                }
            };

            // show() must come before the lookups below, because the message view and buttons of
            // an AlertDialog exist only once it has been shown.
            AlertDialog alert = new AlertDialog.Builder(CustomAdapter.this.context).setMessage("Are you sure to delete ?").setNegativeButton("No", dialogClickListener).setPositiveButton("YES", dialogClickListener).show();

            TextView messageText = alert.findViewById(android.R.id.message);
            TextView messageButton1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView messageButton2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

            messageText.setTextSize(18);
            messageButton2.setTextSize(16);
            messageButton1.setTextSize(16);

            // The dialog uses the same asset font as MyTextView, loaded again on every click.
            Typeface face = Typeface.createFromAsset(context.getAssets(), "app_font.ttf");
            messageText.setTypeface(face);
            messageButton2.setTypeface(face, Typeface.BOLD);
            messageButton1.setTypeface(face, Typeface.BOLD);

            messageButton1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            messageButton2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    class sharelistner implements View.OnClickListener {
        int pos_s;
        String data_id;

        public sharelistner(int pos_s, String data_id) {
            this.pos_s = pos_s;
            this.data_id = data_id;
        }

        @Override
        public void onClick(View view) {
            // take the values of the clicked row, not of the last bound one
            ArrayList<String> row = data_maplist.get(pos_s);
            // The shared text is "Name : " plus the name, then a new line, then "Birthdate :" plus
            // the birth date.
            String share_detail = "Name : " + row.get(2) + "\nBirthdate :" + row.get(3);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Personality app");

            intent.putExtra(Intent.EXTRA_TEXT, share_detail);
            // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
            context.startActivity(Intent.createChooser(intent, "Share Via"));
        }
    }
}
