/*
 * Shows call-monitoring rows, one per ZuoXiStatusBean, each with the agent's name and work number,
 * queue, answered and outbound counts, and a coloured status label. getView reuses the Holder kept
 * in the row view's tag, and bindData refills each field from the bean at that position. The
 * status label's text and colour come from a fixed chain of checks on the bean's status and state
 * strings.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.ZuoXiStatusBean;

import java.util.List;

import org.linphone.R;

public class HuJiaoJianKongAdapter extends BaseAdapter {
    private Context context;
    private List<ZuoXiStatusBean> list;
    private LayoutInflater layoutInflater;
    private View.OnClickListener clickListener;

    public HuJiaoJianKongAdapter(Context context, List<ZuoXiStatusBean> list, View.OnClickListener clickListener) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.clickListener = clickListener;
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
        // A Holder is created, and its layout inflated, only when there is no recycled view.
        // Otherwise the one stored in the view's tag is used again.
        Holder holder;
        if (view == null) {
            holder = new Holder(context);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bindData(i);
        return holder.view;
    }

    /**
     * Keeps the row's views so a recycled row is rebound without searching its view tree again.
     */
    public class Holder {

        View view;
        TextView tv_name, tv_jinengzu, tv_jiedailiang, tv_status, tv_huchuliang;
        Context activity;


        public Holder(Context activity) {
            this.activity = activity;

            view = LayoutInflater.from(context).inflate(R.layout.item_hujiaojiankong, null, false);
            // getView reads this tag to get the Holder back on recycle.
            view.setTag(this);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_jinengzu = (TextView) view.findViewById(R.id.tv_jinengzu);
            tv_jiedailiang = (TextView) view.findViewById(R.id.tv_jiedailiang);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_huchuliang = (TextView) view.findViewById(R.id.tv_huchuliang);
        }

        /**
         * Any exception is swallowed, for example a null status or state. The status label was
         * cleared before, so it shows nothing rather than the previous binding's status.
         */
        public void bindData(int i) {
            try {
                final ZuoXiStatusBean bean = list.get(i);
                // Example: agent A with worknum 1001 shows as A（1001）, with full-width parentheses
                // around the number.
                tv_name.setText(bean.agent + "（" + bean.worknum + "）");
                tv_jinengzu.setText(bean.queue);

                // The counts are joined to fixed prefixes by string concatenation, so a null count
                // prints as null.
                tv_jiedailiang.setText("接待量"+bean.alreadyAnswered);
                tv_huchuliang.setText("呼出量"+bean.outboundCall);
                // Order matters. status "3" wins first, then the state values 3, 2 and 1, then the
                // other status codes. So status "4" with state "2" shows 通话. A combination
                // matching no branch shows an empty label.
                tv_status.setText("");
                tv_status.setBackgroundColor(Color.TRANSPARENT);
                // status is tested before state, so a null status throws here, before state is
                // read. Example: status "3" with state "1" shows 在线, not 振铃.
                if(bean.status.equals("3")){
                    tv_status.setBackgroundColor(Color.parseColor("#4DC972"));
                    tv_status.setText("在线");
                }else if (bean.state.equals("3")) {
                    tv_status.setBackgroundColor(Color.parseColor("#4DC972"));
                    tv_status.setText("等待");
                } else if (bean.state.equals("2")) {
                    tv_status.setBackgroundColor(Color.parseColor("#4AA7FC"));
                    tv_status.setText("通话");
                } else if (bean.state.equals("1")) {
                    tv_status.setBackgroundColor(Color.parseColor("#CE8FA4"));
                    tv_status.setText("振铃");
                } else if (bean.status.equals("4")) {
                    tv_status.setBackgroundColor(Color.parseColor("#D82008"));
                    tv_status.setText("示忙");
                } else if (bean.status.equals("2")) {
                    tv_status.setBackgroundColor(Color.parseColor("#A7A7A7"));
                    tv_status.setText("离线");
                } else if (bean.status.equals("8")) {
                    tv_status.setBackgroundColor(Color.parseColor("#A7A7A7"));
                    tv_status.setText("小结");
                } else if (bean.status.equals("9")) {
                    // These later branches set the text before the colour. The result is the same
                    // as in the branches above.
                    tv_status.setText("小休");
                    tv_status.setBackgroundColor(Color.parseColor("#FFD800"));
                } else if (bean.status.equals("10")) {
                    tv_status.setText("用餐");
                    tv_status.setBackgroundColor(Color.parseColor("#9B4C06"));
                } else if (bean.status.equals("13")) {
                    tv_status.setText("午休");
                    tv_status.setBackgroundColor(Color.parseColor("#7C0572"));
                } else if (bean.status.equals("11")) {
                    tv_status.setText("会议");
                    tv_status.setBackgroundColor(Color.parseColor("#04329B"));
                } else if (bean.status.equals("12")) {
                    tv_status.setText("培训");
                    tv_status.setBackgroundColor(Color.parseColor("#2682FF"));
                } else if (bean.status.equals("14")) {
                    tv_status.setText("预测");
                    tv_status.setBackgroundColor(Color.parseColor("#E8963F"));
                }
            } catch (Exception e) {

            }
        }

    }

}
