/*
 * Fetches article data from the server for callers that wait on an Android Handler. Each method
 * builds RequestParams, takes a Message from the caller's handler and posts through ApiClient. The
 * success callback parses the body with a Gson that reads dates as yyyy-MM-dd HH:mm:ss. The caller
 * gets message.what 0 with the data in obj, or -1 when the status is 2 or parsing fails.
 */
package com.la.service.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.la.model.ArticleVo;
import com.la.service.http.ApiClient;
import com.la.service.http.ApiHttpResponseHandler;
import com.la.service.http.DefaultResponse;
import com.la.service.http.PageResponse;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ArticleListService extends BaseService
{
    
    public ArticleListService(Context context)
    {
        super(context);
    }
    
    /**
     * 获取更多咨询
     * 
     * @param category
     * @param context
     */
    public void getMoreConsult(String category, String pageNumber, String pageSize, final Context context, final Handler handler)
    {
        RequestParams params = new RequestParams();
        // category is sent only when it is not empty; pageNumber and pageSize go with every
        // request.
        if (!StringUtils.isEmpty(category))
        {
            params.put("category", category);
        }
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        // The Message is taken before posting so the callback can fill in and send this same
        // object, once on each path through onSuccess.
        final Message message = handler.obtainMessage();
        ApiClient.post(context, "ARTICLE_LIST", params, new ApiHttpResponseHandler(false, mContext, handler)
        {
            public void onSuccess(int code, Header[] headers, byte[] result)
            {
                super.onSuccess(code, headers, result);
                // This replaces the static Gson shared by every BaseService subclass, so later
                // parses anywhere also use this date format.
                mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try
                {
                    PageResponse<ArticleVo> pageResponse =
                        mGson.fromJson(new String(result),
                            new TypeToken<PageResponse<ArticleVo>>()
                            {
                            }.getType());
                    // Status 2 marks a server-side failure: its message is shown as a toast, where
                    // a null message shows as the text null, and the caller gets what -1.
                    if (pageResponse.status == 2)
                    {
                        message.what = -1;
                        UIHelper.showToast(context, pageResponse.message + "");
                        handler.sendMessage(message);
                        return;
                    }
                    message.what = 0;
                    // The whole PageResponse goes to the caller, not only its items, so the paging
                    // data stays available.
                    message.obj = pageResponse;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // On a parse error, what becomes -1 and obj stays unset; the message is still
                    // sent below.
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, handler);
    }
    
    /**
     * 获取资讯详情
     * 
     * @param id
     * @param context
     */
    public void getConsultDetail(String id, final Context context, final Handler handler)
    {
        RequestParams params = new RequestParams();
        params.put("id", id);
        final Message message = handler.obtainMessage();
        ApiClient.post(context, "ARTICLE_READ", params, new ApiHttpResponseHandler(true, mContext, handler)
        {
            public void onSuccess(int code, Header[] headers, byte[] result)
            {
                super.onSuccess(code, headers, result);
                mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try
                {
                    DefaultResponse<ArticleVo> response =
                        mGson.fromJson(new String(result),
                            new TypeToken<DefaultResponse<ArticleVo>>()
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
                    // Unlike the list call, only response.data, the single ArticleVo, is handed
                    // over.
                    message.obj = response.data;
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
    
}
