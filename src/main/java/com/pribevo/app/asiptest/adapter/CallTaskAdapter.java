/*
 * Adapter for outbound call tasks or appointments, working on a list the caller owns. Each row
 * shows a name, number and time. A tap opens CallRecordDetailActivity with a task flag, the bean
 * and the current tagStr, so the detail screen gets the list context along with the record.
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

import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.bean.CallTaskBean;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.List;

import org.linphone.R;

/**
 * 呼叫任务列表：预约列表（tagStr为"yuyue"）显示预约时间，其余显示任务时间；点击打开任务详情
 */
public class CallTaskAdapter extends BaseAdapter {
    private Context context;
    private List<CallTaskBean> list;
    int width;
    /**
     * Only "yuyue" changes the row text. The value is also forwarded to the detail page as
     * "TagStr".
     */
    String tagStr;

    public CallTaskAdapter(Context context, List<CallTaskBean> list, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
    }

    /**
     * Rows read tagStr only when they are bound, so set it before the list draws or call
     * notifyDataSetChanged afterwards.
     */
    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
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
        RelativeLayout rl_all;
        TextView tv_name, tv_phone, tv_time;

        public Holder() {
            view = LayoutInflater.from(context).inflate(R.layout.item_calltask, null, false);
            view.setTag(this);
            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }

        public void bindData(int i) {
            final CallTaskBean bean = list.get(i);
            // Falls back to the upper-case NAME field when name is null or empty.
            tv_name.setText(Utils.isEmpty(bean.getName()) ? bean.getNAME() : bean.getName());
            tv_phone.setText(bean.getTel());
            // Appointment lists show appointment_date after a label. Other lists show list_time as
            // received.
            tv_time.setText("yuyue".equals(tagStr) ? "预约时间：" + bean.getAppointment_date() : bean.getList_time());
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CallRecordDetailActivity.class);
                    // Extras are the task flag, the bean itself (CallTaskBean is Serializable) and
                    // the list tag.
                    intent.putExtra("isCallTask", true);
                    intent.putExtra("CallTaskBean", bean);
                    intent.putExtra("TagStr", tagStr);
                    context.startActivity(intent);
                }
            });
        }
    }
}
