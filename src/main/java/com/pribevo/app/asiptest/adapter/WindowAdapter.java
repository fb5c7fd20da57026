/*
 * Shows a list of plain strings, one per row, in item_window rows. getView reuses each row's
 * Holder through the view tag. bindData puts the string in the text view and routes taps on the
 * row container to the caller's listener. The listener can read the tapped string from the
 * container's tag keyed by R.id.rl_window_all.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.linphone.R;

public class WindowAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<String> list;
	private View.OnClickListener clickListener;

	public WindowAdapter(Context context, List<String> list, View.OnClickListener clickListener) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.clickListener=clickListener;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder(context);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.bindData(position);
		return holder.view;
	}

	public class Holder {
		View view;
		Context activity;
		TextView tv_content;
		RelativeLayout rl_window_all;
		public Holder(Context activity) {
			this.activity = activity;
			this.view = LayoutInflater.from(context).inflate(R.layout.item_window, null, false);
			view.setTag(this);
			tv_content=(TextView)view.findViewById(R.id.tv_content);
			rl_window_all=(RelativeLayout)view.findViewById(R.id.rl_window_all);
		}

		public void bindData(int position) {
			// There is no try here, so an out-of-range position throws out of getView.
			String bean = list.get(position);
			
			// A null entry sets the text to null, which shows an empty row.
			tv_content.setText(bean);
			// The tag holds the string itself, not a bean. Unlike the other adapters, this one
			// sets no plain string tag.
			rl_window_all.setTag(R.id.rl_window_all,bean );
			rl_window_all.setOnClickListener(clickListener);
		}
	}
}
