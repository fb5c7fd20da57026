/*
 * Shows the message list, where each row holds a message's title, content, read state, sender and
 * send time, and can be swiped sideways to reveal cancel and read areas. getView reuses the Holder
 * kept in the row view's tag, and bindData fills the row and sets its listeners. Tapping a row
 * calls MessageActivity.refresh with the message id and opens the detail screen. Clicks on the
 * cancel and read areas go to MessageActivity itself, with the bean stored as a tag under that
 * area's own id. testList and superId let an opened row close the others, and further scroll
 * events do nothing for 500 ms.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.MessageActivity;
import com.pribevo.app.asiptest.activity.MessageDetailActivity;
import com.pribevo.app.asiptest.bean.MsgBean;
import com.pribevo.app.asiptest.bean.TestBean;
import com.pribevo.app.asiptest.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener clickListener;
    private List<MsgBean> list;
    private LayoutInflater layoutInflater;
    /**
     * Width given to each row's rl_all, the content part inside the horizontal scroll view.
     */
    int width;

    /**
     * Pairs message ids with scroll views. It is shared by every Holder and walked by onScroll.
     */
    List<TestBean> testList = new ArrayList<>();
    /**
     * Non-null while a snap is in progress, so onScroll ignores the scroll events the snap causes.
     * It is cleared 500 ms after being set.
     */
    String superId;

    /**
     * Gets refresh calls when a row is tapped and handles clicks on the cancel and read areas.
     */
    MessageActivity mActivity;

    public MessageAdapter(Context context, List<MsgBean> list, MessageActivity mActivity, int width) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.clickListener = clickListener;
        this.width = width;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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
        Holder holder;
        // A layout is inflated only when there is no recycled view to reuse.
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
        TextView tv_msg_title, tv_msg_status, tv_msg_content, tv_from, tv_time;
        Context activity;
        RelativeLayout rl_all, rl_cancle, rl_read;
        MyHorizontalScrollView scrollView;


        public Holder(Context activity) {
            this.activity = activity;

            view = LayoutInflater.from(context).inflate(R.layout.item_message, null, false);
            // getView reads this tag to get the Holder back on recycle.
            view.setTag(this);

            tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
            tv_msg_status = (TextView) view.findViewById(R.id.tv_msg_status);
            tv_msg_content = (TextView) view.findViewById(R.id.tv_msg_content);
            tv_from = (TextView) view.findViewById(R.id.tv_from);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
            rl_cancle = (RelativeLayout) view.findViewById(R.id.rl_cancle);
            rl_read = (RelativeLayout) view.findViewById(R.id.rl_read);

            scrollView = (MyHorizontalScrollView) view.findViewById(R.id.scrollView);


            // The cast needs rl_all's parent in the layout to be a LinearLayout. The width is set
            // before the first layout pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_all.getLayoutParams();
            params.width = width;
        }

        public void bindData(int i) {
            // Every step is inside one catch. An exception stops binding there and leaves the rest
            // of the row from its previous binding.
            try {

                final MsgBean bean = list.get(i);


                boolean haveData = false;

                // Registers each id once with the scroll view last bound to it; a recycled view
                // leaves the entry of the row it showed before. onScroll closes every other
                // registered row.
                if (testList.size() == 0) {
                    TestBean testBean = new TestBean();
                    testBean.id = bean.getId();
                    testBean.scrollView = scrollView;
                    testList.add(testBean);
                }

                // Example: entries 5 with s1 and 6 with s2, and id 7 is now bound on s2. Entry 6
                // is dropped and j steps back, entry 5 stays, and 7 with s2 is added below.
                for (int j = 0; j < testList.size(); j++) {
                    if (bean.getId().equals(testList.get(j).id)) {
                        haveData = true;
                        testList.get(j).scrollView = scrollView;
                    } else if (testList.get(j).scrollView == scrollView) {
                        testList.remove(j--);
                    }
                }

                if (!haveData) {
                    TestBean testBean = new TestBean();
                    testBean.id = bean.getId();
                    testBean.scrollView = scrollView;
                    testList.add(testBean);
                }



                tv_msg_title.setText(bean.getTitle());
                tv_msg_content.setText(bean.getContent());
                // Only isRead "1" gets the first style. Any other value, null included, gets the
                // second, because the literal is on the left of equals.
                if ("1".equals(bean.getIsRead())) {
                    tv_msg_status.setText("未读");
                    tv_msg_status.setTextColor(Color.parseColor("#FF4F65"));
                    tv_msg_status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.boder_weidu));
                } else {
                    tv_msg_status.setText("已读");
                    tv_msg_status.setTextColor(Color.parseColor("#00ACFF"));
                    tv_msg_status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.boder_yidu));
                }


                // Only the sender "system" shows the sender name without the prefix label.
                if ("system".equals(bean.getSender())) {
                    tv_from.setText(bean.getSenderName());
                } else {
                    tv_from.setText("发送人：" + bean.getSenderName());
                }
                // getCreateDate is shown as it is, with no date formatting.
                tv_time.setText("发送时间：" + bean.getCreateDate());


                rl_all.setTag("rl_all");
                // The plain tag and the keyed tag are kept side by side. The click listener reads
                // only the bean stored under R.id.rl_all.
                rl_all.setTag(R.id.rl_all, bean);
                rl_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MsgBean bean = (MsgBean) view.getTag(R.id.rl_all);
                        mActivity.refresh(bean.getId());

                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        intent.putExtra("MsgBean", bean);
                        context.startActivity(intent);
                    }
                });
                rl_cancle.setTag(R.id.rl_cancle, bean);
                // One MessageActivity listener serves both areas. The bean is under R.id.rl_cancle
                // or R.id.rl_read, depending on which area was clicked.
                rl_cancle.setOnClickListener(mActivity);

                rl_read.setTag(R.id.rl_read, bean);
                rl_read.setOnClickListener(mActivity);


                scrollView.setScrollViewListener(new MyHorizontalScrollView.OnScrollListener() {
                    @Override
                    public void onScroll(int x, int y, int oldX, int oldY) {
                        // The saved offset lets the last line of bindData put this row back in
                        // place when the message is bound again.
                        bean.scrollx = x;
                        if (superId == null) {
                            superId = bean.getId();

                            // snap this row open or closed, then close every other row
                            if (x > oldX) {
                                // Example: dragging from oldX 0 to x 30 snaps to 500, and dragging
                                // back from 500 to 470 snaps to 0.
                                scrollView.scrollTo(500, 0);
                            } else {
                                scrollView.scrollTo(0, 0);
                            }

                            for (int j = 0; j < testList.size(); j++) {
                                if (!testList.get(j).id.equals(superId)) {
                                    testList.get(j).scrollView.smoothScrollTo(0, 0);
                                }
                            }

                            // Handler() uses the calling thread's looper. After 500 ms superId
                            // clears and the next swipe can snap.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    superId = null;
                                }
                            }, 500);

                        }
                    }
                });
                // Restores the offset last reported for this message, so a recycled scroll view
                // does not keep the previous row's position.
                scrollView.scrollTo(bean.scrollx, 0);


            } catch (Exception e) {
            }

        }

    }


}
