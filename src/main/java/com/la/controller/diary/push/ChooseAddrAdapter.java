/*
 * Lists places from DataAdapter's datas with name, optional city and a check mark on the entry
 * whose business id equals that of the place passed in as selected. Each name view's tag holds its
 * AddrModel so the chosen place can be read back from the tapped row.
 */
package com.la.controller.diary.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.la.R;
import com.la.adapter.DataAdapter;
import com.la.model.AddrModel;
import com.la.util.StringUtils;

/**
 * 地点列表，addr_name上挂AddrModel，标出当前选中的一项
 */
public class ChooseAddrAdapter extends DataAdapter<AddrModel> {

	private LayoutInflater inflater;
	private AddrModel selected;

	public ChooseAddrAdapter(Context context, AddrModel selected) {
		this.inflater = LayoutInflater.from(context);
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choose_addr_item, null);
			holder.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
			holder.addr_city = (TextView) convertView.findViewById(R.id.addr_city);
			holder.addr_check = (TextView) convertView.findViewById(R.id.addr_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddrModel addr = datas.get(position);
		holder.addr_name.setText(addr.getName());
		// Hiding the city when it is empty stops a recycled row from showing the previous place's
		// city.
		if (StringUtils.isEmpty(addr.getCity())) {
			holder.addr_city.setVisibility(View.GONE);
		} else {
			holder.addr_city.setVisibility(View.VISIBLE);
			holder.addr_city.setText(addr.getCity());
		}
		// Places are matched only by business id compared with ==; a null selected marks no row at
		// all.
		boolean isChecked = selected != null && selected.getBusiness_id() == addr.getBusiness_id();
		holder.addr_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		holder.addr_name.setTag(addr);
		return convertView;
	}

	public final class ViewHolder {
		public TextView addr_name;
		public TextView addr_city;
		public TextView addr_check;
	}
}
