/*
 * Feeds a plain paged list of groups. setData either replaces the rows for a refresh or appends a
 * further page. getView draws each GroupModel with avatar, area, name and a review-status marker,
 * and a tap on the avatar opens the full picture through UIHelper.openPersonPic when the model has
 * an avatar URL.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.la.R;
import com.la.controller.AppContext;
import com.la.model.GroupModel;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupListAdapter extends BaseAdapter{

    private Context mContext;
    private AppContext appContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Starts null, so the first setData call has to be a refresh; appending calls addAll on this
     * field.
     */
    private  List<GroupModel> datas;
    
    public  GroupListAdapter(Context context,DisplayImageOptions options){
        this.mContext=context;
        this.options=options;
        appContext= (AppContext) mContext.getApplicationContext();
        inflater=LayoutInflater.from(context);
    }
    public void setData(List<GroupModel> datas,boolean isRefresh){
    	// A refresh takes the caller's list as it is, even null, which getCount reports as 0 rows.
    	// Appending adds a non-null page to the end and ignores null, and both paths redraw.
    	if(isRefresh){
    		this.datas=datas;
    	}else{
    		if(datas!=null){
        		this.datas.addAll(datas);
        	}
    	}
        notifyDataSetChanged();
    }
	@Override
	public int getCount() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		 if (convertView == null) {
	            holder= new ViewHolder();
	            convertView=inflater.inflate(R.layout.group_item, parent, false);
	            holder.group_icon=(ImageView) convertView.findViewById(R.id.group_icon);
	            holder.group_zone=(ImageView) convertView.findViewById(R.id.group_zone);
	            holder.group_addr=(TextView) convertView.findViewById(R.id.group_addr);
	            holder.group_name=(TextView) convertView.findViewById(R.id.group_name);
	            convertView.setTag(holder);
	        }else{
	            holder=(ViewHolder) convertView.getTag();
	        }
		final GroupModel groupModel=datas.get(position);
		 if(groupModel!=null){
			 int defaultAvatar = 0;
	        	// With no thumbnail but a named avatar, the name looks up a drawable resource in
	        	// AppContext's avatar map; otherwise the thumbnail URL is loaded.
	        	if(StringUtils.isEmpty(groupModel.getAvatarThumbnail())&&!StringUtils.isEmpty(groupModel.getAvatar())){
	        		defaultAvatar = appContext.getAvatars().get(groupModel.getAvatar());
	        		holder.group_icon.setImageResource(defaultAvatar);
	        	}else{
	        		imageLoader.displayImage(groupModel.getAvatarThumbnail(), holder.group_icon, options);
	        	}
	        	// The picture opens with both the full URL and the thumbnail. Without a URL the
	        	// icon is made unclickable, since a recycled row may still carry an earlier row's
	        	// listener.
	        	if(!StringUtils.isEmpty(groupModel.getAvatarUrl())){
	        	    holder.group_icon.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            UIHelper.openPersonPic(mContext, groupModel.getAvatarUrl(),groupModel.getAvatarThumbnail());
                        }
                    }); 
	        	}else{
	        		holder.group_icon.setClickable(false);
	        	}
	            holder.group_addr.setText(groupModel.getArea());
	            holder.group_name.setText(groupModel.getName());
	            // Only review status "1" shows the marker; the else branch resets recycled rows.
	            if("1".equals(groupModel.getReviewStatus())){
	            	holder.group_zone.setVisibility(View.VISIBLE);
	            }else{
	            	 holder.group_zone.setVisibility(View.GONE);
	            }
	            // The model is kept on the name view's tag for lookup from the row.
	            holder.group_name.setTag(groupModel);
		 }
		
		 return convertView;
	}

	class ViewHolder{
		public ImageView group_icon;
		public ImageView group_zone;
		public TextView group_addr;
        public TextView group_name;
	}
}
