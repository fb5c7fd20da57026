/*
 * Turns NewSummeryBean items into rows that show the item's creation time as "yyyy-MM-dd
 * HH:mm:ss". The Holder is created once per inflated row and reused through the view tag, as
 * getView shows. bindData refreshes the row for each position. Tapping the row container goes to
 * the caller's listener, which finds the bean under the R.id.rl_all tag key.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.NewSummeryBean;

import java.text.SimpleDateFormat;
import java.util.List;

import org.linphone.R;

public class SummaryListAdapter extends BaseAdapter {
	
	String TAG="SummaryListAdapter";
	
	private Context context;
	private LayoutInflater layoutInflater;
	private List<NewSummeryBean> list;
	private View.OnClickListener clickListener;

	public SummaryListAdapter(Context context, List<NewSummeryBean> list, View.OnClickListener clickListener) {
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
		TextView tv_biaoqian,tv_time;
		public Holder(Context activity) {
			this.activity = activity;
			this.view = LayoutInflater.from(context).inflate(R.layout.item_callrecord_summary_list, null, false);
			view.setTag(this);
			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			tv_biaoqian=(TextView)view.findViewById(R.id.tv_biaoqian);
			tv_time=(TextView)view.findViewById(R.id.tv_time);
		}

		public void bindData(int position) {
			try {
				// Any failure here, including an out-of-range position, is caught by the outer
				// handler, and the row keeps its old content.
				NewSummeryBean bean = list.get(position);
				// A new formatter is built on every bind, so nothing is shared between rows. It
				// uses the device's default time zone and locale.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The empty default means a missing or non-numeric creation time blanks the field
				// instead of leaving a recycled row's old time. For example, a value of "abc"
				// fails to parse and shows "".
				String dBeginTime="";
				try {
					// The creation time is read as epoch milliseconds and boxed to a Long, which
					// SimpleDateFormat formats as a Number.
					dBeginTime=sdf.format(Long.valueOf(bean.getCreatetime()));
				} catch (Exception e) {
				}
				tv_time.setText(dBeginTime);
				rl_all.setTag("rl_all");
				// The bean goes under a resource-id key, separate from the plain string tag above,
				// so both can be read back by the listener.
				rl_all.setTag(R.id.rl_all, bean);
				rl_all.setOnClickListener(clickListener);
			} catch (Exception e) {
			}
		}
	}
}
