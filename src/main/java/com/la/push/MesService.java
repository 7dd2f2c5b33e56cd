/*
 * Android Service that turns on JPush debug mode and initialises JPush each time it receives a
 * start command, and asks to be kept running.
 */
package com.la.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送服务
 * 
 */
public class MesService extends Service
{
    private final static String TAG = "DemoLabService";
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v(TAG, "inonCreate()");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // START_STICKY has the system recreate the service after it is killed, which runs init
        // again.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind, so the service only runs through startService.
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        Log.v(TAG, "inonDestroy().");
        // 如果Service被终止
        // 当资源允许情况下，重启service
        Intent intent = new Intent(this, MesService.class);
        startService(intent);
    }
    
}
