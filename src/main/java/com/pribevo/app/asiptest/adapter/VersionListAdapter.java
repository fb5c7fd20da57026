/*
 * Turns GetVersionResp items into rows that show a version title and its creation time. Tapping a
 * row opens VersionInfoActivity and passes it the version's description. getView reuses each row's
 * Holder through the view tag, and bindData refreshes the texts and the click handler for the
 * position. The clickListener passed to the constructor is stored but never attached, because rows
 * use their own handler.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.VersionInfoActivity;
import com.pribevo.app.asiptest.bean.resp.GetVersionResp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.linphone.R;

public class VersionListAdapter extends BaseAdapter {
	
	String TAG="VersionListAdapter";
	
	private Context context;
	private LayoutInflater layoutInflater;
	private List<GetVersionResp> list;
	private View.OnClickListener clickListener;

	public VersionListAdapter(Context context, List<GetVersionResp> list, View.OnClickListener clickListener) {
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
		RelativeLayout rl_all;
		TextView tv_1,tv_time;
		public Holder(Context activity) {
			this.activity = activity;
			this.view = LayoutInflater.from(context).inflate(R.layout.item_version_list, null, false);
			view.setTag(this);
			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			tv_1=(TextView)view.findViewById(R.id.tv_1);
			tv_time=(TextView)view.findViewById(R.id.tv_time);
		}

		public void bindData(int position) {
			
		// Unlike the date parsing below, this lookup is not wrapped, so a bad position throws out
		// of getView.
		final	GetVersionResp bean = list.get(position);
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// createDate is parsed as a string of epoch milliseconds. A null or non-numeric
				// value throws, and the handler below blanks the field.
				String dBeginTime=sdf.format(new Date(Long.parseLong(bean.getCreateDate())));
				tv_time.setText(dBeginTime);
			} catch (Exception e) {
				// Clearing the text stops a recycled row from showing the previous version's time.
				tv_time.setText("");
			}
			
			// The title is built as "AICC", then the version, then "更新". For example, version
			// "2.1" gives "AICC2.1更新".
			tv_1.setText("AICC"+bean.getVersion()+"更新");
			
				rl_all.setTag("rl_all");
				rl_all.setTag(R.id.rl_all, bean);
				// This handler replaces the caller's clickListener, so taps on version rows never
				// reach it.
				rl_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bean is read from the view's tag rather than from the enclosing
						// final variable. A tap therefore opens whatever bean was bound to this
						// view most recently.
						GetVersionResp bean = (GetVersionResp) v.getTag(R.id.rl_all);
						// The intent is started from the Context the Holder was built with, which
						// is the adapter's context.
						Intent intent=new Intent(activity, VersionInfoActivity.class);
						intent.putExtra("description", bean.getDescription());
						activity.startActivity(intent);
					}
				});
		}
	}
}
