/*
 * Turns a list of PicBean items into rows that each show one picture, or a grey placeholder shape
 * when the bean has no bitmap. getView builds a Holder for a new row, which inflates pic_item and
 * stores itself as the row's tag. For a recycled row it reads that Holder back from the tag. It
 * then calls bindData for the position. Taps on the row container go to the caller's listener,
 * which can read the bound bean back from the container's tag keyed by R.id.rl_pic_all.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribevo.app.asiptest.bean.PicBean;

import java.util.List;

import org.linphone.R;

public class PicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<PicBean> list;
	private View.OnClickListener clickListener;

	public PicAdapter(Context context, List<PicBean> list, View.OnClickListener clickListener) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.clickListener=clickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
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
		// A recycled row always carries the Holder that made it, because each Holder tags its own
		// inflated view.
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
		RelativeLayout rl_pic_all,rl_cancle;
		ImageView mPhoto;
		public Holder(Context activity) {
			this.activity = activity;
			this.view = LayoutInflater.from(context).inflate(R.layout.pic_item, null, false);
			view.setTag(this);
			rl_pic_all=(RelativeLayout)view.findViewById(R.id.rl_pic_all);
			mPhoto=(ImageView)view.findViewById(R.id.mPhoto);
			rl_cancle=(RelativeLayout)view.findViewById(R.id.rl_cancle);
		}

		public void bindData(int position) {
			// Any failure, such as a position past the end of the list, is swallowed and leaves
			// the row showing its previous contents.
			try{
				PicBean bean = list.get(position);
				
				if(null !=bean.getBitmap()){
					mPhoto.setImageBitmap(bean.getBitmap());
				}else{
					// The placeholder must be set explicitly, because a recycled ImageView would
					// otherwise keep the previous row's bitmap.
					mPhoto.setImageResource(R.drawable.shape_rect_grey);
				}
				// The row carries two tags: a plain string naming it and, under a resource-id key,
				// the bean it shows.
				rl_pic_all.setTag("rl_pic_all");
				rl_pic_all.setTag(R.id.rl_pic_all, bean);
				rl_pic_all.setOnClickListener(clickListener);
			} catch (Exception e) {
			}
		}
	}
}
