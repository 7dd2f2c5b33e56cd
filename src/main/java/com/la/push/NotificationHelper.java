/*
 * Builds and posts a push notification that opens the Tabs activity with the message id and type
 * as extras. The public method picks an id from the type, wraps the intent in a PendingIntent
 * under that id and builds the Notification. A private step then adds lights, auto-cancel and,
 * when allowed, sound and vibration, and posts it under the same id.
 */
package com.la.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.la.R;
import com.la.controller.tab.Tabs;
import com.la.util.SharedPrefenceOperat;

public class NotificationHelper
{
    public static void showMessageNotification(Context context, NotificationManager nm, int msgId, String type,
        String message, String sound, int badge)
    {
        // 准备要跳转的Intent
        Intent intentFrom = new Intent();
        intentFrom.setClass(context, Tabs.class);
        intentFrom.putExtra("msgId", msgId);
        intentFrom.putExtra("type", type);
        intentFrom.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Types get separate id ranges: diary 5 becomes 10005 and message 5 stays 5, so the two
        // never replace each other; any other type uses 0 and shares one slot.
        int pendingIntMsgId = 0;
        if ("diary".equals(type))
        {
            pendingIntMsgId = 10000 + msgId;
        }
        else if ("message".equals(type))
        {
            pendingIntMsgId = msgId;
        }
        
        // With the same request code, FLAG_UPDATE_CURRENT reuses the existing PendingIntent and
        // swaps in these extras.
        PendingIntent contentIntent =
            PendingIntent.getActivity(context,
                pendingIntMsgId,
                intentFrom,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification baseNF = new Notification();
        baseNF.icon = R.drawable.app_logo;
        baseNF.when = System.currentTimeMillis();
        baseNF = new Notification.Builder(context).setSmallIcon(baseNF.icon).setWhen(baseNF.when)
            .setContentTitle("示例商城").setContentText(message).setContentIntent(contentIntent).build();
        
        showMessageNotificationLocal(context, nm, baseNF, pendingIntMsgId, sound);
    }
    
    private static void showMessageNotificationLocal(Context context, NotificationManager nm,
        Notification notification, int msgId, String sound)
    {
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Sound and vibration need both a sound value of default and the stored push setting;
        // otherwise the notification stays silent.
        if ("default".equals(sound))
        {
            boolean ispush = SharedPrefenceOperat.getPush(context);
            if (ispush)
            {
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            }
        }
        
        nm.notify(msgId, notification);
    }
}
