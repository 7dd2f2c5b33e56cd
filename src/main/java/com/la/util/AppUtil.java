/*
 * Reads the device ID through TelephonyManager.getDeviceId and returns null when that call throws;
 * the exception is only printed.
 */
package com.la.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AppUtil {
	
	

	public static String getMIEI(Context context){
		TelephonyManager telephonemanage = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	String imei = null;
	try {
			
		 imei = telephonemanage.getDeviceId();
		
		} catch (Exception e) {
		e.printStackTrace();
		}	 	
		return imei; 
		
	}
	

	
	
	
}
