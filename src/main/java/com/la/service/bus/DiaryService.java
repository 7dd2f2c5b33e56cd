/*
 * Wraps the diary endpoints (group and personal listings, detail, creation, deletion, favouriting
 * and comments) plus a nearby-business lookup, and reports each result to a Handler the caller
 * supplies. Most methods obtain one Message from that Handler before posting, and some tag it
 * through arg1. They post through ApiClient, parse the reply with the inherited mGson in the
 * callback, and send the Message with what 0 and the payload or with what -1. A reply status of 2
 * is treated as a server-side refusal, and several methods toast its message. The DiaryModel
 * overload of addDiary reports instead through a PUSH_DIARY_STATE broadcast and the local diary
 * stores in DataUtils.
 */
package com.la.service.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.la.model.AddrModel;
import com.la.model.DiaryComment;
import com.la.model.DiaryModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DaZhongApiTool;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.DataUtils;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Relies on mContext and mGson from BaseService; the callbacks below read both, and some of them
 * replace mGson.
 */
public class DiaryService extends BaseService {

	public DiaryService(Context context) {
		super(context);
	}
	
	/**
	 * 获取群组中的随记
	 * @param keyword 关键字
	 * @param groupId 群组id
	 * @param pageNumber 页码
	 * @param pageSize 页面大小
	 * @param context 
	 * @param handler 
	 * @param isShowPro true显示progressBar false不显示
	 */
	public void getDiaryGroup(String keyword,String groupId,String pageNumber,String pageSize,Context context,
			final Handler handler,boolean isShowPro){
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("groupId", groupId);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		// Obtained before posting so the anonymous callback can fill in and send this same
		// Message; arg1 1 lets a Handler that receives several kinds of reply recognise this one.
		final Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context,"DIARY_GROUP", params, new ApiHttpResponseHandler(isShowPro,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				// Replaces the inherited mGson with one that reads timestamps in the
				// year-month-day hour:minute:second form used by DiaryModel fields; since it is a
				// field, later callbacks of this service instance also use this instance.
				mGson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
				try{
					PageResponse<DiaryModel> response = mGson.fromJson(
							new String(responseBytes),
							new TypeToken<PageResponse<DiaryModel>>(){}.getType());
					// On status 2 the Handler gets what -1 with no obj, and no toast is shown,
					// unlike getMyDiaryList.
					if(response.status==2){
						message.what = -1;
						handler.sendMessage(message);
						return;
					}else{	
						message.what = 0;
						// The whole PageResponse is passed on, not a list taken out of it, so the
						// receiver sees the wrapper's fields too.
						message.obj = response;
					}
				}catch(Exception e){
					e.printStackTrace();
					message.what = -1;
				}
				// Single send point for the success and exception paths; the status-2 branch sends
				// and returns early so the Message is never sent twice.
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 取附近地址
	 * @param appkey app键值 调用大众API时用到
	 * @param secret 私有密钥 调用大众API时用到
	 * @param paramMap 查询条件
	 * @param context
	 * @param handler
	 */
	public void getChooseAddr(final String appkey,final String secret,final Map<String, String> paramMap,Context context,Handler handler){
		// The Message and result list are created on the calling thread; the worker fills them and
		// sends the Message, which the Handler then delivers on its own Looper thread.
		final Message msg = handler.obtainMessage();
		final List<AddrModel> list = new ArrayList<AddrModel>();
		// A separate thread is used because requestApi returns the whole response body as a
		// string, so the call blocks until the reply arrives.
		new Thread(new Runnable() {
			public void run() {
				try {
					//API对接
					String url = "http://api.dianping.com/v1/business/find_businesses";
					String result = DaZhongApiTool.requestApi(url, appkey, secret, paramMap);
					JsonParser jp = new JsonParser();
					JsonObject jo = jp.parse(result).getAsJsonObject();
					// Only a top-level status of OK yields results; any other status, or none at
					// all, reports what -1.
					if(jo.has("status") && "OK".equals(jo.get("status").getAsString())){
						JsonArray jsonarray = jo.getAsJsonArray("businesses");
						for (JsonElement je : jsonarray) {
							JsonObject joo = je.getAsJsonObject();
							AddrModel am = new AddrModel();
							// Each business must carry all five fields: a missing one makes get
							// return null, and the resulting exception discards the whole list,
							// not only that entry.
							am.setBusiness_id(joo.get("business_id").getAsInt());
							am.setName(joo.get("name").getAsString());
							am.setLatitude(joo.get("latitude").getAsDouble());
							am.setLongitude(joo.get("longitude").getAsDouble());
							am.setCity(joo.get("city").getAsString());
							list.add(am);
						}
						msg.what = 0;
						msg.obj = list;
					}else{
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}finally {
					// Sending in finally gives one message per call, whether parsing succeeded,
					// the status was not OK, or an exception was thrown.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 获取发的随记
	 * @param isMe 选择api地址
	 * @param userName 若点别人的详情则取别人的userName
	 * @param pageNumber 页码
	 * @param pageSize 页面大小
	 * @param context 
	 * @param handler 
	 * @param isR true显示progressBar false不显示
	 */
	public void getMyDiaryList(boolean isMe,String userName,String pageNumber,String pageSize,Context context,
			final Handler handler,boolean isR){
		String url =  "";
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		// isMe picks the endpoint key; userName is sent only when another user's list is
		// requested.
		if(isMe){
			url = "MY_DIARY_LIST";
		}else{
			url = "DIARY_LIST";
			params.put("userName", userName);
		}
		final Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context,url, params, new ApiHttpResponseHandler(isR,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				mGson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
				try{
					PageResponse<DiaryModel> response = mGson.fromJson(
							new String(responseBytes),
							new TypeToken<PageResponse<DiaryModel>>(){}.getType());
					// Unlike getDiaryGroup, a status-2 reply here also toasts the server message
					// before what -1 is sent.
					if(response.status==2){
						message.what = -1;
						UIHelper.showToast(context, response.message+"");
						handler.sendMessage(message);
						return;
					}else{	
						message.what = 0;
						message.obj = response;
					}
				}catch(Exception e){
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 发布随记
	 * @param content 随记内容
	 * @param files 图片路径列表
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param position 位置描述 可以为空
	 * @param handler 
	 * @param context
	 */
	public void addDiary(String content,List<String> files,String latitude,String longitude,String position, 
			Handler handler,Context context){
		RequestParams params = new RequestParams();
		// Optional fields are left out of the request when empty instead of being sent blank.
		if(!StringUtils.isEmpty(content))
			params.put("content", content);
		if(!StringUtils.isEmpty(latitude))
			params.put("latitude", latitude);
		if(!StringUtils.isEmpty(longitude))
			params.put("longitude", longitude);
		if(!StringUtils.isEmpty(position))
			params.put("position", position);
		List<File> bfiles = new ArrayList<File>();
		List<String> fileNames = new ArrayList<String>();
		if(files!=null && files.size()>0){
			// Images are sent under keys image1, image2 and so on, by list position; a file the
			// put call rejects as not found is only logged, so with three paths and the second
			// missing, the request carries image1 and image3.
			for (int i = 0; i < files.size(); i++) {
				try {
					params.put("image"+(i+1), new File(files.get(i)),"image"+(i+1)+".jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		final Message message = handler.obtainMessage();
		ApiClient.postWithPic(context,"DIARY_CREATE", params, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
					DefaultResponse<DiaryModel> response = mGson.fromJson(new String(responseBytes),
							new TypeToken<DefaultResponse<DiaryModel>>(){}.getType());
					if(response.status==2){
						UIHelper.showToast(mContext, response.message+"");
						message.what = -1;
						handler.sendMessage(message);
					}else{
						message.what = 0;
						// Only the created DiaryModel from response.data goes to the Handler, not
						// the wrapper.
						message.obj = response.data;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
					handler.sendMessage(message);
				}
			}
		},handler);
	}
	
	/**
	 * 发布随记
	 * @param diaryModel 随笔对象 必须
	 * @param isFromLocal 是否为本地发送
	 * @param handler 
	 * @param context
	 */
	public void addDiary(DiaryModel diaryModel,boolean isFromLocal, Handler handler,Context context){
		// isFromLocal selects which local list the diary belongs to: the saved diaries when true,
		// or the pending-send queue when false. Both success and failure update those lists and
		// broadcast.
		RequestParams params = new RequestParams();
		if(!StringUtils.isEmpty(diaryModel.getContent()))
			params.put("content", diaryModel.getContent());
		if(!StringUtils.isEmpty(diaryModel.getLatitude()+""))
			params.put("latitude", diaryModel.getLatitude()+"");
		if(!StringUtils.isEmpty(diaryModel.getLongitude()+""))
			params.put("longitude", diaryModel.getLongitude()+"");
		if(!StringUtils.isEmpty(diaryModel.getPosition()))
			params.put("position", diaryModel.getPosition());
		List<File> bfiles = new ArrayList<File>();
		List<String> fileNames = new ArrayList<String>();
		if(diaryModel.getImages()!=null && diaryModel.getImages().size()>0){
			for (int i = 0; i < diaryModel.getImages().size(); i++) {
				try {
					params.put("image"+(i+1), new File(diaryModel.getImages().get(i)),"image"+(i+1)+".jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		final Message message = handler.obtainMessage();
		message.arg1 = 2;
		// One intent serves both outcomes; it carries a diary extra only on success, so receivers
		// can tell the outcomes apart by whether that extra is present.
		final Intent intent = new Intent();	//发广播
		intent.setAction("PUSH_DIARY_STATE");
		ApiClient.postWithPic(context,"DIARY_CREATE", params, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
					DefaultResponse<DiaryModel> response = mGson.fromJson(new String(responseBytes),
							new TypeToken<DefaultResponse<DiaryModel>>(){}.getType());
					if(response.status==2){
						UIHelper.showToast(mContext, response.message+"");
						message.what = -1;
						// State 2 marks the diary as failed; a diary taken from the send queue is
						// added to the local store and removed from the queue, while one that came
						// from the local store is not added again.
						diaryModel.setState(2);
						if(!isFromLocal){
							DataUtils.addDiary(diaryModel, mContext);	//本地添加该推送的随笔，标注失败
							DataUtils.removeSendDiary(diaryModel, mContext);	//在待发送队列中移除
						}
						context.sendBroadcast(intent);	//发送广播通知
					}else{
						message.what = 0;
						// The server's copy is stamped with the device's current time before it is
						// broadcast, and the local entry is removed from whichever list it came
						// from.
						response.data.setCreatedTime(new Date());
						if(isFromLocal)	//若是本地则在本地中删除该项
							DataUtils.removeDiary(diaryModel, mContext);
						else
							DataUtils.removeSendDiary(diaryModel, mContext);//在待发送队列中移除
						intent.putExtra("diary", response.data);
						context.sendBroadcast(intent);	//发送广播通知
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is routed to onFailure so it gets the same failed state,
					// store update and broadcast as a request failure.
					onFailure(statusCode, headers, responseBytes, e);
				}
			}
			// Also reached directly from onSuccess when parsing throws; the intent goes out
			// without a diary extra, which signals failure to receivers.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
				diaryModel.setState(2);
				if(!isFromLocal){
					DataUtils.addDiary(diaryModel, mContext);	//本地添加该推送的随笔，标注失败
					DataUtils.removeSendDiary(diaryModel, mContext);	//在待发送队列中移除
				}
				context.sendBroadcast(intent);	//发送广播通知
			}
		},handler,2);
	}
	
	/**
	 * 删除随笔
	 * @param id 随笔id
	 * @param handler 
	 * @param context
	 */
	public void delDiary(String id,Handler handler,Context context){
		RequestParams params = new RequestParams();
		params.put("id", id);
		final Message message = handler.obtainMessage();
		// arg1 6 tags a deletion reply; success means only that the body parsed and its status was
		// not 2, and no obj is attached.
		message.arg1 = 6;
		ApiClient.post(context,"DIARY_DELETE", params, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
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
	 * 保存评论
	 * @param diaryId 随记id 必须
	 * @param toUserId 取出回复用户的id
	 * @param content 评论内容
	 * @param handler 
	 * @param context
	 */
	public void commentSave(String diaryId,String toUserId,String content,Handler handler,Context context){
		RequestParams params = new RequestParams();
		// toUserId is added only when given, so the same call serves plain comments and replies to
		// a user.
		if(!StringUtils.isEmpty(toUserId))
			params.put("toUserId", toUserId);
		params.put("diaryId", diaryId);
		params.put("content", content);
		final Message message = handler.obtainMessage();
		// arg1 3 tags a comment reply; on success obj is the saved DiaryComment returned by the
		// server.
		message.arg1 = 3;
		ApiClient.post(context,"DIARY_COMMENT_SAVE", params, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
					DefaultResponse<DiaryComment> response = mGson.fromJson(new String(responseBytes),
							new TypeToken<DefaultResponse<DiaryComment>>(){}.getType());
					if(response.status==2){
						UIHelper.showToast(mContext, response.message+"");
						message.what = -1;
						handler.sendMessage(message);
						return;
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
	 * 获取随记详情
	 * @param id 随记ID 必须
	 * @param context 
	 * @param handler 
	 */
	public void getDiaryDetail(String id,Context context,final Handler handler){
		RequestParams params = new RequestParams();
		params.put("id", id);
		final Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context,"DIARY_DETAIL",params, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				// Needs the same date-aware Gson as the list methods because the detail is a
				// DiaryModel with timestamps.
				mGson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
				try{
					DefaultResponse<DiaryModel> response = mGson.fromJson(
							new String(responseBytes),
							new TypeToken<DefaultResponse<DiaryModel>>(){}.getType());
					if(response.status==2){
						message.what = -1;
						UIHelper.showToast(context, response.message+"");
						handler.sendMessage(message);
						return;
					}else{	
						message.what = 0;
						message.obj = response.data;
					}
				}catch(Exception e){
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		},handler);
	}
	
	/**
	 * 收藏操作
	 * @param id 随笔id
	 * @param favor true 添加 false 取消
	 * @param handler 
	 * @param context
	 */
	public void diaryFavor(String id,boolean favor,Handler handler,Context context){
		RequestParams params = new RequestParams();
		params.put("id", id);
		// arg1 4 tags a favourite reply; success carries no obj, so the caller has to rely on the
		// favor value it passed.
		params.put("favor", favor);
		final Message message = handler.obtainMessage();
		message.arg1 = 4;
		ApiClient.post(context,"DIARY_FAVOR", params, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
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
	 * 删除评论
	 * @param diaryComment 评论对象
	 * @param handler
	 * @param context
	 */
	public void deleteComment(final DiaryComment diaryComment,Handler handler,Context context){
		RequestParams params = new RequestParams();
		params.put("id", diaryComment.getId());
		final Message message = handler.obtainMessage();
		// arg1 5 tags a comment-deletion reply.
		message.arg1 = 5;
		ApiClient.post(context,"DIARY_COMMENT_DELETE", params, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				try {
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
				// The caller's own DiaryComment object is returned as obj, so the receiver can
				// find and remove that exact item.
				message.obj = diaryComment;
				handler.sendMessage(message);
			}
		},handler);
	}
	
}
