/*
 * Runs a queue that downloads one video at a time, with all state held in static fields. initPool
 * loads the pending and finished lists from DBservice and must run before any other method, since
 * they all read those lists or dBservice. addDown, updateVideo and delVideos change the lists and
 * the database, then call downVideo. When nothing is running, downVideo starts a PolyvDownloader
 * for the first pending entry in state 0. The shared listener moves finished entries to
 * successVideos and marks failures. It posts progress to the registered handler as what=1 with the
 * percent in obj, then starts the next entry.
 */
package com.la.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.la.model.DownloadVideo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadService {
	/**
	 * Set by setMyHandler. Every progress and end message is skipped while it is null.
	 */
	private static Handler shandler;
	private static DBservice dBservice;
	private static Context mContext;
	public static List<DownloadVideo> downLoadVideos;
	public static List<DownloadVideo> successVideos;
	public static PolyvDownloader downloader;
	/**
	 * The entry now being downloaded, or null when idle. isHasLoad stays true from downVideo's
	 * start until success, failure, deletion or a state-2 update of this entry.
	 */
	public static DownloadVideo nowVideo;
	public static boolean isHasLoad=false;
	/**
	 * One listener serves every downloader made in downVideo, so each callback acts on whatever
	 * nowVideo is at that moment.
	 */
	private static PolyvDownloadProgressListener polyListener=new PolyvDownloadProgressListener() {
		
		@Override
		public void onDownloadSuccess() {
			if(downloader!=null){
				downloader.stop();
			}
			Log.e("fdsf", "zzzzzz");
			dBservice.updateFile(nowVideo.getLessonId(), 1);
			nowVideo.setState(1);
			nowVideo.setPro(100);
			successVideos.add(nowVideo);
			downLoadVideos.remove(nowVideo);
			oldpro=0;
			if(shandler!=null){
				Message msg=new Message();
				msg.what=1;
				msg.obj=100;
				shandler.sendMessage(msg);
			}
			// Clearing both flags before downVideo makes isHasLoadVideo report idle, so the next
			// pending entry starts.
			isHasLoad=false;
			nowVideo=null;
			downVideo();
		}
		
		@Override
		public void onDownload(long current, long total) {
			// The fraction is rounded to two decimals and then scaled, e.g. 1234/10000 = 0.1234,
			// "0.12", 12. The format uses a dot whatever the device's locale, and an unknown total
			// (0) reports nothing.
			if(total==0){
				return;
			}
			double fraction=(double)current/(double)total;
			 DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			 int pro=(int)(Float.parseFloat((df.format(fraction)))*100);
			 // Progress went backwards, so the baseline is reset and updates resume. For example,
			 // oldpro 57 and a new pro of 3 reset oldpro to 0, and 3 is then posted.
			 if(oldpro>pro){
				 oldpro=0;
			 }
			 // Only whole-percent rises are posted. With oldpro at 12, a pro of 12 sends nothing
			 // and a pro of 13 sends 13.
			 if((pro-oldpro)>=1){
				 if(nowVideo!=null){
					 nowVideo.setPro(pro);
					 oldpro=pro;
					 if(shandler!=null){
						 Message msg=new Message();
						 msg.what=1;
						 msg.obj=pro;
						 shandler.sendMessage(msg);
					 }
					
				 }
			 }
		}
		
		@Override
		public void onDownloadFail(String error) {
			downloader.stop();
			// The failed entry stays in downLoadVideos with state 3, and downVideo skips it
			// because it picks only state 0.
			dBservice.updateFile(nowVideo.getLessonId(), 3);
			nowVideo.setState(3);
			nowVideo=null;
			oldpro=0;
			isHasLoad=false;
			Message msg=new Message();
			msg.what=1;
			// End messages carry 0 on failure and 100 on success; other messages carry the
			// percent.
			msg.obj=0;
			if(shandler!=null){
				shandler.sendMessage(msg);
			}
			downVideo();
		}
	};
	
	/**
	 * The last percent posted. It is reset to 0 whenever a download starts or ends.
	 */
	private static int oldpro=0;
	public static void initPool(Context context){
		mContext=context;
		dBservice=new DBservice(mContext);
		dBservice.updateFiles();
		downLoadVideos=dBservice.getDownloadFiles();
		successVideos=dBservice.getSuccessFiles();
		// Null lists from the database are replaced with empty ones, so later loops need no null
		// check.
		if(successVideos==null){
			successVideos=new ArrayList<DownloadVideo>();
		}
		if(downLoadVideos==null){
			downLoadVideos=new ArrayList<DownloadVideo>();
		}
	}
	public static void quitDel(){
		for(DownloadVideo v:successVideos){
			if(v.isCheck()){
				v.setCheck(false);
			}
		}
		for(DownloadVideo v:downLoadVideos){
			if(v.isCheck()){
				v.setCheck(false);
			}
		}
	}
	
	/**
	 * Counts checked entries in both lists; a null list counts as none. For example, two checked
	 * finished entries and one checked pending entry return 3.
	 */
	public static int getSelect(){
		int selects=0;
		if(successVideos!=null&&successVideos.size()>0){
			for(DownloadVideo v:successVideos){
				if(v.isCheck()){
					selects++;
				}
			}
		}
		if(downLoadVideos!=null&&downLoadVideos.size()>0){
			for(DownloadVideo v:downLoadVideos){
				if(v.isCheck()){
					selects++;
				}
			}
		}
		return selects;
	}
	
	public static void delVideos(){
		// Checked entries are gathered here and removed after each loop, because removing inside a
		// for-each would throw ConcurrentModificationException.
		List<DownloadVideo> sucDel=new ArrayList<DownloadVideo>();
		List<DownloadVideo> downDel=new ArrayList<DownloadVideo>();
		Log.i("dsfds", "ss:"+successVideos.size()+",s:"+downLoadVideos.size());
		for(DownloadVideo v:successVideos){
			if(v.isCheck()){
				dBservice.delFile(v.getLessonId());
				if(downloader!=null){
					// Only finished videos are removed through the downloader. Before any download
					// has started, one is made for the video's file.
					downloader.deleteVideo(v.getVid());
				}else{
					new PolyvDownloader(v.getVid(), 1).deleteVideo(v.getVid());
				}
				sucDel.add(v);
			}
		}
		successVideos.removeAll(sucDel);
		for(DownloadVideo v:downLoadVideos){
			if(v.isCheck()){
				dBservice.delFile(v.getLessonId());
				downDel.add(v);
			}
		}
		downLoadVideos.removeAll(downDel);
		if(isHasLoad){
			// nowVideo is also in downLoadVideos, so a checked current entry has just left the
			// list and the database. Its download is stopped here.
			if(nowVideo!=null&&nowVideo.isCheck()){
				if(downloader!=null){
					downloader.stop();
				}
				isHasLoad=false;
				nowVideo=null;
				oldpro=0;
			}
		}
		downVideo();
	}
	
	/**
	 * Busy when a download is running, or when nowVideo is still waiting in state 0.
	 */
	private static boolean isHasLoadVideo(){
		boolean busy=false;
		if(isHasLoad){
			busy=true;
		}else{
			if(nowVideo!=null&&nowVideo.getState()==0){
				busy=true;
			}
		}
		return busy;
	}
	
	/**
	 * Returns true only when the video is newly queued. It returns false when dBservice.isAdd
	 * reports the video as already added, when there is no network, or when only mobile data is up
	 * and getDownNetwork is false.
	 */
	public static boolean addDown(DownloadVideo downloadVideo) {
		boolean added=false;
		if (!dBservice.isAdd(downloadVideo)) {
			if(!NetUtils.isNetworkConnected(mContext)){
				UIHelper.showToast(mContext, "网络连接异常，请检查网络");
				return added;
			}else if(!NetUtils.isWifiConnected(mContext)&&NetUtils.isMobileConnected(mContext)&&!SharedPrefenceOperat.getDownNetwork(mContext)){
				UIHelper.showToast(mContext, "你已在设置中设定非WIFI不能下载视频");
				return added;
			}	
				dBservice.addDownloadFile(downloadVideo);
				downLoadVideos.add(downloadVideo);
				downVideo();
				added=true;
		} 
		return added;
	}
	public static void updateVideo(DownloadVideo v, int state) {
		// Only a move to state 0 checks the network, with the same rules as addDown. Any other
		// state is applied at once.
		if(state==0){
			if(!NetUtils.isNetworkConnected(mContext)){
				UIHelper.showToast(mContext, "网络连接异常，请检查网络");
				return;
			}else if(!NetUtils.isWifiConnected(mContext)&&NetUtils.isMobileConnected(mContext)&&!SharedPrefenceOperat.getDownNetwork(mContext)){
				UIHelper.showToast(mContext, "你已在设置中设定非WIFI不能下载视频");
				return;
			}	
		}
		v.setState(state);
		dBservice.updateFile(v.getLessonId(), state);
		// The match is by lessonId. State 2 on the current entry stops its download and resets its
		// progress to 0. Other states leave a running download alone.
		if(nowVideo!=null&&v.getLessonId()==nowVideo.getLessonId()){
			if(state==2){
				if(downloader!=null){
					downloader.stop();
				}
				v.setPro(0);
				nowVideo=null;
				isHasLoad=false;
				oldpro=0;
			}
		}
		downVideo();
	}
	/**
	 * Does nothing while busy. Otherwise it takes the first state-0 entry in list order.
	 */
	public static void downVideo(){
		if(!isHasLoadVideo()){
				if(downLoadVideos.size()==0){
					return;
				}
				for(DownloadVideo video:downLoadVideos){
					if(video.getState()==0){
						Log.e("fffffzzzzz", "zzzzzz");
						nowVideo=video;
						break;
					}
				}
				if(nowVideo==null){
					Log.e("fffff", "zzzzzz");
					return;
				}
				isHasLoad=true;
				oldpro=0;
				// A new downloader is made for each video, and the shared listener is attached
				// before start.
				downloader=new PolyvDownloader(nowVideo.getVid(), 1);
				downloader.setPolyvDownloadProressListener(polyListener);
				downloader.start();
		}
	}
	/**
	 * Passing null stops all messages.
	 */
	public static void setMyHandler(Handler handler){
		shandler=handler;
	}
}
