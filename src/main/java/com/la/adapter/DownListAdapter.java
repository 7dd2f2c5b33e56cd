/*
 * Feeds a sticky-header list of video downloads, grouping rows under one of two headers by
 * download state and letting each row be checked for selection or tapped to pause, resume or
 * retry. The rows come from DownloadService's static successVideos and downLoadVideos lists, which
 * the constructor, upateData and showorhidCheck with isClear copy into datas in that order.
 * getView draws each DownloadVideo with its progress label and state badge. It writes checkbox
 * changes into the item and reports them to the hosting DownVideoLists activity through
 * changeSelect, and it sends badge taps to DownloadService.updateVideo. getHeaderId and
 * getHeaderView both split rows on state 1 versus every other state, so the two must stay in step.
 */
package com.la.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.controller.AppContext;
import com.la.controller.index.DownVideoLists;
import com.la.model.DownloadVideo;
import com.la.util.DownloadService;
import com.la.view.sticky.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownListAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    private Context mContext;
    private AppContext appContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Rows in display order. The field is public, and each rebuild replaces it with a new list
     * instead of clearing it.
     */
    public  List<DownloadVideo> datas;
    /**
     * When true every bound row shows its checkbox; showorhidCheck sets it, and since it is public
     * other code can set it too.
     */
    public  boolean  isShow=false;
    
    public  DownListAdapter(Context context,DisplayImageOptions options){
        this.mContext=context;
        this.options=options;
        appContext= (AppContext) mContext.getApplicationContext();
        inflater=LayoutInflater.from(context);
        datas=new ArrayList<DownloadVideo>();
        // Finished videos go in before those still downloading, which fixes the order the two
        // header groups appear in. A null or empty service list is skipped, so datas is never null
        // after construction.
        if(DownloadService.successVideos!=null&&DownloadService.successVideos.size()>0){
            datas.addAll(DownloadService.successVideos);
        }
        if(DownloadService.downLoadVideos!=null&&DownloadService.downLoadVideos.size()>0){
            datas.addAll(DownloadService.downLoadVideos);
        }  
    }
    /**
     * Only redraws the current rows; unlike upateData it does not reread the service lists.
     */
    public void upate(){
        this.notifyDataSetChanged();
    }
    /**
     * Rebuilds datas from the service lists in the same order as the constructor, then redraws, so
     * videos added to or removed from DownloadService since the last rebuild show up.
     */
    public void upateData(){
        datas=new ArrayList<DownloadVideo>();
        if(DownloadService.successVideos!=null&&DownloadService.successVideos.size()>0){
            datas.addAll(DownloadService.successVideos);
        }
        if(DownloadService.downLoadVideos!=null&&DownloadService.downLoadVideos.size()>0){
            datas.addAll(DownloadService.downLoadVideos);
        }  
        this.notifyDataSetChanged();
    }
    /**
     * Toggles the selection checkboxes. With isClear the rows are first rebuilt from
     * DownloadService; without it the existing rows are only redrawn with the new visibility.
     */
    public void showorhidCheck(boolean isShow,boolean isClear){
    	this.isShow=isShow;
    	if(isClear){
    		datas=new ArrayList<DownloadVideo>();
    		if(DownloadService.successVideos!=null&&DownloadService.successVideos.size()>0){
                datas.addAll(DownloadService.successVideos);
            }
            if(DownloadService.downLoadVideos!=null&&DownloadService.downLoadVideos.size()>0){
                datas.addAll(DownloadService.downLoadVideos);
            } 
    	}
    	this.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows.
		if (datas != null && datas.size() != 0) {
			return datas.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the rows are rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		 // First use inflates download_item and caches its child views in a ViewHolder on the
		 // row's tag; a recycled row reuses that holder.
		 if (convertView == null) {
	            holder= new ViewHolder();
	            convertView=inflater.inflate(R.layout.download_item, parent, false);
	            holder.img=(ImageView) convertView.findViewById(R.id.img);
	            holder.downStateRel=(RelativeLayout) convertView.findViewById(R.id.down_state_rel);
	            holder.downStateImg=(ImageView) convertView.findViewById(R.id.down_state_img);
	            holder.downStateText=(TextView) convertView.findViewById(R.id.down_state_text);
	            holder.check=(CheckBox) convertView.findViewById(R.id.check);
	            
	            holder.downTilte=(TextView) convertView.findViewById(R.id.down_title);
	            holder.downPro=(TextView) convertView.findViewById(R.id.down_pro);
	            convertView.setTag(holder);
	        }else{
	            holder=(ViewHolder) convertView.getTag();
	        }
		 
		 final DownloadVideo downVideo=datas.get(position);
		 // A null entry leaves the row as it was inflated or recycled.
		 if(downVideo!=null){
			 if(isShow){
				 holder.check.setVisibility(View.VISIBLE);
			 }else{
				 holder.check.setVisibility(View.GONE);
			 }
			// A recycled row still carries its earlier item's listener, so it is cleared first.
			holder.check.setOnCheckedChangeListener(null);
			// The box is set from the item's own flag while no listener is attached, so restoring
			// the state neither writes back nor calls changeSelect.
			if(downVideo.isCheck()){
				holder.check.setChecked(true);
			}else{
				holder.check.setChecked(false);
			}
			
			// Every bind sets a new listener for this item. The cast requires mContext to be a
			// DownVideoLists activity.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i("xxxx", "fsdf:"+holder.check.isChecked()+"zz:"+isChecked);
					// Copies the box state into the item's flag, then has the activity recount its
					// selection; because the item keeps the flag, the selection survives row
					// recycling.
					if(holder.check.isChecked()){
						downVideo.setCheck(true);
					}else{
						downVideo.setCheck(false);
					}
					((DownVideoLists) mContext).changeSelect();
				}
			});
			 
			imageLoader.displayImage(downVideo.getLessonImgURL(), holder.img, options);
			holder.downTilte.setText(downVideo.getTitle());
			// The item is stored on the title's tag so it can be read back from the row view.
			holder.downTilte.setTag(downVideo);
			// State picks the progress label and badge, as the labels show: 0 downloading, 1
			// completed with the badge hidden, 2 paused, 3 failed. Any other value leaves these
			// views as they were.
			switch (downVideo.getState()) {
			case 0:
				// A downloading item at 0 progress reads as waiting; at 45 it shows 45%.
				if(downVideo.getPro()==0){
				    holder.downPro.setText("等待");
				}else{
				    holder.downPro.setText(downVideo.getPro()+"%");
				}
				holder.downStateRel.setVisibility(View.VISIBLE);
				holder.downStateImg.setImageResource(R.drawable.i_download_on);
				holder.downStateText.setText("下载中");
				break;
			case 1:
				holder.downStateRel.setVisibility(View.GONE);
				holder.downPro.setText("已完成");
				break;
			case 2:
				holder.downStateRel.setVisibility(View.VISIBLE);
				holder.downStateImg.setImageResource(R.drawable.i_download_off);
				holder.downStateText.setText("暂停");
				holder.downPro.setText("暂停");
				break;
			case 3:
				holder.downStateRel.setVisibility(View.VISIBLE);
				holder.downStateImg.setImageResource(R.drawable.icon_warn);
				holder.downStateText.setText("失败");
				holder.downPro.setText("失败");
				break;

			default:
				break;
			}
			// A badge tap sends a downloading item (state 0) to state 2, and a paused (2) or
			// failed (3) item back to 0, then redraws. State 1 hides the badge, so it never
			// reaches this handler from a visible tap.
			holder.downStateRel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (downVideo.getState()) {
					case 0:
						DownloadService.updateVideo(downVideo, 2);
						DownListAdapter.this.notifyDataSetChanged();
						break;
					case 2:
						DownloadService.updateVideo(downVideo, 0);
						DownListAdapter.this.notifyDataSetChanged();
						break;
					case 3:
						DownloadService.updateVideo(downVideo, 0);
						DownListAdapter.this.notifyDataSetChanged();
						break;
					default:
						break;
					}
					
				}
			});
	
            
		 }
		
		 
		
		 return convertView;
	}


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
        	mHeaderHolder= new HeaderViewHolder();
            convertView=inflater.inflate(R.layout.down_header, parent, false);
            mHeaderHolder.mTextView=(TextView) convertView.findViewById(R.id.down_header);
            convertView.setTag(mHeaderHolder);
        }else{
        	mHeaderHolder= (HeaderViewHolder) convertView.getTag();
        }
        // The label follows getHeaderId: state 1 gets the cached label, every other state the
        // in-progress label.
        mHeaderHolder.mTextView.setText((datas.get(position).getState()==1) ?"已缓存":"缓存中");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
       // State 1 maps to id 1 and every other state, such as 3, to 0, so failed and paused items
       // share the downloading header.
       return  datas.get(position).getState()==1 ? 1L : 0L;
    }
	

	class ViewHolder{
		public ImageView img;
		public RelativeLayout downStateRel;
		public ImageView downStateImg;
		public TextView downStateText;
		public TextView downTilte;
		public TextView downPro;
		public CheckBox check;
	}
	
	class HeaderViewHolder{
    	public TextView mTextView;
    }
}
