/*
 * Lists, reads and deletes diary log entries on the server, reporting back to the caller through
 * its Handler. Each method takes a Message from that handler and tags arg1 with the operation: 3
 * for the list, 1 for a read and 2 for a delete. That tag lets the receiver tell which call a
 * reply came from. Requests are posted through ApiClient, and the success callback parses the body
 * with the shared Gson. A status of 2 shows the server message as a toast and sends what -1, while
 * success sends what 0.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.DiaryLogModel;
import com.la.model.DiaryModel;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.BaseResponse;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class DiaryLogService extends BaseService
{
    
    public DiaryLogService(Context context)
    {
        super(context);
    }
    
    /**
     * 获取日记日志列表
     * 
     * @param context
     */
    public void getDiaryLogList(String pageNumber, String pageSize, boolean isShowPro, final Context context, final Handler handler)
    {
        RequestParams params = new RequestParams();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        final Message message = handler.obtainMessage();
        // arg1 is set before posting, so every send of this Message below carries the list tag 3.
        message.arg1 = 3;
        // isShowPro is passed straight through as the handler's first flag; the read and delete
        // calls fix that flag at false and true.
        ApiClient.post(context, "DIARY_LOG", params, new ApiHttpResponseHandler(isShowPro, mContext, handler)
        {
            public void onSuccess(int code, Header[] headers, byte[] result)
            {
                super.onSuccess(code, headers, result);
                // Reassigns the static Gson shared with the other services to one that reads
                // yyyy-MM-dd HH:mm:ss dates.
                mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try
                {
                    PageResponse<DiaryLogModel> response =
                        mGson.fromJson(new String(result),
                            new TypeToken<PageResponse<DiaryLogModel>>()
                            {
                            }.getType());
                    if (response.status == 2)
                    {
                        message.what = -1;
                        UIHelper.showToast(context, response.message + "");
                        handler.sendMessage(message);
                        return;
                    }
                    message.what = 0;
                    // The full PageResponse is sent, so the receiver can read both the entries and
                    // the paging fields.
                    message.obj = response;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, handler);
    }
    
    /**
     * 阅读日记
     * 
     * @param context
     */
    public void readDiaryLog(final DiaryLogModel diaryLog, final Context context, final Handler handler)
    {
        RequestParams params = new RequestParams();
        params.put("id", diaryLog.getId());
        final Message message = handler.obtainMessage();
        message.arg1 = 1;
        ApiClient.post(context, "DiARY_LOG_READ", params, new ApiHttpResponseHandler(false, mContext, handler)
        {
            public void onSuccess(int code, Header[] headers, byte[] result)
            {
                super.onSuccess(code, headers, result);
                mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try
                {
                    // The parsed DiaryModel only supplies status and message; on success the
                    // caller receives its own diaryLog back, not the server's data.
                    DefaultResponse<DiaryModel> response =
                        mGson.fromJson(new String(result),
                            new TypeToken<DefaultResponse<DiaryModel>>()
                            {
                            }.getType());
                    if (response.status == 2)
                    {
                        message.what = -1;
                        UIHelper.showToast(context, response.message + "");
                        handler.sendMessage(message);
                        return;
                    }
                    message.what = 0;
                    message.obj = diaryLog;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse error sends what -1 with obj unset and arg1 still 1.
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, handler);
    }
    
    /**
     * 删除日记日志
     * 
     * @param context
     */
    public void delDiaryLog(final DiaryLogModel dl, final Context context, final Handler handler)
    {
        RequestParams params = new RequestParams();
        // The delete is keyed only by dl's id.
        params.put("id", dl.getId());
        final Message message = handler.obtainMessage();
        message.arg1 = 2;
        ApiClient.post(context, "DIARY_LOG_DEL", params, new ApiHttpResponseHandler(true, mContext, handler)
        {
            public void onSuccess(int code, Header[] headers, byte[] result)
            {
                super.onSuccess(code, headers, result);
                try
                {
                    // No date format is set here, so parsing uses whichever Gson the static field
                    // holds at that moment, possibly one installed by an earlier call.
                    BaseResponse response = mGson.fromJson(new String(result), BaseResponse.class);
                    if (response.status == 2)
                    {
                        // The toast uses the service's stored context rather than the context
                        // argument.
                        UIHelper.showToast(DiaryLogService.this.mContext, response.message + "");
                        message.what = -1;
                        handler.sendMessage(message);
                        return;
                    }
                }
                catch (Exception e)
                {
                    // A parse failure reports a failed delete, as status 2 does.
                    e.printStackTrace();
                    message.what = -1;
                    handler.sendMessage(message);
                    return;
                }
                // Success is reported only after the try finishes without status 2; obj carries
                // the deleted dl so the caller knows which entry was removed.
                message.what = 0;
                message.obj = dl;
                handler.sendMessage(message);
            }
        }, handler);
    }
}
