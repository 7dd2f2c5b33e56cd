/*
 * Fetches one user's details by id by posting the id to USER_DETAIL and parsing the reply as a
 * DefaultResponse of UserModel with a date-aware Gson. The caller's Handler gets one Message
 * tagged arg1 = 1. That Message holds what = 0 and the model in obj, or what = -1 when the server
 * answers status 2 (after its message is toasted) or parsing fails.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.UserModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.DefaultResponse;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Description:用户服务类：查询用户信息
 * 
 */
public class UserService extends BaseService{
	
	public UserService(Context context) {
		super(context);
	}
	
	 /**
	  * 通过用户id获取用户信息
	 * @param id
	 * @param handler
	 * @param context
	 */
	public void getUserById(String id,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		parames.put("id",id);
		final Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context,"USER_DETAIL",parames,new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				DefaultResponse<UserModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<UserModel>>() {}.getType());
					// The early return keeps the single obtained Message from being sent a second
					// time by the send at the end.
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
					message.obj = null;
				}
				handler.sendMessage(message);
			}
		},handler);
	}
	
}
