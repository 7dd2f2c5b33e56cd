/*
 * Feeds a list of AttributeOption items to an Android list widget, one text cell per option.
 * getView reuses recycled cell views through a ViewHolder stored as the view's tag. It then shows
 * the option's name and colours the cell by the option's checked flag.
 */
package com.la.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.R;
import com.la.model.AttributeOption;

import java.util.List;

public class AttrOptionAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context mContext;
	public List<AttributeOption> datas;

	public AttrOptionAdapter(Context context,List<AttributeOption> datas){
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget draws no rows.
		return datas==null ? 0 : datas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lesson_fra_header_option_item,null);
			holder.attr_option = (TextView) convertView.findViewById(R.id.atrr_option);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AttributeOption attrop = datas.get(position);
		
		if(attrop != null) {
			holder.attr_option.setText(attrop.getName());
			// Checked options are drawn blue and made unclickable. Unchecked ones get the gray
			// background, are made clickable and receive a listener whose body does nothing.
			if(attrop.isChecked()){
				holder.attr_option.setBackgroundResource(R.color.blue);
				holder.attr_option.setClickable(false);
			} else {
				holder.attr_option.setBackgroundResource(R.color.gray_bg);
				holder.attr_option.setClickable(true);
				holder.attr_option.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			// The option itself is kept as the text view's tag, so it can be read back from the
			// view.
			holder.attr_option.setTag(attrop);
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView attr_option;
	}

}
