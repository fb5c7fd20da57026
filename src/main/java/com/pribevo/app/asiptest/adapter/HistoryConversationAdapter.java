/*
 * Shows the history conversation list, where each row can be swiped sideways to reveal an end
 * button. getView reuses the Holder kept in the row view's tag, and bindData fills in the user
 * name, a formatted time, a short preview of the last message and an unread badge read from
 * SpUtils. Tapping a row clears its unread count, broadcasts the change and opens the chat screen
 * in history mode. The end button asks the server to end the session and removes the row only on
 * success. testList pairs conversation ids with their scroll views so that opening one row closes
 * the others, and superId makes further scroll events do nothing for 500 ms.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

public class HistoryConversationAdapter extends BaseAdapter {
    private Context context;
    private List<AgentuserResp> list;
    private LayoutInflater layoutInflater;
    private View.OnClickListener clickListener;
    /**
     * Width given to each row's rl_all, the content part inside the horizontal scroll view.
     */
    int width;

    /**
     * Pairs conversation ids with scroll views. It is shared by every Holder of this adapter and
     * walked by onScroll to close the other rows.
     */
    List<TestBean> testList = new ArrayList<>();
    /**
     * Id of the row whose snap is in progress. While it is non-null, onScroll does nothing, so
     * scroll events caused by the snap itself and by closing the other rows start no new snap. It
     * returns to null 500 ms after being set.
     */
    String superId;

    public HistoryConversationAdapter(Context context, List<AgentuserResp> list, View.OnClickListener clickListener, int width) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.clickListener = clickListener;
        this.width = width;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated only when the ListView has no view to recycle. Otherwise the
        // Holder stored in the view's tag is reused, so findViewById runs once per row view.
        Holder holder;
        if (view == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bindData(i);
        return holder.view;
    }

    public class Holder {

        View view;
        TextView tv_user_name, tv_content, tv_time, tv_status, tv_unread_num;
        Context activity;
        RelativeLayout rl_end, rl_all;
        MyHorizontalScrollView scrollView;


        public Holder(Context activity) {
            this.activity = activity;

            view = LayoutInflater.from(context).inflate(R.layout.item_history_conversion, null, false);
            // The tag is how getView gets this Holder back when the view is recycled.
            view.setTag(this);

            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            rl_end = (RelativeLayout) view.findViewById(R.id.rl_end);
            scrollView = (MyHorizontalScrollView) view.findViewById(R.id.scrollview);
            tv_unread_num = (TextView) view.findViewById(R.id.tv_unread_num);


            // The cast needs rl_all's parent in the layout to be a LinearLayout. The params are
            // edited before the view is first laid out.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_all.getLayoutParams();
            params.width = width;
        }

        /**
         * Rebinds every part of the row for position i and replaces the listeners and tags left by
         * the row's previous binding.
         */
        public void bindData(int i) {

            final AgentuserResp bean = list.get(i);

            boolean haveData = false;

            // Registers each newId once in testList together with the scroll view last bound to
            // it. The first add is then found by the loop below, so it is never duplicated. A
            // recycled view leaves the entry of the row it showed before. onScroll uses this
            // registry to close the other rows.
            if (testList.size() == 0) {
                TestBean testBean = new TestBean();
                testBean.id = bean.getNewId();
                testBean.scrollView = scrollView;
                testList.add(testBean);
            }

            // Example: testList holds A with s1 and B with s2, and s1 is now bound to C. No entry
            // matches C, A's entry points at s1 so it is removed, B stays, and C with s1 is added
            // below.
            for (int j = 0; j < testList.size(); j++) {
                if (bean.getNewId().equals(testList.get(j).id)) {
                    haveData = true;
                    testList.get(j).scrollView = scrollView;
                } else if (testList.get(j).scrollView == scrollView) {
                    // j-- makes the loop look again at the element that shifted into slot j after
                    // the removal.
                    testList.remove(j--);
                }
            }

            if (!haveData) {
                TestBean testBean = new TestBean();
                testBean.id = bean.getNewId();
                testBean.scrollView = scrollView;
                testList.add(testBean);
            }


            tv_user_name.setText(bean.getUsername());
            try {
                // Formats in the device's default time zone, as year-month-day hour:minute:second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                // updatetime is preferred and lastmessage is the fallback. Both are parsed as
                // epoch milliseconds. A null or non-numeric value is swallowed and leaves tv_time
                // empty.
                if (bean.getUpdatetime() == null) {
                    date = new Date(Long.parseLong(bean.getLastmessage()));
                } else {
                    date = new Date(Long.parseLong(bean.getUpdatetime()));
                }

                tv_time.setText(sdf.format(date));
            } catch (Exception e) {
                tv_time.setText("");
            }


            // Each check tests the text left by the earlier ones, and no label contains a later
            // marker, so the first match wins. For example, a message holding both image.html and
            // <img gets the image label.
            String lastmsg = bean.getLastmsg();
            if (lastmsg != null && lastmsg.contains("image.html")) {
                lastmsg = "[图片]";
            }
            if (lastmsg != null && lastmsg.contains("file.html")) {
                lastmsg = "[文件]";
            }
            if (lastmsg != null && lastmsg.contains("emoticons/images")) {
                lastmsg = "[表情]";
            }
            if (lastmsg != null && (lastmsg.contains("<video") || lastmsg.contains("<audio") || (lastmsg != null && lastmsg.contains("<img")))) {
                lastmsg = "[富文本消息]";
            }
            if (Utils.isEmpty(lastmsg)) {
                lastmsg = "";
            }


            // async(false) renders the preview HTML into tv_content during the bind itself.
            RichText.with(context)
                    .baseUrl("")
                    .load(lastmsg)
                    .async(false)
                    .tryRemoveAloneP()
                    .into(tv_content);


            View.OnClickListener theClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The key joins the conversation's userid with the logged-in userid. Example:
                    // userid 42 and own userid 7 give UnReadNum_42_7. The badge code below reads
                    // the same key.
                    SpUtils.setInt(MyApplication.instance, "UnReadNum_" + bean.getUserid() + "_" + MyApplication.userid, 0);
                    tv_unread_num.setVisibility(View.GONE);

                    Intent nintent = new Intent();
                    nintent.setAction("ACTION_UPDATE_UNREADNUM_ALL");
                    MyApplication.instance.sendBroadcast(nintent);


                    MyApplication.agentuser = null;
                    // The bean comes from the clicked view's tag, not the bean the listener
                    // captured. Both rl_all and tv_content carry it under R.id.rl_all.
                    final AgentuserResp bean = (AgentuserResp) (view.getTag(R.id.rl_all));
                    Intent intent = new Intent(context, OnlineHelpChatActivity.class);
                    intent.putExtra("AgentuserResp", bean);
                    intent.putExtra("isHistory", true);
                    context.startActivity(intent);
                }
            };


            rl_all.setTag(R.id.rl_all, bean);
            tv_content.setTag(R.id.rl_all, bean);

            rl_all.setOnClickListener(theClickListener);
            tv_content.setOnClickListener(theClickListener);
            tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //获取剪贴板管理服务
                    ClipboardManager cm = (ClipboardManager) LitePalApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText(tv_content.getText().toString());
                    Utils.showToast(LitePalApplication.getContext(),"已复制");
                    // Returning true consumes the long press, so the release does not also open
                    // the chat.
                    return true;
                }
            });

            try{
                // If getInt throws, the badge keeps the text and visibility from the row's
                // previous binding.
                int unReadNum = SpUtils.getInt(MyApplication.instance, "UnReadNum_" + bean.getUserid() + "_" + MyApplication.userid);
                if (unReadNum > 0) {
                    tv_unread_num.setText(unReadNum + "");
                    tv_unread_num.setVisibility(View.VISIBLE);
                } else {
                    tv_unread_num.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            rl_end.setTag(R.id.rl_end, bean);
            rl_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgentuserResp bean = (AgentuserResp) (view.getTag(R.id.rl_end));
                    // Only a successful response removes the row. list.remove(Object) drops the
                    // first element equal to the bean, the list is refreshed, and broadcasts let
                    // other screens update their session and unread counts. On failure nothing
                    // changes.
                    NetWorkTools.imAgentEnd(bean.getNewId(), new NetWorkTools.RespListener() {
                        @Override
                        public void onResp(boolean success, Object o) {
                            if (success) {
                                try {
                                    list.remove(bean);
                                    notifyDataSetChanged();

                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_UPDATE_HUIHUA_NUM");
                                    MyApplication.instance.sendBroadcast(intent);

                                    Intent intent11 = new Intent();
                                    intent11.setAction("ACTION_UPDATE_UNREADNUM_ALL");
                                    MyApplication.instance.sendBroadcast(intent11);

                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                }
            });


            scrollView.setScrollViewListener(new MyHorizontalScrollView.OnScrollListener() {
                @Override
                public void onScroll(int x, int y, int oldX, int oldY) {
                    // Storing the offset on the bean lets the last line of bindData restore it
                    // when this conversation is bound again.
                    bean.scrollx = x;
                    if (superId == null) {
                        superId = bean.getNewId();

                        // snap this row open or closed, then close every other row
                        if (x > oldX) {
                            // Example: dragging from oldX 0 to x 40 snaps to 280, and dragging
                            // back from 280 to 250 snaps to 0.
                            scrollView.scrollTo(280, 0);
                        } else {
                            scrollView.scrollTo(0, 0);
                        }

                        for (int j = 0; j < testList.size(); j++) {
                            if (!testList.get(j).id.equals(superId)) {
                                testList.get(j).scrollView.smoothScrollTo(0, 0);
                            }
                        }


                        // Handler() uses the calling thread's looper. After 500 ms superId clears
                        // and the next scroll can snap again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                superId = null;
                            }
                        }, 500);

                    }
                }
            });
            // Restores the offset last reported for this bean, so a recycled scroll view does not
            // keep the previous row's open or closed position.
            scrollView.scrollTo(bean.scrollx, 0);

        }
    }

}
