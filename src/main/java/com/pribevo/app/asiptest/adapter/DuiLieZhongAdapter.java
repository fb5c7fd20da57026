/*
 * Backs the queue list with one row per AgentuserResp, showing the name, the time and an unread
 * badge read from SharedPreferences. getView reuses the Holder stored as the row's tag, and
 * bindData rebinds each of these fields. Row taps go to the DuiLieZhongActivity passed in, which
 * can read the bean from the row's tag keyed by R.id.rl_all.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.DuiLieZhongActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.linphone.R;

public class DuiLieZhongAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<AgentuserResp> list ;
	int width;
	private View.OnClickListener clickListener;
	DuiLieZhongActivity mActivity;
	public DuiLieZhongAdapter(Context context, List<AgentuserResp> eList, DuiLieZhongActivity mActivity) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// eList is kept by reference, so a caller that edits it must call notifyDataSetChanged for
		// the rows to follow.
		list = eList;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		
		Holder holder = null;
		
		// A new row inflates its own Holder, while a recycled row gets it back from the view's
		// tag.
		if (converView == null) {
			holder = new Holder(context);
		} else {	
			holder = (Holder) converView.getTag();	
		}

		holder.bindData(position);

		return holder.view;
	}
	
	public class Holder {
		Context activity;
		View view;

		RelativeLayout rl_all;
		TextView tv_user_name,tv_content,tv_time,tv_status,tv_unread_num;

		public Holder(Context activity) {
			this.activity = activity;
			view = LayoutInflater.from(context).inflate(R.layout.item_duiliezhong, null, false);
			view.setTag(this);

			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_unread_num = (TextView) view.findViewById(R.id.tv_unread_num);

		}

		public void bindData(int position) {

			AgentuserResp bean = list.get(position);

			tv_user_name.setText(bean.getUsername());

			try{
				SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date;
				// Falls back to getLastmessage when getUpdatetime is null, both as epoch
				// milliseconds. A parse failure leaves the time empty.
				if (bean.getUpdatetime()==null){
					date = new Date(Long.parseLong(bean.getLastmessage()));
				}else {
					date = new Date(Long.parseLong(bean.getUpdatetime()));
				}

				tv_time.setText(sdf.format(date));
			}catch (Exception e){
				tv_time.setText("");
			}

			// The plain tag and the tag keyed by R.id.rl_all are stored separately, so a shared
			// click handler can tell this view apart and still read the bean.
			rl_all.setTag("rl_all");
			rl_all.setTag(R.id.rl_all,bean);
			rl_all.setOnClickListener(mActivity);

			try{
				// Uses the same "UnReadNum_<userid>_<MyApplication.userid>" key as the
				// conversation list. A count of zero or less hides the badge, which also clears
				// one left by a recycled row, and an exception only prints a stack trace.
				int unReadNum = SpUtils.getInt(MyApplication.instance, "UnReadNum_" + bean.getUserid() + "_" + MyApplication.userid);
				if (unReadNum > 0 ){
					tv_unread_num.setText(""+unReadNum);
					tv_unread_num.setVisibility(View.VISIBLE);
				}else {
					tv_unread_num.setVisibility(View.GONE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}


}
