/*
 * Re-arms the daily 8:00 birthday alarm through NotificationEventReceiver.setupAlarm whenever this
 * receiver gets any broadcast.
 */
package barc.birthremind.birthagecal.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationEventReceiver.setupAlarm(context);

    }

}
