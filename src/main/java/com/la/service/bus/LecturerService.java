/*
 * Fetches lecturer data and toggles a lecturer's favourite flag over ApiClient, reporting each
 * outcome to the caller's Handler as one Message. Each method takes a Message from the handler
 * before posting, then fills it in the anonymous ApiHttpResponseHandler's onSuccess and sends it
 * once on every path. A Message with what 0 carries the payload in obj, and what -1 marks a server
 * status of 2 or a parse failure. The methods share the inherited mGson field, which the two list
 * methods replace with a date-aware instance before parsing.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.LecturerVo;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * 名师服务
 * 
 */
public class LecturerService extends BaseService {

	public LecturerService(Context context) {
		super(context);
	}

	/**
	 * 获取名师列表
	 * 
	 * @param handler
	 * @param context
	 */
	public void getLecturerList(final Context context, final Handler handler) {
		// Obtained up front so the callback can fill it and send it; obtainMessage already targets
		// this handler.
		final Message message = handler.obtainMessage();
		ApiClient.post(context, "LECTURER_LIST",
				new ApiHttpResponseHandler(false, mContext, handler) {

					// Silences the warning from casting result back to
					// DefaultResponse<List<LecturerVo>>, the same type the TypeToken asks Gson
					// for.
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							BaseResponse result = mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<List<LecturerVo>>>() {
											}.getType());
							// Status 2 is the server's error flag. The toast appends "" to
							// result.message, so a null message shows as the text "null". The
							// return stops the message from being sent a second time.
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj carries only the list, not the response wrapper.
							message.obj = ((DefaultResponse<List<LecturerVo>>) result).data;
						} catch (Exception e) {
							// Any failure while parsing ends up here and is reported as -1,
							// including an empty body that Gson reads as null.
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}
				}, handler);
	}
	
	public void lecturerFavor(final LecturerVo item, final boolean isFavor, final Context context,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("id", item.getId());
		// favor carries isFavor as a boolean next to the lecturer's id.
		params.put("favor", isFavor);
		final Message message = handler.obtainMessage();
		// arg1 3 tags this reply so that a handler shared with other requests can tell it apart.
		message.arg1 = 3;
		ApiClient.post(context, "LECTURER_FAVOR", params,
				new ApiHttpResponseHandler(true, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, null);
						try {
							// Parses with the mGson the service already holds, because this method
							// builds none of its own. Only status is read, so BaseResponse is
							// enough.
							BaseResponse result = mGson.fromJson(new String(responseBody),
									BaseResponse.class);
							if (result.status == 2) {
								UIHelper.showToast(mContext, result.message + "");
								message.what = -1;
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// Success hands back the same LecturerVo the caller passed in, so the
							// receiver can update that item.
							message.obj = item;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
							handler.sendMessage(message);
						}
					}
				}, handler);
	}

	public void getLecturerFavorList(final Context context, final Handler handler) {
		// No parameters are added, so the RequestParams is posted empty.
		RequestParams params = new RequestParams();
		final Message message = handler.obtainMessage();
		ApiClient.post(context, "LECTURER_FAVOR_LIST", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							BaseResponse result = mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<List<LecturerVo>>>() {
											}.getType());
							// Unlike getLecturerList, status 2 here sends -1 without a toast.
							if (result.status == 2) {
								message.what = -1;
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj is the whole parsed response rather than its data list, so
							// receivers cast it and read data themselves.
							message.obj = result;
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}
				}, handler);
	}
}
