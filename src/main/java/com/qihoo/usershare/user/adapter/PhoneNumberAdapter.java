/*
 * Backs a list of phone number entries for an Android list view, with one row per PhoneNumberBean.
 * setPhoneNumbers copies a new list into the adapter and asks the view to redraw. getView then
 * fills each row's category header, name and code. Each row view keeps one click listener as a
 * keyed tag, and every bind points it at the current position. Tapping the name text fetches the
 * bean at that position and hands it to the PhoneNumberCallback.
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
import com.qihoo.utils.Logger;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Reassigned on every getView call, so it only ever points at the holder of the row bound
	 * last.
	 */
	private ViewHolder holder;
	
	/**
	 * Like holder, this only tracks the listener of the row bound last; each row view keeps its
	 * own listener in a tag.
	 */
	private ItemClickListener clickListener;
	
	/**
	 * The adapter owns this list; setPhoneNumbers copies elements into it, so later changes to the
	 * caller's list are not seen here.
	 */
	private ArrayList<PhoneNumberBean> phoneNumbers = new ArrayList<PhoneNumberBean>();
	
	private PhoneNumberCallback listener = null;
	
	public PhoneNumberAdapter(Context context,PhoneNumberCallback listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Null or empty input returns early, so the previous rows stay on screen; this method cannot
	 * empty the list.
	 */
	public void setPhoneNumbers(ArrayList<PhoneNumberBean> phoneNumber) {
		if(phoneNumber == null || phoneNumber.size() == 0) {
			return;
		}
		
		if(this.phoneNumbers == null) {
			this.phoneNumbers = new ArrayList<PhoneNumberBean>();
		}
		this.phoneNumbers.clear();
		this.phoneNumbers.addAll(phoneNumber);
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return phoneNumbers == null ? 0 : phoneNumbers.size();
	}

	/**
	 * Both this and getItemId return the position itself; row data is read from phoneNumbers
	 * directly.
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
		// A fresh row inflates the layout, caches its three text views in a holder and gets its
		// own listener. Both are stored as tags so a recycled view can reuse them without
		// inflating again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView=LinearLayout.inflate(context, AppResourceIds.LayoutIds.phonenumber_listview_item, null);
			holder.category = (TextView)convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_catetory);
			holder.name = (TextView) convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_s);
			clickListener = new ItemClickListener();
			holder.code = (TextView)convertView.findViewById(AppResourceIds.ViewIds.phonenumber_listview_item_text_code);
			
			convertView.setTag(holder);
			// The name view's resource id serves as the tag key, which keeps this tag apart from
			// the plain holder tag.
			convertView.setTag(AppResourceIds.ViewIds.phonenumber_listview_item_text_s,clickListener);
		}else {
			holder = (ViewHolder)convertView.getTag();
			clickListener = (ItemClickListener) convertView.getTag(AppResourceIds.ViewIds.phonenumber_listview_item_text_s);
		}
		// The position must be reset on each bind, because a recycled view shows a different row.
		// Without it, a click would report the row the view first held.
		if(clickListener != null){
			clickListener.setPosition(position);
			holder.name.setOnClickListener(clickListener);
		}
		PhoneNumberBean data = phoneNumbers.get(position);
			
			// Both branches set visibility because a recycled view keeps whatever state its
			// previous row left.
			if(data.isShowPY){
				holder.category.setVisibility(View.VISIBLE);
			}else{
				holder.category.setVisibility(View.GONE);
			}
			// An initial of "☆" is shown as the label "常用" instead of the raw symbol; any other
			// initial is shown as is.
			if("☆".equals(data.initial))
			{
				holder.category.setText("常用");
			}
			else
			{
			holder.category.setText(data.initial);
			}
			holder.name.setText(data.zh);
			holder.code.setText(data.codes);
		
		return convertView;
	}
	
	public class ItemClickListener implements View.OnClickListener {
		
		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			PhoneNumberBean data;
			// Only clicks whose source is the name view are handled, and that is the only view
			// this listener is attached to.
			if(v.getId() ==  AppResourceIds.ViewIds.phonenumber_listview_item_text_s){
				if(listener != null){
					Logger.e("qqqqqq","position=="+position);
					// The bean is read at click time, so it comes from whatever list phoneNumbers
					// holds when the tap happens.
					data = phoneNumbers.get(position);
					listener.onResult(data, position, 2);
				}
			}
		}
		
	}
	
	 /**
	  * SearchPhoneNumberAdapter reuses this holder type for its own rows.
	  */
	 public static class ViewHolder{
		  public TextView category;
		  public TextView name;
		  public TextView code;
	 }

		
}
