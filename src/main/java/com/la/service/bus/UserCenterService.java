/*
 * Sends the app's account requests to named ApiClient endpoints and reports each outcome to the
 * caller's Handler. These cover settings, login, captcha image, phone checks, registration,
 * password recovery, change and reset, logout, device registration, feedback, profile, location
 * and avatar upload. Most methods build RequestParams, obtain one Message from the given handler,
 * sometimes tag it in arg1, and hand an anonymous response callback to ApiClient. Replies are
 * mostly parsed with Gson into BaseResponse or DefaultResponse. Status 2 toasts the server message
 * and yields what = -1; otherwise what = 0 and, for data-bearing calls, obj carries the parsed
 * payload. Login names, user names and passwords pass through rsaEncrypt before being sent.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.SettingsModel;
import com.la.model.UserModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.util.ACache;
import com.la.util.AppUtil;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

import org.apache.http.Header;

/**
 * Description:用户中心服务类：登录、注册、密码及用户资料相关请求
 * 
 */
public class UserCenterService extends BaseService{
	
	public UserCenterService(Context context) {
		super(context);
	}
	
	
	 /**
	  * 获取系统设置并缓存
	 * @param deviceToken
	 * @param launchTimes
	 * @param context
	 * @param handler
	 */
	public void getSettings(String deviceToken,int launchTimes,final Context context,final Handler handler){
		 // One Message is obtained before the request and captured by the callback; arg1 = 2 lets
		 // the receiving handler tell this reply from others it gets.
		 final Message message = handler.obtainMessage();
		 message.arg1 = 2;
		RequestParams parames = new RequestParams();
		// Optional fields: deviceToken is sent only when non-empty and launchTimes only when
		// non-zero, so a call with launchTimes 0 sends no launchTimes at all.
		if(!StringUtils.isEmpty(deviceToken)){
			parames.put("deviceToken", deviceToken);
		}
		if(launchTimes!=0){
			parames.put("launchTimes", launchTimes);
		}
		Log.i("launchTimes", "launchTimes:"+launchTimes);
		// Only onSuccess is overridden, so a failed request produces no Message from this method;
		// any failure handling is whatever ApiHttpResponseHandler itself does.
		ApiClient.post(context, "SETTINGS", parames, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				// Builds a Gson with the yyyy-MM-dd HH:mm:ss date format before parsing, replacing
				// what mGson held, so date fields in the model parse from that layout.
				mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				DefaultResponse<SettingsModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<SettingsModel>>() {}.getType());
					
					// Status 2 is the server's error reply: its message is toasted and what = -1
					// is sent, and the early return keeps the same Message from being sent again
					// by the send at the end.
					if (response.status == 2){
						message.what = -1;
						UIHelper.showToast(context, response.message + "");
						handler.sendMessage(message);
						return;
					}
					
					message.what = 0;
					// Instead of returning data in obj, the three settings lists are cached in
					// ACache under the keys attrs, serviceQQs and lessonKeywords; null data or a
					// list that is not Serializable throws here and is reported as -1 by the
					// catch.
					ACache aCache = ACache.get(context);
					aCache.put("attrs", (Serializable) response.data.getLessonAttributes());
					aCache.put("serviceQQs", (Serializable) response.data.getServiceQQs());
					aCache.put("lessonKeywords",(Serializable) response.data.getLessonKeywords());
				
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				// Single send shared by the success path and the exception path; arg1 stays 2 in
				// both.
				handler.sendMessage(message);
			}
		},handler);
		}
	
	 /**
	  * 登陆
	 * @param isAutonLogin
	 * @param token
	 * @param loginName
	 * @param loginPwd
	 * @param deviceToken
	 * @param systemName
	 * @param handler
	 * @param context
	 */
	public void login(final boolean isAutonLogin,String token,String loginName,String loginPwd,String deviceToken,String systemName,final Handler handler,final Context context){
		// The username is always encrypted; auto login sends the saved token and isAuto = true in
		// place of a password, while a manual login sends the encrypted password and no token.
		RequestParams parames = new RequestParams();
		parames.put("username",rsaEncrypt.encrypt(loginName));
		parames.put("deviceToken", deviceToken);
		parames.put("systemName", systemName);
		if(isAutonLogin){
			parames.put("token", token);
			parames.put("isAuto", isAutonLogin);
		}else{
			parames.put("password",rsaEncrypt.encrypt(loginPwd));
		}
		
		final  Message message = handler.obtainMessage();
		// arg1 = 1 tags this as the login reply.
		message.arg1 = 1;
		ApiClient.post(context, "LOGIN", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				DefaultResponse<UserModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<UserModel>>() {}.getType());
					
					if (response.status == 2){
						message.what = -1;
						// When an automatic login is refused, the saved token entry is cleared so
						// it is not offered again; a refused manual login leaves it alone.
						if(isAutonLogin){
							SharedPrefenceOperat.clearShareFile(mContext, "token");
						}
						UIHelper.showToast(mContext, response.message + "");
						handler.sendMessage(message);
						return;
					}
					
					message.what = 0;
					// Badge counts from the user model are stored in shared preferences before the
					// handler is told: badge3 as the unread message count, badge2 through
					// setAitenum.
					SharedPrefenceOperat.setUnReadMsgnum(mContext, response.data.getBadge3());
					SharedPrefenceOperat.setAitenum(mContext, response.data.getBadge2());
					// The parsed UserModel goes back to the caller in obj.
					message.obj = response.data;
				
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
					// obj is cleared so a failure reply never carries a user.
					message.obj = null;
				}
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Only an HTTP 500 is turned into a -1 message here; other failure codes send
				// nothing from this override.
				if(statusCode==500){
					message.what = -1;
					handler.sendMessage(message);
				}
			}
		},handler);
	}
	
	 
	 /**
	  * 获取图片验证吗
	 * @param handler
	 * @param context
	 */
	public void getCodeImg(final Handler handler,final Context context){
		 final  Message message = handler.obtainMessage();
		 message.arg1 = 1;
		 // A plain AsyncHttpResponseHandler is used because the reply is raw image bytes, not
		 // JSON; the bytes go to the caller in obj without any status check.
		 ApiClient.get(mContext, "VALIDATECODE", null, new AsyncHttpResponseHandler(){
			 @Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				 // Only a 200 marks success; any other success code leaves what and obj as they
				 // were when the Message was obtained.
				 if(statusCode==200){
					 message.what = 0;
					 message.obj = responseBody;
				 } 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				message.what = -1;
			}
			@Override
			public void onFinish() {
				super.onFinish();
				handler.sendMessage(message);
			}
		},handler,false);
	}
	
	
	
	 /**
	  * 注册时 验证图片验证吗或者 发送验证码时验证图片验证码
	 * @param captcha
	 * @param phone
	 * @param handler
	 * @param context
	 */
	public void getValidatePhone(String captcha,String phone,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		parames.put("captcha",captcha);
		parames.put("phone",phone);
		final  Message message = handler.obtainMessage();
		message.arg1 = 3;
		// The reply carries no data, so obj stays unset; success is what = 0 with arg1 = 3.
		ApiClient.post(context, "VALIDATEPHONE", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	// A refused captcha or phone toasts the server message, sends -1 and returns,
			    	// skipping the success send below.
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
						message.what = -1;
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A body that does not parse also sends -1 and returns, so only one send
					// happens per reply.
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
	  * 注册请求
	 * @param captcha
	 * @param validateCode
	 * @param deviceToken
	 * @param systemName
	 * @param username
	 * @param phone
	 * @param password
	 * @param context
	 * @param handler
	 */
	public void register(String captcha,String validateCode,String deviceToken,String systemName,String username,String phone,String password,final Context context,final Handler handler){
		RequestParams parames = new RequestParams();
		// Username and password are encrypted; captcha, validation code, phone and device details
		// go as plain fields.
		parames.put("username",rsaEncrypt.encrypt(username));
		parames.put("password",rsaEncrypt.encrypt(password));
		parames.put("captcha",captcha);
		parames.put("validateCode",validateCode);
		parames.put("phone",phone);
		parames.put("deviceToken",deviceToken);
		parames.put("systemName",systemName);
		
		final  Message message = handler.obtainMessage();
		// arg1 = 2 tags the register reply.
		message.arg1 = 2;
		ApiClient.post(context, "REGISTER", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				DefaultResponse<UserModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<UserModel>>() {}.getType());
					
					if (response.status == 2){
						message.what = -1;
						UIHelper.showToast(mContext, response.message + "");
						handler.sendMessage(message);
						return;
					}
					
					message.what = 0;
					// The newly registered user's UserModel is returned in obj.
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


	 
	 /**
	  * 获取手机号（找回密码）
	 * @param captcha
	 * @param username
	 * @param context
	 * @param handler
	 */
	public void findPhoneMask(String captcha,String username,final Context context,final Handler handler){
		RequestParams parames = new RequestParams();
		parames.put("username", rsaEncrypt.encrypt(username));
		parames.put("captcha", captcha);
		final  Message message = handler.obtainMessage();
		message.arg1 = 2;
		// The encrypted username and captcha are posted to PASSWORD_FIND, and the callback parses
		// the result the same way as login but with a String payload.
		ApiClient.post(context, "PASSWORD_FIND", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				DefaultResponse<String> response = null;
				try {
					// The payload is a plain String handed back in obj; mGson is used as it
					// stands, since a String needs no date format.
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<String>>() {}.getType());
					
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
	 
	 /**
	  * 登出
	 * @param handler
	 * @param context
	 */
	public void logut(final Handler handler,final Context context){
		// No arg1 tag is set, and neither override calls its superclass, so the body is never
		// read: any success sends 0 and any failure sends -1.
		final  Message message = handler.obtainMessage();
		ApiClient.get(mContext, "LOGUT", null, new ApiHttpResponseHandler(true,mContext,handler){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				message.what = 0;
				 handler.sendMessage(message);
			}
			@Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				message.what = -1;
				handler.sendMessage(message);
			}
		},handler,false);
	}
	 
	
	 /**
	  * 验证手机
	 * @param validateCode
	 * @param phone
	 * @param handler
	 * @param context
	 */
	public void validatePhone(String validateCode,String phone,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// Same status check as getValidatePhone, but it sends validateCode instead of captcha and
		// tags the reply arg1 = 1.
		parames.put("validateCode",validateCode);
		parames.put("phone",phone);
		final  Message message = handler.obtainMessage();
		message.arg1 = 1;
		ApiClient.post(context, "VALIDATE_PHONE", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 修改密码
	 * @param oldPassword
	 * @param newPassword
	 * @param handler
	 * @param context
	 */
	public void updatePwd(String oldPassword,String newPassword,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// Both old and new passwords are encrypted; no arg1 tag is set, so the handler sees only
		// what = 0 or -1.
		parames.put("oldPassword",rsaEncrypt.encrypt(oldPassword));
		parames.put("password",rsaEncrypt.encrypt(newPassword));
		final  Message message = handler.obtainMessage();
		ApiClient.post(context, "UPDATEPWD", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 发送手机验证码
	 * @param captcha
	 * @param phone
	 * @param handler
	 * @param context
	 */
	public void sendValidateCode(String captcha,String phone,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		parames.put("captcha",captcha);
		parames.put("phone",phone);
		final  Message message = handler.obtainMessage();
		// Tagged arg1 = 3, the same tag getValidatePhone uses, so a handler receiving both cannot
		// tell them apart by arg1 alone.
		message.arg1 = 3;
		ApiClient.post(context, "SEND_VALIDATECODE", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 重置密码
	 * @param newPassword
	 * @param handler
	 * @param context
	 */
	public void resetPwd(String newPassword,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// Only the encrypted new password is sent; the reply is judged by its status alone.
		parames.put("password",rsaEncrypt.encrypt(newPassword));
		final  Message message = handler.obtainMessage();
		ApiClient.post(context, "RESET", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 注册客户端设备
	 * @param deviceToken
	 * @param deviceVersion
	 * @param deviceType
	 * @param deviceBrand
	 * @param systemName
	 * @param systemVersion
	 * @param handler
	 * @param context
	 */
	public void registerDervice(String deviceToken,String deviceVersion,String deviceType,String deviceBrand,String systemName,String systemVersion,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// deviceId is read from the device through AppUtil.getMIEI; the remaining device fields
		// are passed as given.
		parames.put("deviceId", AppUtil.getMIEI(context));
		parames.put("deviceToken", deviceToken);
		parames.put("deviceType", deviceType);
		parames.put("deviceBrand", deviceBrand);
		parames.put("deviceVersion", deviceVersion);
		parames.put("systemName", systemName);
		parames.put("systemVersion", systemVersion);
		parames.put("deviceName", "");
		// No Message is obtained or sent on any path; a non-error reply only sets the
		// device-registered flag in shared preferences.
		ApiClient.post(context, "REGISTER_DEVICE", parames, new ApiHttpResponseHandler(false,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				try {
					BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	// Status 2 just toasts the message and leaves the flag unset, so a later call
			    	// can register the device again.
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
					}else{
						SharedPrefenceOperat.setDerviceRegister(context, true);
					}
				} catch (Exception e) {
					// A parse failure is only logged and leaves the flag unset.
					e.printStackTrace();
				}
			}
		},handler);
	}
	
	 /**
	  * 用户反馈
	 * @param content
	 * @param handler
	 * @param context
	 */
	public void feedBack(String content,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		parames.put("content", content);
		// Untagged: the result is what = 0 after a non-error status, otherwise -1.
		final  Message message = handler.obtainMessage();
		ApiClient.post(context, "FEED_BACK_SAVE", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 完善用户信息
	 * @param qq
	 * @param ww
	 * @param sex
	 * @param birthday
	 * @param introduction
	 * @param profession
	 * @param hobby
	 * @param handler
	 * @param context
	 */
	public void saveInfo(String qq,String ww,String sex,String birthday,String introduction,String profession,String hobby,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// The seven profile fields are sent as given; the reply carries no data, so the caller
		// gets only what = 0 or -1.
		parames.put("qq", qq);
		parames.put("ww", ww);
		parames.put("sex", sex);
		parames.put("birthday", birthday);
		parames.put("introduction", introduction);
		parames.put("profession", profession);
		parames.put("hobby", hobby);
		final  Message message = handler.obtainMessage();
		ApiClient.post(context, "USER_SAVE", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 保存当前定位信息
	 * @param province
	 * @param city
	 * @param district
	 * @param handler
	 * @param context
	 */
	public void saveLocation(String province,String city,String district,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		// Province, city and district are sent as given, and the reply goes through the same
		// status check as saveInfo.
		parames.put("province", province);
		parames.put("city", city);
		parames.put("district", district);
		final  Message message = handler.obtainMessage();
		ApiClient.post(context, "SAVE_LOCATION", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
			    try {
			    	BaseResponse response = mGson.fromJson(new String(responseBody),BaseResponse.class);
			    	if (response.status == 2){
						UIHelper.showToast(mContext, response.message + "");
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
	  * 上传头像
	 * @param path
	 * @param handler
	 * @param context
	 */
	public void uploadFile(String path,final Handler handler,final Context context){
		RequestParams parames = new RequestParams();
		 // The file is attached under avatarImage with the upload name cut.jpg whatever the local
		 // file is called; a missing file throws FileNotFoundException here.
		 File file=new File(path); 
		try {
			parames.put("avatarImage", file,"cut.jpg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Reports -1 through a new empty message and returns before any request is made, so
			// the Message below is never obtained.
			handler.sendEmptyMessage(-1);
			return;
		}   
		
		// mGson is rebuilt with the date format before the request is sent rather than inside the
		// callback.
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		final Message message = handler.obtainMessage();
		ApiClient.post(context, "SAVE_AVATAR", parames, new ApiHttpResponseHandler(true,mContext,handler) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers,responseBody);
				DefaultResponse<UserModel> response = null;
				try {
					response = mGson.fromJson(new String(responseBody),new TypeToken<DefaultResponse<UserModel>>() {}.getType());
					
					if (response.status == 2){
						message.what = -1;
						UIHelper.showToast(mContext, response.message + "");
						handler.sendMessage(message);
						return;
					}
					
					message.what = 0;
					// The updated UserModel is returned in obj.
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
