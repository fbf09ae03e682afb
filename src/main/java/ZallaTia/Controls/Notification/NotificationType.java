/*
 * Lists the notification kinds and maps each to its drawable; every value, including any without
 * its own case, gets the warning icon.
 */
package ZallaTia.Controls.Notification;

import ZallaTia.Controls.R;

public enum NotificationType  
{
	Warning;

	public static int getNotificationIcon(NotificationType type)
    {
        int result; 
        switch(type)
        {
            default:
            case Warning:
                result = R.drawable.toast_warning_ico;
                break;
        }
        return result;
    }
}
