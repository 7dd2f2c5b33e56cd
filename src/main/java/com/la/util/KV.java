/*
 * Wraps one SharedPreferences file and the single Editor made in the constructor. The getters read
 * stored values. put, remove and clear only stage changes on that editor and return this for
 * chaining, and nothing is written until commit. Without a file name the file "config" is used,
 * and without a mode it is private.
 */
package com.la.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class KV {
    private SharedPreferences mKV;
    private SharedPreferences.Editor mEditor;
	public KV(Context mcontext,String xmlName,int mode) {
			mKV=mcontext.getSharedPreferences(xmlName, mode);
			mEditor=mKV.edit();
	}
	public KV(Context mcontext,String xmlName) {
		mKV=mcontext.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		mEditor=mKV.edit();
	}
	public KV(Context mcontext) {
		mKV=mcontext.getSharedPreferences("config",Context.MODE_PRIVATE);
		mEditor=mKV.edit();
	}
	public boolean getBoolean(String key,boolean defValue) {
		return mKV.getBoolean(key, defValue);
	}
	public int getInt(String key,int defValue){
		return mKV.getInt(key, defValue);
	}
	public long getLong(String key,long defValue){
		return mKV.getLong(key, defValue);
	}
	public float getFloat(String key,float defValue){
		return mKV.getFloat(key, defValue);
	}
	public String getString(String key,String defValue ){
		return mKV.getString(key, defValue);
	}
	public Map<String, ?> getAll(){
		return mKV.getAll();	
	}
    /**
     * A Byte is stored as an int. Any other type falls back to its toString: a Double 2.5 is
     * stored as "2.5" and must be read with getString. A null value matches no branch and throws
     * at toString.
     */
    public KV put(String key,Object value){
    	if (value instanceof Boolean) {
			mEditor.putBoolean(key, (Boolean) value);
		}else if(value instanceof Integer||value instanceof Byte){
		    mEditor.putInt(key, ((Number) value).intValue());
		}else if(value instanceof Long){
			mEditor.putLong(key, (Long) value);
		}
		else if(value instanceof Float){
			mEditor.putFloat(key, (Float) value);
		}
		else if(value instanceof String){
			mEditor.putString(key, (String) value);
		}else{
			mEditor.putString(key, value.toString());
		}
		return this;	
    }
    public KV remove(String key){
    	mEditor.remove(key);
    	return this;
    }
    public KV clear(){
    	mEditor.clear();
    	return this;
    }
    public boolean contains(String key){
    	return mKV.contains(key);
    }
    /**
     * Writes the staged changes synchronously and returns whether the write succeeded.
     */
    public boolean commit(){
    	return mEditor.commit();
    }
}
