/*
 * Re-arms the daily birthday alarm through setupAlarm on any broadcast it receives, whatever the
 * intent's action.
 */
package barc.birthremind.birthagecal.ContactDataBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class C_BirthNotificationServiceStarterReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {

        C_BirthdayNotificationEventReceiver.setupAlarm(context);

    }
}
