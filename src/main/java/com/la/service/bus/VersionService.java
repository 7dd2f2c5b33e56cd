/*
 * Asks the VERSION endpoint for current version information, sending no parameters, and reports
 * through the caller's Handler. The reply comes as a Message tagged arg1 = 1 with what = 0 and the
 * parsed VersionModel in obj. When the server answers status 2, whose message is toasted, or when
 * parsing fails, it holds what = -1 instead.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.VersionModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.DefaultResponse;
import com.la.util.UIHelper;

import org.apache.http.Header;

/**
 * Description:版本服务类：检查版本信息
 * 
 */
public class VersionService extends BaseService{
	
	public VersionService(Context context) {
		super(context);
	}
	

	 /**
	  * 检查版本信息
	 * @param handler
	 * @param context
	 */
	public void checkVersion(final Handler handler,final Context context){
		final Message message = handler.obtainMessage(); 
		message.arg1 = 1;
		ApiClient.post(context, "VERSION", new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				DefaultResponse<VersionModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<VersionModel>>() {}.getType());
					if (response.status == 2){
						message.what = -1;
						UIHelper.showToast(mContext, response.message + "");
						handler.sendMessage(message);
						return;
					}
					message.what = 0;
					message.obj = response.data;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
					// obj is cleared on failure so the caller never receives a partial model.
					message.obj = null;
				}
				handler.sendMessage(message);
			}
		},handler);
	}

	 
	 
}
