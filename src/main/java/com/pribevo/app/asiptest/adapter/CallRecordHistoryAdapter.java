/*
 * Adapter listing earlier calls as plain rows. Each row shows the direction from
 * CallRecordAdapter.isCallIn, the formatted start time, the answer state with talk time and the
 * agent name. The recording link shows only for answered calls that have a recordurl. Its click
 * goes to the caller's listener, which finds the record under the R.id.tv_luyin tag.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.linphone.R;

/**
 * 与该号码的历史通话；有录音的行显示“录音”，点击交给clickListener，记录放在tag R.id.tv_luyin下
 */
public class CallRecordHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<CallRecordListBean> list;
    private View.OnClickListener clickListener;

    public CallRecordHistoryAdapter(Context context, List<CallRecordListBean> list, View.OnClickListener clickListener) {
        this.context = context;
        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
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
        // Inflates only for a fresh view; otherwise it takes the Holder back from the view's tag.
        Holder holder;
        if (view == null) {
            holder = new Holder();
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bindData(i);
        return holder.view;
    }

    public class Holder {
        View view;
        TextView tv_type, tv_time, tv_status, tv_agent, tv_luyin;

        public Holder() {
            view = LayoutInflater.from(context).inflate(R.layout.item_callrecord_history, null, false);
            view.setTag(this);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_agent = (TextView) view.findViewById(R.id.tv_agent);
            tv_luyin = (TextView) view.findViewById(R.id.tv_luyin);
        }

        public void bindData(int i) {
            CallRecordListBean bean = list.get(i);
            tv_type.setText(CallRecordAdapter.isCallIn(bean) ? "呼入" : "呼出");
            try {
                // Parses epoch milliseconds as in CallRecordAdapter. Bad or missing values leave
                // the time empty.
                tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(bean.getStarttime()))));
            } catch (Exception e) {
                tv_time.setText("");
            }
            boolean answered = "1".equals(bean.getAnswerstatus()) || "2".equals(bean.getAnswerstatus());
            // billsec goes through parse, so a missing or non-numeric value becomes 0 seconds
            // instead of throwing, before being passed to Utils.getTalkTime.
            tv_status.setText(answered ? "已接 " + Utils.getTalkTime(parse(bean.getBillsec())) : "未接");
            tv_agent.setText(bean.getCcagentname() == null ? "" : bean.getCcagentname());
            // An unanswered call never shows the recording link, even when a URL is present.
            boolean hasRecord = answered && !Utils.isEmpty(bean.getRecordurl());
            tv_luyin.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
            // The tag and listener are set on every row, hidden ones included, so a recycled row
            // always carries its current bean.
            tv_luyin.setTag(R.id.tv_luyin, bean);
            tv_luyin.setOnClickListener(clickListener);
        }
    }

    /**
     * Lenient integer parse: null, empty or non-numeric text returns 0. For example, "75" gives 75
     * and "7.5" gives 0.
     */
    static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
