/*
 * Adapter for call records in a ListView, working on a list the caller owns. Each row is a
 * MyHorizontalScrollView whose main area is sized to the given width, so the callback control sits
 * past it and is reached by scrolling sideways. bindData picks the remote number from the call
 * direction, formats the start time and marks missed calls. It also wires a tap to
 * CallRecordDetailActivity and the callback control to NetWorkTools.callOutboundCall. Each bean
 * keeps its scroll offset, so recycled rows show the right swipe state.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.view.MyHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.linphone.R;

/**
 * 通话记录列表。每行左滑露出“回拨”；点击打开通话详情
 */
public class CallRecordAdapter extends BaseAdapter {
    private Context context;
    private List<CallRecordListBean> list;
    /**
     * Width in pixels given to each row's main area.
     */
    int width;
    /**
     * Any non-null value marks every row as missed, whatever its answer status. Null lets each
     * record's own status decide.
     */
    String tagStr;

    public CallRecordAdapter(Context context, List<CallRecordListBean> list, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
    }

    /**
     * “未接”列表的每行都标为未接
     */
    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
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

    /**
     * Reuses the Holder stored as the recycled view's tag and inflates only when no view is given.
     * bindData then resets every text, colour and listener, so nothing from the previous row
     * remains.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bindData(i);
        return holder.view;
    }

    /**
     * 呼入（calltype为1或9）取主叫号码，否则取被叫号码
     */
    static boolean isCallIn(CallRecordListBean bean) {
        // Also used by CallRecordHistoryAdapter for its direction label. Any other calltype,
        // including null, counts as outgoing.
        return "1".equals(bean.getCalltype()) || "9".equals(bean.getCalltype());
    }

    public class Holder {
        View view;
        RelativeLayout rl_all, rl_callback;
        TextView tv_name, tv_phone, tv_area, tv_time, tv_status;
        MyHorizontalScrollView scrollView;

        /**
         * Sets rl_all's width through LinearLayout.LayoutParams, which needs rl_all's parent to be
         * a LinearLayout or the cast fails.
         */
        public Holder() {
            view = LayoutInflater.from(context).inflate(R.layout.item_callrecord, null, false);
            // The holder is kept as the view's tag so getView can recover it when the view is
            // recycled.
            view.setTag(this);
            scrollView = (MyHorizontalScrollView) view.findViewById(R.id.scrollview);
            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
            rl_callback = (RelativeLayout) view.findViewById(R.id.rl_callback);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_area = (TextView) view.findViewById(R.id.tv_area);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            ((LinearLayout.LayoutParams) rl_all.getLayoutParams()).width = width;
        }

        public void bindData(int i) {
            final CallRecordListBean bean = list.get(i);
            final boolean callIn = isCallIn(bean);
            // Incoming calls show the caller number and outgoing calls the callee number. The
            // callback dials the same value.
            final String phone = callIn ? bean.getOrgcallernumber() : bean.getOrgcalleenumber();
            tv_name.setText(Utils.isEmpty(bean.getContactname()) ? "未知联系人" : bean.getContactname());
            tv_phone.setText(phone);
            // Province and city are joined with nulls treated as empty. For example, province "A"
            // with a null city gives "A".
            tv_area.setText((bean.getProvince() == null ? "" : bean.getProvince()) + (bean.getCity() == null ? "" : bean.getCity()));
            try {
                // starttime is epoch milliseconds as text; "0" formats as 1970-01-01 00:00:00
                // shifted by the device time zone. Null or non-numeric values throw, and the time
                // is left blank.
                tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(bean.getStarttime()))));
            } catch (Exception e) {
                tv_time.setText("");
            }
            // Answer status "1" or "2" counts as answered. Anything else, including null, is shown
            // as missed.
            boolean answered = "1".equals(bean.getAnswerstatus()) || "2".equals(bean.getAnswerstatus());
            // Both branches set both text and colour, so a recycled row never keeps the other
            // style.
            if (tagStr != null || !answered) {
                tv_status.setText((callIn ? "呼入" : "呼出") + " 未接");
                tv_status.setTextColor(Color.parseColor("#FF4F65"));
            } else {
                tv_status.setText(callIn ? "呼入" : "呼出");
                tv_status.setTextColor(Color.parseColor("#999999"));
            }
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CallRecordDetailActivity.class);
                    intent.putExtra("CallRecordListBean", bean);
                    // The detail page receives the outgoing flag, which is the inverse of callIn.
                    intent.putExtra("isCallOut", !callIn);
                    context.startActivity(intent);
                }
            });
            rl_callback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the row back to the start before dialing, which hides the callback
                    // control again.
                    scrollView.smoothScrollTo(0, 0);
                    NetWorkTools.callOutboundCall(phone, new NetWorkTools.RespListener() {
                        @Override
                        public void onResp(boolean success, Object o) {
                            if (!success) {
                                // A failure message containing "400" gets a prompt to sign in to
                                // the phone agent seat first. Any other failure, or a null
                                // message, gets the generic callback-failed text. Success shows
                                // nothing.
                                Utils.showToast(context, o != null && ((String) o).contains("400") ? "请先登录电话坐席" : "回拨失败");
                            }
                        }
                    });
                }
            });
            scrollView.setScrollViewListener(new MyHorizontalScrollView.OnScrollListener() {
                @Override
                public void onScroll(int x, int y, int oldX, int oldY) {
                    // Stores the horizontal offset on the bean so it survives view recycling.
                    bean.scrollx = x;
                }
            });
            // Restores this bean's saved offset on the reused row.
            scrollView.scrollTo(bean.scrollx, 0);
        }
    }
}
