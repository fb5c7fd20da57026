/*
 * Backs the file picker's list: each FileBean row gets its name and an icon chosen by type and
 * suffix, and image and video files are shown through Glide from their path. Tapping a row acts on
 * its type: 0 returns the bean to the caller and finishes the picker, 1 calls
 * FileSelectActivity.enter, and -1 calls FileSelectActivity.back.
 */
package com.pribevo.app.asiptest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribevo.app.asiptest.activity.FileSelectActivity;
import com.pribevo.app.asiptest.bean.FileBean;
import com.pribevo.app.asiptest.utils.Utils;

import java.io.File;
import java.util.List;

import org.linphone.R;

public class FileSelectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<FileBean> list;
	FileSelectActivity theActivity;
	/**
	 * eList is kept by reference, and theActivity receives the result and the enter and back calls
	 * made on tap.
	 */
	public FileSelectAdapter(Context context, List<FileBean> eList, FileSelectActivity a) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		list = eList;
		theActivity = a;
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
		ImageView im_file;
		TextView tv_file_name;

		public Holder(Context activity) {
			this.activity = activity;
			view = LayoutInflater.from(context).inflate(R.layout.item_fileselect, null, false);
			view.setTag(this);

			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			im_file = (ImageView) view.findViewById(R.id.im_file);
			tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
		}

		public void bindData(int position) {
			FileBean bean = list.get(position);
			tv_file_name.setText(bean.getName());
			// A thumbnail still loading for the row's previous file must not land on this one.
			Glide.with(context).clear(im_file);
			// Type 0 picks an icon by suffix, types 1 and -1 get fixed icons, and any other type
			// sets none.
			if (bean.getType() ==0 ){
				if (!Utils.isEmpty(bean.getSuffix())){
					// Suffixes are matched with contains and the first match wins. The first five
					// checks are case-sensitive and the rest use the lower-cased suffix, so "PDF"
					// gets the generic icon and "rmvb" takes the video branch through "rm".
					if (bean.getSuffix().contains("doc") || bean.getSuffix().contains("docx")) { // Word文档
						im_file.setImageResource(R.mipmap.word);
					} else if (bean.getSuffix().contains("txt")) { // 文本文件
						im_file.setImageResource(R.mipmap.txt);
					} else if (bean.getSuffix().contains("xls")|| bean.getSuffix().contains("xlsx")) { // Excel文件
						im_file.setImageResource(R.mipmap.xls);
					} else if (bean.getSuffix().contains("ppt")|| bean.getSuffix().contains("pptx")) { // PowerPoint文件
						im_file.setImageResource(R.mipmap.ppt);
					} else if (bean.getSuffix().contains("pdf")) { // PDF文件
						im_file.setImageResource(R.mipmap.pdf);
					}else if (bean.getSuffix().toLowerCase().contains("jpg") || bean.getSuffix().toLowerCase().contains("jpeg") || bean.getSuffix().toLowerCase().contains("gif") || bean.getSuffix().toLowerCase().contains("bmp") || bean.getSuffix().toLowerCase().contains("png") || bean.getSuffix().toLowerCase().contains("psd") || bean.getSuffix().toLowerCase().contains("webp")){
						//图片
						Glide.with(context).load(Uri.fromFile(new File(bean.getPath()))).into(im_file);
					}else if (bean.getSuffix().toLowerCase().contains("mp3") || bean.getSuffix().toLowerCase().contains("wma") || bean.getSuffix().toLowerCase().contains("flac") || bean.getSuffix().toLowerCase().contains("amr")){
						im_file.setImageResource(R.mipmap.icon_music);
					}else if (bean.getSuffix().toLowerCase().contains("mp4") || bean.getSuffix().toLowerCase().contains("3gp") || bean.getSuffix().toLowerCase().contains("wmv") || bean.getSuffix().toLowerCase().contains("rm") || bean.getSuffix().toLowerCase().contains("flv") || bean.getSuffix().toLowerCase().contains("f4v") || bean.getSuffix().toLowerCase().contains("avi")){
						// Like the image branch, this loads the file at bean.getPath() through
						// Glide, which takes a frame of a local video as its picture.
						Glide.with(context).load(Uri.fromFile(new File(bean.getPath()))).into(im_file);
					}
					else {
						im_file.setImageResource(R.mipmap.icon_file);
					}
				}else {
					im_file.setImageResource(R.mipmap.icon_file);
				}
			}else if (bean.getType() == 1){
				im_file.setImageResource(R.mipmap.icon_filedir);
			}else if (bean.getType() == -1){
				im_file.setImageResource(R.mipmap.icon_fanhuishangji);
			}

			rl_all.setTag("rl_all");
			rl_all.setTag(R.id.rl_all,bean);
			// The bean is read back from the keyed tag set just above, so a tap uses the item
			// bound last to this row.
			rl_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileBean bean = (FileBean) v.getTag(R.id.rl_all);
					// Type 0 hands the bean back as the "result" extra with RESULT_OK and closes
					// the picker; a type other than 0, 1 or -1 does nothing on tap.
					if (bean.getType() == 0){
						Intent intent = new Intent();
						intent.putExtra("result", bean);
						theActivity.setResult(Activity.RESULT_OK, intent);
						theActivity.finish();
					}else if (bean.getType() == 1){
						theActivity.enter(bean);
					}else if (bean.getType() == -1){
						theActivity.back();
					}
				}
			});
		}
	}


}
