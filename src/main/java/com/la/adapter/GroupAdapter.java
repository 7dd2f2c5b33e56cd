/*
 * Feeds a sticky-header list of groups from a list of GroupModel, where each model supplies its
 * own header id and header name. setData swaps in the caller's list and redraws. getView fills a
 * group_item row with avatar, area, name and a marker for review status "1". getHeaderId and
 * getHeaderView read the same item's getHeadId and getHeadName.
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
import com.la.view.sticky.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    private Context mContext;
    private AppContext appContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * Null until the first non-null setData, which getCount treats as empty. It holds the caller's
     * own list object.
     */
    public  List<GroupModel> datas;
    
    public  GroupAdapter(Context context,DisplayImageOptions options){
        this.mContext=context;
        this.options=options;
        appContext= (AppContext) mContext.getApplicationContext();
        inflater=LayoutInflater.from(context);
    }
    /**
     * A null argument is ignored, keeping the current rows and skipping the redraw.
     */
    public void setData(List<GroupModel> datas){
    	if(datas!=null){
    		this.datas=datas;
    		notifyDataSetChanged();
    	}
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
		 // Child views are looked up once per inflated row and cached on its tag.
		 if (convertView == null) {
	            holder= new ViewHolder();
	            convertView=inflater.inflate(R.layout.group_item, parent, false);
	            holder.group_icon=(ImageView) convertView.findViewById(R.id.group_icon);
	            holder.group_addr=(TextView) convertView.findViewById(R.id.group_addr);
	            holder.group_name=(TextView) convertView.findViewById(R.id.group_name);
	            holder.group_zone=(ImageView) convertView.findViewById(R.id.group_zone);
	            convertView.setTag(holder);
	        }else{
	            holder=(ViewHolder) convertView.getTag();
	        }
		 final GroupModel groupModel=datas.get(position);
		 if(groupModel!=null){
			 int defaultAvatar = 0;
	        	// With no thumbnail but a named avatar, the name is a key into AppContext's avatar
	        	// map and the value is used as a drawable resource. Otherwise the thumbnail URL
	        	// goes to the image loader with the constructor's options.
	        	if(StringUtils.isEmpty(groupModel.getAvatarThumbnail())&&!StringUtils.isEmpty(groupModel.getAvatar())){
	        		defaultAvatar = appContext.getAvatars().get(groupModel.getAvatar());
	        		holder.group_icon.setImageResource(defaultAvatar);
	        	}else{
	        		imageLoader.displayImage(groupModel.getAvatarThumbnail(), holder.group_icon, options);
	        	}
	            holder.group_addr.setText(groupModel.getArea());
	            // Appending "" makes a null name display as the text null.
	            holder.group_name.setText(groupModel.getName()+"");
	            // Only review status "1" shows the group_zone marker; null or any other value
	            // hides it, and hiding is needed because rows are recycled.
	            if("1".equals(groupModel.getReviewStatus())){
	            	holder.group_zone.setVisibility(View.VISIBLE);
	            }else{
	            	 holder.group_zone.setVisibility(View.GONE);
	            }
	            // The model is kept on the name view's tag so it can be recovered from the row.
	            holder.group_name.setTag(groupModel);
		 }
		
		 return convertView;
	}


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
        	mHeaderHolder= new HeaderViewHolder();
            convertView=inflater.inflate(R.layout.group_header, parent, false);
            mHeaderHolder.mTextView=(TextView) convertView.findViewById(R.id.group_header);
            convertView.setTag(mHeaderHolder);
        }else{
        	mHeaderHolder= (HeaderViewHolder) convertView.getTag();
        }
        // The header text and getHeaderId both come from the first row of the section, so models
        // sharing a head id should share a head name.
        mHeaderHolder.mTextView.setText(datas.get(position).getHeadName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
       // Rows group by the model's head id, and the list order decides which neighbouring rows
       // share a header.
       return  datas.get(position).getHeadId();
    }
	

	class ViewHolder{
		public ImageView group_icon;
		public TextView group_addr;
        public TextView group_name;
        public ImageView group_zone;
	}
	
	class HeaderViewHolder{
    	public TextView mTextView;
    }
}
