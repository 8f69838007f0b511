/*
 * Background service that cancels a posted notification when it is started with the delete action.
 * The "notiid" extra gives the id to cancel. The start action does nothing beyond releasing the
 * wake lock. The static factories build the two action intents so callers don't repeat the action
 * strings.
 */
package barc.birthremind.birthagecal.ContactDataBase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class C_BirthdayIntentService extends IntentService {

    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    C_BirthList_DatabaseHelper myDb = new C_BirthList_DatabaseHelper(C_BirthdayIntentService.this);

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, C_BirthdayIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, C_BirthdayIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    public C_BirthdayIntentService() {
        // The name passed to IntentService names its worker thread.
        super(C_BirthdayIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String action = intent.getAction();
            if (ACTION_DELETE.equals(action)) {
                // When the extra is absent, id 0 is cancelled.
                notificationManager.cancel(intent.getIntExtra("notiid", 0));
            }
        }
        finally {
            // This runs in finally, so a wake lock taken by WakefulBroadcastReceiver is released
            // even if cancelling throws; for intents without one, the call just returns false.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
