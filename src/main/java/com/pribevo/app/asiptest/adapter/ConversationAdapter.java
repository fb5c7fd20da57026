/*
 * Backs a list of conversations with swipeable rows. getView reuses the Holder stored as the row's
 * tag, and Holder.bindData fills the name, the time, a last-message preview and an unread badge
 * read from SharedPreferences. Tapping a row clears its unread count and opens
 * OnlineHelpChatActivity with the AgentuserResp. The end button asks the server to end the session
 * and, on success, drops the item from the list shared with the caller. testList and superId are
 * shared by all holders, so a swipe on one row snaps that row and scrolls every other tracked row
 * closed.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.TestBean;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.view.MyHorizontalScrollView;
import com.pribevo.im.richtext.RichText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.linphone.R;
import org.litepal.LitePalApplication;

public class ConversationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<AgentuserResp> list ;
	int width;
	private View.OnClickListener clickListener;
	List<TestBean> testList=new ArrayList<>();
	/**
	 * eList is kept by reference, so the removals made after ending a session also change the
	 * caller's list, and a caller that edits it must call notifyDataSetChanged.
	 */
	public ConversationAdapter(Context context, List<AgentuserResp> eList, View.OnClickListener l , int width) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		list = eList;
		this.clickListener = l;
		this.width = width;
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
		
		// A new row inflates its own Holder, while a recycled row gets its Holder back from the
		// tag set in the Holder constructor.
		if (converView == null) {
			holder = new Holder(context);
		} else {	
			holder = (Holder) converView.getTag();	
		}

		holder.bindData(position);

		return holder.view;
	}
	/**
	 * Non-null only for the 500 ms after a swipe starts, so the scroll events caused by the snap
	 * itself do not run the snapping again.
	 */
	String superId;
	public class Holder {
		Context activity;
		View view;

		RelativeLayout rl_all;
		TextView tv_user_name,tv_content,tv_time,tv_status,tv_unread_num;
		RelativeLayout rl_end;
		MyHorizontalScrollView scrollView;

		public Holder(Context activity) {
			this.activity = activity;
			view = LayoutInflater.from(context).inflate(R.layout.item_conversion, null, false);
			view.setTag(this);

			rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
			tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_unread_num = (TextView) view.findViewById(R.id.tv_unread_num);
			rl_end = (RelativeLayout) view.findViewById(R.id.rl_end);
			scrollView = (MyHorizontalScrollView) view.findViewById(R.id.scrollview);

			// Edits the existing LayoutParams object before the row is attached, so rl_all is laid
			// out at the constructor's width; the cast needs rl_all's parent to be a LinearLayout.
			LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) rl_all.getLayoutParams();
			params.width = width;
		}
		public void bindData(int position) {
			try{
					AgentuserResp bean = list.get(position);
					boolean haveData = false;
					if (testList.size() == 0){
						TestBean testBean = new TestBean();
						testBean.id = bean.getNewId();
						testBean.scrollView = scrollView;
						testList.add(testBean);
					}
					// testList keeps one entry per newId, holding the scroll view last bound to
					// it, so other open rows can be closed on swipe. A recycled view leaves the
					// entry of the row it showed before.
					for (int i =0 ; i < testList.size() ; i++){
						if (bean.getNewId() !=null && testList.get(i).id != null && bean.getNewId().equals(testList.get(i).id)){
							haveData = true;
							testList.get(i).scrollView = scrollView;
						} else if (testList.get(i).scrollView == scrollView){
							// Drops the entry whose scroll view this row held for another newId;
							// the post-decrement keeps i on the element that slid into the freed
							// index.
							testList.remove(i--);
						}
					}
					if (!haveData){
						TestBean testBean = new TestBean();
						testBean.id = bean.getNewId();
						testBean.scrollView = scrollView;
						testList.add(testBean);
					}

					tv_user_name.setText(bean.getUsername());

					try{
						SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date;
						// Both fields are parsed as epoch milliseconds. Any parse failure leaves
						// tv_time empty.
						if (bean.getUpdatetime()==null){
							date = new Date(Long.parseLong(bean.getLastmessage()));
						}else {
							date = new Date(Long.parseLong(bean.getUpdatetime()));
						}

						tv_time.setText(sdf.format(date));
					}catch (Exception e){
						tv_time.setText("");
					}

					// The checks run in order and a later match overwrites an earlier label, so
					// text holding both "image.html" and "<img" ends with the last label, and null
					// or empty text gets the fallback label.
					String lastmsg = bean.getLastmsg();
					if (lastmsg != null && lastmsg.contains("image.html")){
						lastmsg = "[图片]";
					}
					if (lastmsg != null && lastmsg.contains("file.html")){
						lastmsg = "[文件]";
					}
					if (lastmsg != null && lastmsg.contains("emoticons/images")){
						lastmsg = "[表情]";
					}
					if (lastmsg != null && (lastmsg.contains("<video") || lastmsg.contains("<audio") || (lastmsg != null && lastmsg.contains("<img"))) ){
						lastmsg = "[富文本消息]";
					}
					if (Utils.isEmpty(lastmsg)){
						lastmsg = "[访客接入]";
					}
					RichText.with(context)
							.baseUrl(Constant.BaseUrl)
							.load(lastmsg).async(false)
							.tryRemoveAloneP().into(tv_content);

					View.OnClickListener theClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyApplication.agentuser = null;
							// The bean is read from the tag set on both clickable views below. The
							// key "UnReadNum_" + userid + "_" + MyApplication.userid matches the
							// one read for the badge, e.g. "UnReadNum_42_7" for user 42 and
							// MyApplication.userid 7.
							AgentuserResp bean = (AgentuserResp) v.getTag(R.id.rl_all);
							SpUtils.setInt(MyApplication.instance,"UnReadNum_"+bean.getUserid()+"_"+ MyApplication.userid,0);
							tv_unread_num.setVisibility(View.GONE);

							{
								Intent nintent = new Intent();
								nintent.setAction("ACTION_UPDATE_UNREADNUM_ALL");
								MyApplication.instance.sendBroadcast(nintent);
							}

							{
								Intent intent = new Intent(context, OnlineHelpChatActivity.class);
								intent.putExtra("AgentuserResp",bean);
								context.startActivity(intent);
							}
						}
					};

					rl_all.setTag(R.id.rl_all,bean);
					tv_content.setTag(R.id.rl_all,bean);
					rl_all.setOnClickListener(theClickListener);
					tv_content.setOnClickListener(theClickListener);

					tv_content.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cm = (ClipboardManager) LitePalApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							// 将文本内容放到系统剪贴板里。
							cm.setText(tv_content.getText().toString());
							Utils.showToast(LitePalApplication.getContext(), "已复制");
							// Returning true consumes the long press, so the release does not also
							// open the chat.
							return true;
						}
					});


					try{
						// A count of zero or less hides the badge, so a row recycled from one with
						// unread messages does not keep the old number.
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

					//会话结束
					rl_end.setTag(R.id.rl_end,bean);
					rl_end.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AgentuserResp bean = (AgentuserResp) v.getTag(R.id.rl_end);
							// A failed response changes nothing. On success the bean leaves the
							// shared list, the rows redraw, and ACTION_UPDATE_HUIHUA_NUM is
							// broadcast, all for the bean read at click time even if the row has
							// been rebound since.
							NetWorkTools.imAgentEnd(bean.getNewId(), new NetWorkTools.RespListener() {
								@Override
								public void onResp(boolean isSucc, Object obj) {
									if (isSucc){
										try{
											list.remove(bean);
											notifyDataSetChanged();
											Intent intent = new Intent();
											intent.setAction("ACTION_UPDATE_HUIHUA_NUM");
											MyApplication.instance.sendBroadcast(intent);
										}catch (Exception e){

										}
									}
								}
							});
						}
					});

					// The offset is saved on the bean for later bindings. With no snap running,
					// moving right snaps this row to x 280 and moving left snaps it to 0, then
					// every other tracked row scrolls smoothly to 0, and superId is cleared 500 ms
					// later.
					scrollView.setScrollViewListener(new MyHorizontalScrollView.OnScrollListener() {
						@Override
						public void onScroll(int scrollX, int scrollY, int oldX, int oldY) {
							bean.scrollx = scrollX;
							if (superId ==null){
								superId = bean.getNewId();
								if (scrollX > oldX){
									scrollView.scrollTo(280,0);
								}else {
									scrollView.scrollTo(0,0);
								}
								for (int i = 0 ; i< testList.size() ; i++){
									if (testList.get(i).scrollView != scrollView){
										testList.get(i).scrollView.smoothScrollTo(0,0);
									}
								}
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										superId = null;
									}
								},500);
							}

						}
					});

					// Restores the offset saved for this bean, so a recycled row shows the new
					// item's own swipe position, not the previous item's.
					scrollView.scrollTo(bean.scrollx,0);

			}catch (Exception e){
				Log.i("ConversationAdapter", "【测试】【出现异常】"+e.getMessage());
			}

		}
	}
}
