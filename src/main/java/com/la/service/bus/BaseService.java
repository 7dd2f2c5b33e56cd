/*
 * Base for the request services: keeps the context it was built with and gives subclasses one
 * static Gson shared by all of them, plus an RSAEncrypt from getInstance.
 */
package com.la.service.bus;

import android.content.Context;

import com.google.gson.Gson;
import com.la.util.RSAEncrypt;

public abstract class BaseService
{
    
    private static final String TAG = "BaseService.class";
    
    /** 上下文 */
    public Context mContext;
    
    /** Gson */
    public static Gson mGson = new Gson();
    
    /** RSA加密解密工具 **/
    public RSAEncrypt rsaEncrypt = RSAEncrypt.getInstance();
    
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public BaseService(Context context)
    {
        this.mContext = context;
    }
}
