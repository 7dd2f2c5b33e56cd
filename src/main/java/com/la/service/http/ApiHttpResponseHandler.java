/*
 * Base loopj handler that, when asked, shows a progress dialog from onStart until onFinish. It
 * also logs response bodies and turns failures into messages on the caller's Handler plus toasts.
 * Subclasses receive success bodies through onSuccess, and a failure body is parsed into the
 * public response field.
 */
package com.la.service.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.la.R;
import com.la.util.LogManager;
import com.la.util.Logger;
import com.la.util.UIHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Base handler for API responses
 * 
 */
public abstract class ApiHttpResponseHandler extends AsyncHttpResponseHandler {

	private boolean isShowProgressDialog = false;
	private Dialog dialog = null;
	private Logger logg = LogManager.getLogger();
	/**
	 * Reads dates in the same pattern as DateUtil.simpleDateFormat.
	 */
	private Gson hgson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
	public BaseResponse response;
	private Context context;
	private Handler myHandler;

	public ApiHttpResponseHandler(boolean isShowProgressDialog, Context context,
			Handler handler) {
		super();
		this.isShowProgressDialog = isShowProgressDialog;
		this.context = context;
		myHandler = handler;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isShowProgressDialog) {
			dialog = UIHelper.showRoundProcessDialog(context,
					R.layout.loading_process_dialog_color);
		}
	}
	/**
	 * Lets subclasses report their own failure code, sent as what -1 with the code in arg1.
	 */
	public void onFail(int fail){
		Message msg = myHandler.obtainMessage();
		msg.what = -1;
		msg.arg1 = fail;
		myHandler.sendMessage(msg);
	}
	@Override
	public void onFailure(int code, Header[] headers, byte[] result, Throwable error) {
		if(result!=null&&code!=504){
		try {
			logg.i("返回结果", new String(result)+code);
			// A parse error leaves response at its previous value, which is null if it was never
			// set.
			response = hgson.fromJson(new String(result), BaseResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		// 403 opens login, and 504 or 500 show a toast; each of these then sends what -2. 800
		// sends nothing, so the Handler gets no message; any other code shows a toast and sends
		// what -1.
		if (code == 403) {
			/**
			 * 需要登录
			 */
			UIHelper.openLogin(context);
			Message msg = myHandler.obtainMessage();
			msg.what = -2;
			myHandler.sendMessage(msg);
		} else if (code == 504) {
			Message msg = myHandler.obtainMessage();
			msg.what = -2;
			UIHelper.showToast(context, "网络连接超时了");
			myHandler.sendMessage(msg);

		} else if (code == 500) {
			try {
				Message msg = myHandler.obtainMessage();
				msg.what = -2;
				UIHelper.showToast(context, "请求失败!");
				myHandler.sendMessage(msg);
			} catch (Exception e) {

			}
		} else if (code == 800) {
		} else {
			Message msg = myHandler.obtainMessage();
			msg.what = -1;
			UIHelper.showToast(context, "链接出错");
			myHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSuccess(int code, Header[] headers, byte[] result) {
		if (result != null) {
			try {
				logg.i("返回结果", new String(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The dialog exists only when isShowProgressDialog was true.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
