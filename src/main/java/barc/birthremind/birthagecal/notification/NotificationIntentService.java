package barc.birthremind.birthagecal.notification;

import barc.birthremind.birthagecal.ContactDataBase.C_BirthdayIntentService;

/**
 * The birthday notifications' service: ACTION_DELETE cancels the notification whose id is in
 * "notiid", as for the contact birthdays.
 */
public class NotificationIntentService extends C_BirthdayIntentService {
}
