/*
 * Keeps app-wide static state: emoji lookup arrays built from lists that SaxUtils fills, plus two
 * diary lists. Local diaries are saved as JSON in ACache under "localDiarys", and each add or
 * remove rewrites the whole list. Diaries being sent live only in memory. Both remove methods need
 * their list to exist first.
 */
package com.la.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.model.DiaryModel;
import com.la.model.Emoji;
import com.la.model.Emot;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据初始化
 * 
 */
public class DataUtils {

    private static Gson gson = new Gson();
    /**
     * 本地日记
     */
    public static List<DiaryModel> localDiarys;
    /***
     * 发送日记的缓存
     */
    public static List<DiaryModel> sendDiarys;
    public static DiaryModel delDiary = null;
    static List<Emot> emots = new ArrayList<Emot>();
    public static String[] xhsemojiArray = null;
    static List<Emoji> emjois = new ArrayList<Emoji>();
    public static String[] emjoiArray = null;

    public static void initEmots(Context context) {
        // 先初始化小黄笑
        SaxUtils.doMyMission(context, emots);
        xhsemojiArray = new String[emots.size()];
        for (int i = 0; i < emots.size(); i++) {
            Emot e = emots.get(i);
            // Each entry reads value.png,key; for example, value "smile" and key "[smile]" give
            // "smile.png,[smile]".
            xhsemojiArray[i] = e.value + ".png" + "," + e.key;
        }
        // 初始化emoji表情
        SaxUtils.doMyMissionEm(context, emjois);
        emjoiArray = new String[emjois.size()];
        for (int i = 0; i < emjois.size(); i++) {
            Emoji e = emjois.get(i);
            emjoiArray[i] = e.value + ".png" + "," + e.key;
        }
        // Needs at least three emoji entries, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        Log.i("xxxx", emjoiArray[2]);
    }

    /***
     * 获取本地日记缓存
     * 
     * @param context
     * @param isFrist 是否为第一次调用接口
     * @return
     */
    public static List<DiaryModel> getLocalDiarys(Context context,
            boolean isFrist) {
        if (isFrist) {
            // A non-empty list in memory wins, so the cache is read only when the list is null or
            // empty; reloading also drops the send list.
            if (localDiarys != null && localDiarys.size() > 0)
                return localDiarys;
            localDiarys = null;
            sendDiarys = null;
            String json = ACache.get(context).getAsString("localDiarys");
            // With no cached entry, json is null and Gson returns null, so localDiarys stays null.
            localDiarys = gson.fromJson(json,
                    new TypeToken<List<DiaryModel>>() {
                    }.getType());
        }
        // With isFrist false nothing is loaded, and the current list, possibly null, is returned.
        return localDiarys;
    }

    /***
     * 添加日记到本地
     * 
     * @param diary
     * @param context
     */
    public static void addDiary(DiaryModel diary, Context context) {
        if (localDiarys == null) {
            localDiarys = new ArrayList<DiaryModel>();
        }
        // The newest diary goes to index 0, so the list runs newest first.
        localDiarys.add(0, diary);
        ACache.get(context).put("localDiarys", gson.toJson(localDiarys));
    }

    /***
     * 删除本地日记
     * 
     * @param diary
     * @param context
     */
    public static void removeDiary(DiaryModel diary, Context context) {
        // Matches by DiaryModel.equals and throws NullPointerException if the list was never
        // loaded or added to; removeSendDiary behaves the same way.
        localDiarys.remove(diary);
        ACache.get(context).put("localDiarys", gson.toJson(localDiarys));
    }

    /**
     * 添加发送中日记
     * 
     * @param diary
     * @param context
     */
    public static void addSendDiary(DiaryModel diary, Context context) {
        if (sendDiarys == null) {
            sendDiarys = new ArrayList<DiaryModel>();
        }
        sendDiarys.add(0, diary);
    }

    /***
     * 删除发送中日记
     * 
     * @param diary
     * @param context
     */
    public static void removeSendDiary(DiaryModel diary, Context context) {
        sendDiarys.remove(diary);

    }

}
