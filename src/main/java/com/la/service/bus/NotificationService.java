/*
 * Talks to the message-centre endpoints to list, open, delete and mark messages read, sending each
 * result back to the caller's Handler as one Message. Every method obtains its Message before
 * posting. The ApiHttpResponseHandler's onSuccess then parses the body with the inherited mGson
 * and sends what 0 with a payload, or what -1 on status 2 or a parse failure. arg1 tags the
 * operation: 3 for the list, 2 for delete, and 1 shared by detail and read. delMessage and
 * readMessage return the caller's own NotificationModel instead of server data.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.NotificationModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 消息中心的消息服务
 * 
 */
public class NotificationService extends BaseService {

	public NotificationService(Context mContext) {
		super(mContext);
	}

	/**
	 * 获取消息列表
	 * 
	 */
	public void getMessageList(String pageNumber, String pageSize, final Context context, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		String url = "MESSAGE_LIST";
		final Message message = handler.obtainMessage();
		// arg1 3 lets a handler shared with other requests route list replies.
		message.arg1 = 3;
		ApiClient.post(context, url, params,
				new ApiHttpResponseHandler(false, mContext, handler) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							PageResponse<NotificationModel> result = mGson.fromJson(new String(responseBody),
											new TypeToken<PageResponse<NotificationModel>>() {
											}.getType());
							// Status 2 here sends -1 without a toast, unlike detail and read.
							if (result.status == 2) {
								message.what = -1;
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj is the full PageResponse<NotificationModel>.
							message.obj = result;
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}

				}, handler);
	}

	/**
	 * 获取消息详情
	 */
	public void getMessageDetail(final NotificationModel noti, final Context context, final Handler handler) {
		String url = "MESSAGE_DETAIL";
		RequestParams params = new RequestParams();
		// Only the model's id is sent to the server.
		params.put("id", noti.getId());
		final Message message = handler.obtainMessage();
		// readMessage also uses arg1 1, so arg1 alone does not tell these two replies apart.
		message.arg1 = 1;
		ApiClient.post(context, url, params,
				new ApiHttpResponseHandler(true, mContext, handler) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							DefaultResponse<NotificationModel> result =
									mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<NotificationModel>>() {
											}.getType());
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj is the server's copy of the message, not the model passed in.
							message.obj = result.data;
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}

				}, handler);
	}

	/**
	 * 删除消息
	 */
	public void delMessage(final NotificationModel noti, Context context, final Handler handler) {
		String url = "MESSAGE_DELETE";
		RequestParams params = new RequestParams();
		params.put("id", noti.getId());
		final Message message = handler.obtainMessage();
		message.arg1 = 2;
		ApiClient.post(context, url, params,
				new ApiHttpResponseHandler(false, mContext, handler) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							// Uses the mGson already on the service, because this method builds
							// none. Only status is read from the reply.
							BaseResponse result = mGson.fromJson(
									new String(responseBody),
									BaseResponse.class);
							if (result.status == 2) {
								UIHelper.showToast(mContext, result.message
										+ "");
								message.what = -1;
								handler.sendMessage(message);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
							handler.sendMessage(message);
							return;
						}
						message.what = 0;
						// Hands back the deleted model itself, so the receiver can drop that exact
						// item from its list.
						message.obj = noti;
						handler.sendMessage(message);
					}
				}, handler);
	}
	
	/**
	 * 设置消息为已读
	 */
	public void readMessage(final NotificationModel noti, final Context context, final Handler handler) {
		String url = "MESSAGE_READ";
		RequestParams params = new RequestParams();
		params.put("id", noti.getId());
		final Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context, url, params,
				new ApiHttpResponseHandler(false, mContext, handler) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						try {
							DefaultResponse<NotificationModel> result = 
									mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<NotificationModel>>() {
											}.getType());
							// The reply is parsed as DefaultResponse<NotificationModel>, but only
							// its status is used and its data is discarded.
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj is the caller's noti, so the receiver gets back the same item it
							// asked to mark read.
							message.obj = noti;
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}

				}, handler);
	}
}
