/*
 * Fills the search result list with PhoneNumberBean rows, much like PhoneNumberAdapter but with a
 * different row layout. setPhoneNumbers replaces the contents and clear empties them, and both
 * trigger a redraw. getView binds the header, name and code views and re-aims a per-row click
 * listener kept as a view tag. Tapping the name passes the bean at that position to the
 * PhoneNumberCallback.
 */
package com.qihoo.usershare.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.manager.PhoneNumberCallback;

import java.util.ArrayList;

public class SearchPhoneNumberAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Reassigned on every getView call; it only refers to the holder of the row bound last.
	 */
	private PhoneNumberAdapter.ViewHolder holder;
	
	private SearchItemClickListener clickListener;
	
	/**
	 * The adapter owns this list and fills it by copying, so callers keep their own list
	 * unchanged.
	 */
	private ArrayList<PhoneNumberBean> phoneNumbers = new ArrayList<PhoneNumberBean>();
	
	private PhoneNumberCallback listener = null;
	
	public SearchPhoneNumberAdapter(Context context,PhoneNumberCallback listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Only null is ignored here. An empty list is accepted and clears the results, e.g. when a
	 * search finds nothing.
	 */
	public void setPhoneNumbers(ArrayList<PhoneNumberBean> phoneNumber) {
		if(phoneNumber == null) {
			return;
		}
		
		if(this.phoneNumbers == null) {
			this.phoneNumbers = new ArrayList<PhoneNumberBean>();
		}
		this.phoneNumbers.clear();
		this.phoneNumbers.addAll(phoneNumber);
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Empties the rows and redraws; the listener keeps no reference to any bean, so later clicks
	 * read the now empty list.
	 */
	public void clear(){
		this.phoneNumbers.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return phoneNumbers == null ? 0 : phoneNumbers.size();
	}

	/**
	 * Both this and getItemId return the position itself; beans are read from phoneNumbers.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the search layout and stores its holder and listener as tags. The
		// listener tag is keyed by the name view's id, so recycled views reuse both.
		if(convertView == null){
			holder = new PhoneNumberAdapter.ViewHolder();
			convertView=LinearLayout.inflate(context, AppResourceIds.LayoutIds.phonenumberserach_listview_item, null);
			holder.category = (TextView)convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_catetory);
			holder.name = (TextView) convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_s);
			clickListener = new SearchItemClickListener();
			holder.code = (TextView)convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_code);
			convertView.setTag(holder);
			convertView.setTag(AppResourceIds.ViewIds.phonenumber_listview_item_text_s,clickListener);
		}else {
			holder = (PhoneNumberAdapter.ViewHolder)convertView.getTag();
			clickListener = (SearchItemClickListener) convertView.getTag(AppResourceIds.ViewIds.phonenumber_listview_item_text_s);
		}
		// The listener's position is set on every bind, since a recycled view can now show another
		// row.
		if(clickListener != null){
			clickListener.setPosition(position);
			holder.name.setOnClickListener(clickListener);
		}
		PhoneNumberBean data = phoneNumbers.get(position);
		
			// Visibility is set in both branches because a recycled view keeps its previous row's
			// state. Unlike PhoneNumberAdapter, the initial is shown as is, with no special label.
			if(data.isShowPY){
				holder.category.setVisibility(View.VISIBLE);
			}else{
				holder.category.setVisibility(View.GONE);
			}
			holder.category.setText(data.initial);
			holder.name.setText(data.zh);
			holder.code.setText(data.codes);
		
		return convertView;
	}
	
	public class SearchItemClickListener implements View.OnClickListener {
		
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PhoneNumberBean data;
			// Reacts only to clicks from the name view; the bean is fetched by position when the
			// click happens.
			if(v.getId() ==  AppResourceIds.ViewIds.phonenumber_listview_item_text_s){
				if(listener != null){
					data = phoneNumbers.get(position);
					listener.onResult(data, position, 2);
				}
			}
		}
		
	}

		
}
