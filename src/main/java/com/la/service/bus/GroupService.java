/*
 * Loads group data (the index page and paged, keyword-filtered group lists) and joins or leaves
 * groups, reporting each result to the caller's Handler. Each method obtains one Message before
 * posting through ApiClient. It parses the reply with the inherited mGson in the callback and
 * sends the Message once, with what 0 or -1. A status of 2 counts as failure. arg1 tags quit
 * replies with 1 and join replies with 2; the two fetches leave it unset.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.GroupModel;
import com.la.model.IndexGroup;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GroupService extends BaseService {
	
	public GroupService(Context context) {
		super(context);
	}
	
	/**
	 * 获取首页
	 * @param context
	 * @param handler 
	 */
	public void getGroupIndex(Context context, final Handler handler) {
		
		// Posted with no parameters; the IndexGroup payload has timestamps, so the date-aware Gson
		// below replaces the inherited field, including for later callbacks of this instance.
		final Message message = handler.obtainMessage();
		ApiClient.post(context,"GROUP", new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				mGson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
				try {
					DefaultResponse<IndexGroup> response = mGson.fromJson(new String(responseBytes),
							new TypeToken<DefaultResponse<IndexGroup>>(){}.getType());
					// On status 2 the server message is toasted with the context passed in, then
					// what -1 is sent and the method returns before the shared send.
					if(response.status==2){
						message.what = -1;
						UIHelper.showToast(context, response.message+"");
						handler.sendMessage(message);
						return ;
					}else{
						message.what = 0;
						message.obj = response.data;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 获取群列表
	 * @param keyword 关键字
	 * @param pageNumber 页码
	 * @param pageSize 每页容量
	 * @param context
	 * @param handler 
	 */
	public void getGroupList(String keyword,String pageNumber,String pageSize,Context context, final Handler handler) {
		
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		final Message message = handler.obtainMessage();
		// The whole PageResponse is passed on; a status-2 reply becomes what -1 without a toast,
		// unlike getGroupIndex.
		ApiClient.post(context,"GROUP_LIST", params,new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				mGson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
				try {
					PageResponse<GroupModel> response = mGson.fromJson(new String(responseBytes),
							new TypeToken<PageResponse<GroupModel>>(){}.getType());
					if(response.status==2){
						message.what = -1;
						handler.sendMessage(message);
						return ;
					}else{
						message.what = 0;
						message.obj = response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 退群
	 * @param context
	 * @param handler
	 * @param id
	 */
	public void quitGroup(final Context context, final Handler handler,String id) {
		final Message message = handler.obtainMessage();
		RequestParams params = new RequestParams();
		params.put("id", id);
		// arg1 1 marks a quit reply, so a Handler that also receives join replies (arg1 2) can
		// separate them; quitting shows the progress indicator, while joining does not.
		message.arg1 = 1;
		ApiClient.post(context,"GROUP_QUIT", params,new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
					// Only status 2 or an unparsable body counts as failure; otherwise what 0 is
					// sent with no obj.
					BaseResponse response = mGson.fromJson(new String(responseBytes),BaseResponse.class);
					if(response.status==2){
						UIHelper.showToast(mContext, response.message+"");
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
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 入群
	 * @param context
	 * @param handler
	 * @param id
	 */
	public void joinGroup(final Context context, final Handler handler,String id) {
		final Message message = handler.obtainMessage();
		RequestParams params = new RequestParams();
		params.put("id", id);
		message.arg1 = 2;
		ApiClient.post(context,"GROUP_JOIN", params,new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
					// Same outcome rules as quitGroup: status 2 toasts and reports what -1, and
					// anything parsable that is not status 2 reports what 0.
					BaseResponse response = mGson.fromJson(new String(responseBytes),BaseResponse.class);
					if(response.status==2){
						UIHelper.showToast(mContext, response.message+"");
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
				handler.sendMessage(message);
			}
		},handler);
	}
}
