/*
 * Wraps the lesson endpoints: paged lesson, comment and favourite lists, the home-page index,
 * lesson detail, saving a comment and toggling a lesson favourite. Each call builds RequestParams
 * and posts them to ApiClient under an endpoint key. In onSuccess it parses the body with the
 * inherited mGson and sends one pre-obtained Message to the caller's Handler. That Message has
 * what 0 with the payload in obj, or what -1 when status is 2 or parsing throws. Where arg1 is
 * set, it tags which request a reply belongs to. getLessonIndex also stores the index data in
 * ACache.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.IndexData;
import com.la.model.LessonComment;
import com.la.model.LessonModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.ACache;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 课程服务
 * 
 */
public class LessonService extends BaseService {

	public LessonService(Context context) {
		super(context);
	}

	/**
	 * 获取课程列表
	 * 
	 * @param handler
	 * @param context
	 */
	public void getLessonList(final String keyword, final String pageNumber, final String pageSize, final String sortCode, final String attributes,
			final Context context, final Handler handler) {
		// sortCode and attributes go out only when StringUtils.isEmpty reports them non-empty,
		// while keyword and the paging values are always put.
		RequestParams params = new RequestParams();
		if (!StringUtils.isEmpty(sortCode)) {
			params.put("sortCode", sortCode);
		}
		if (!StringUtils.isEmpty(attributes)) {
			params.put("attributes", attributes);
		}
		params.put("keyword", keyword);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		final Message message = handler.obtainMessage();
		ApiClient.post(context, "LESSON_LIST", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// Rebuilt on each response so Date fields in the JSON parse with the
						// yyyy-MM-dd HH:mm:ss pattern. This also replaces the shared mGson that
						// the other methods here read later.
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							PageResponse<LessonModel> result = 
									mGson.fromJson(new String(responseBody),
											new TypeToken<PageResponse<LessonModel>>() {
											}.getType());
							// On status 2 the toast uses the caller's context, then -1 is sent and
							// the method returns so the message goes out only once.
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							// obj is the full PageResponse<LessonModel> rather than a single data
							// field.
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
	 * 首页数据
	 */
	public void getLessonIndex(final Context context, final Handler handler) {
		RequestParams params = new RequestParams();
		// The server is asked for a count of "4", sent as a string.
		params.put("count", "4");
		// Built before posting rather than in the callback, so the parse below already has the
		// date-aware instance. Other methods reassign mGson with the same settings.
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		final Message message = handler.obtainMessage();
		ApiClient.post(context, "LESSON_INDEX", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							DefaultResponse<IndexData> result =
									mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<IndexData>>() {
											}.getType());
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							message.obj = result.data;
							// The cache write comes after the message fields are set. If it
							// throws, the catch turns what into -1 even though obj already holds
							// the data. Data is stored under the fixed key "key", so each call
							// overwrites the last index. 2592000 seconds is 30 × 86,400.
							ACache mASimpleCache = ACache.get(context);
							// 缓存 30 天
							mASimpleCache.put("key", result.data, 2592000);
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}
				}, handler);
	}

	/**
	 * 课程详情
	 */
	public void getLessonDetail(final String id, final Context context, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		final Message message = handler.obtainMessage();
		// arg1 4 marks lesson-detail replies.
		message.arg1 = 4;
		ApiClient.post(context, "LESSON_DETAIL", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						try {
							DefaultResponse<LessonModel> result = mGson.fromJson(new String(responseBody),
											new TypeToken<DefaultResponse<LessonModel>>() {
											}.getType());
							if (result.status == 2) {
								message.what = -1;
								// Instead of a toast, the server's message string travels in obj,
								// so the caller decides how to show it.
								message.obj = result.message;
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							message.obj = result.data;
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure only what is set; obj stays as obtained.
							message.what = -1;
						}
						handler.sendMessage(message);
					}
				}, handler);
	}

	/**
	 * 评论列表
	 * 
	 * @param handler
	 * @param context
	 */
	public void getCommentList(final String lessonId,
			final String pageNumber, final String pageSize,
			final Context context, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("lessonId", lessonId);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		// As in getLessonIndex, the date-aware Gson is ready before the request is posted.
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		final Message message = handler.obtainMessage();
		// arg1 1 marks comment-list replies; commentSave uses 2.
		message.arg1 = 1;
		ApiClient.post(context, "LESSON_COMMENT_LIST", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							PageResponse<LessonComment> result = mGson.fromJson(new String(responseBody),
											new TypeToken<PageResponse<LessonComment>>() {
											}.getType());
							if (result.status == 2) {
								message.what = -1;
								UIHelper.showToast(context, result.message + "");
								handler.sendMessage(message);
								return;
							}
							message.what = 0;
							message.obj = result;
						} catch (Exception e) {
							e.printStackTrace();
							message.what = -1;
						}
						handler.sendMessage(message);
					}
				}, handler);
	}

	// 课程评论
	public void commentSave(String lessonId, String rating, String content,
			final Context context, final Handler handler) {
		// The three values go straight into the form without any check here.
		RequestParams params = new RequestParams();
		params.put("lessonId", lessonId);
		params.put("rating", rating);
		params.put("content", content);
		final Message message = handler.obtainMessage();
		message.arg1 = 2;
		ApiClient.post(context, "LESSON_COMMENT_SAVE", params,
				new ApiHttpResponseHandler(false, mContext, handler) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Gives the base onSuccess null instead of the body; the body itself is
						// still parsed below.
						super.onSuccess(statusCode, headers, null);
						try {
							// Parsed with whatever mGson the service holds at this point, because
							// this method builds none.
							BaseResponse result = mGson.fromJson(new String(
									responseBody), BaseResponse.class);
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
						// Reached only when parsing succeeded and status was not 2. obj is left
						// unset, so what alone signals the outcome.
						message.what = 0;
						handler.sendMessage(message);
					}
				}, handler);
	}
	
	// 微课收藏
		/**
		 * 优课与特色微课收藏取消
		 * @param lessonId
		 * @param isAdd
		 * @param context
		 * @param handler
		 */
		public void lessonFavor(final String lessonId, final boolean isAdd, final Context context,
				final Handler handler) {
			RequestParams params = new RequestParams();
			// The lesson id is sent under the key "id", with favor carrying isAdd as a boolean.
			params.put("id", lessonId);
			params.put("favor", isAdd);
			final Message message = handler.obtainMessage();
			// arg1 3 is the same tag that lecturerFavor uses in LecturerService.
			message.arg1 = 3;
			ApiClient.post(context, "LESSON_FAVOR", params,
					new ApiHttpResponseHandler(false, mContext, handler) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, null);
							try {
								BaseResponse result = mGson.fromJson(new String(responseBody),
										BaseResponse.class);
								if (result.status == 2) {
									UIHelper.showToast(mContext, result.message + "");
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
							// As in commentSave, success sends what 0 with no obj.
							message.what = 0;
							handler.sendMessage(message);
						}
					}, handler);
		}
		
		public void getLessonFavorList(final String pageNumber, final String pageSize,
				 final Context context, final Handler handler) {
			// Paged like getLessonList, but without keyword, sort or attribute filters.
			RequestParams params = new RequestParams();
			params.put("pageNumber", pageNumber);
			params.put("pageSize", pageSize);
			final Message message = handler.obtainMessage();
			ApiClient.post(context, "LESSON_FAVOR_LIST", params,
					new ApiHttpResponseHandler(false, mContext, handler) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							mGson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd HH:mm:ss").create();
							try {
								PageResponse<LessonModel> result = mGson.fromJson(
										new String(responseBody),
												new TypeToken<PageResponse<LessonModel>>() {
												}.getType());
								if (result.status == 2) {
									message.what = -1;
									UIHelper.showToast(context, result.message + "");
									handler.sendMessage(message);
									return;
								}
								message.what = 0;
								// obj is the full PageResponse<LessonModel>, matching
								// getLessonList.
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
