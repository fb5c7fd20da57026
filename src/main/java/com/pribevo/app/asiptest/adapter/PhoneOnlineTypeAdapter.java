/*
 * Lists the phone status choices an agent can switch between, showing each choice's name and an
 * icon chosen from its status code. Each Holder inflates its row once in its constructor and tags
 * the view with itself, so getView reuses recycled rows and only rebinds them. When a click
 * listener is supplied, every row carries its PhoneTypeBean in a view tag, so one shared listener
 * can tell which status was tapped.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.PhoneTypeBean;

import java.util.List;

import org.linphone.R;

public class PhoneOnlineTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<PhoneTypeBean> list;
    /**
     * When clickListener is null, rows get no tag and no listener, so they are not clickable.
     */
    private View.OnClickListener clickListener;

    public PhoneOnlineTypeAdapter(Context context, List<PhoneTypeBean> list, View.OnClickListener clickListener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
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
        Context activity;
        TextView tv_phone_online_type, tv_zhanwei;
        ImageView im_phone_online_type;
        RelativeLayout rl_phone_online_type;

        public Holder(Context activity) {
            this.activity = activity;
            // The row is inflated only here; later binds through a recycled view reuse these same
            // child views.
            view = LayoutInflater.from(context).inflate(R.layout.item_phone_online_type, null, false);
            view.setTag(this);
            rl_phone_online_type = (RelativeLayout) view.findViewById(R.id.rl_phone_online_type);
            im_phone_online_type = (ImageView) view.findViewById(R.id.im_phone_online_type);
            tv_phone_online_type = (TextView) view.findViewById(R.id.tv_phone_online_type);
            tv_zhanwei = (TextView) view.findViewById(R.id.tv_zhanwei);
        }

        public void bindData(int position) {
            try {
                PhoneTypeBean bean = list.get(position);
                tv_phone_online_type.setText(bean.getName());
                // Only a name exactly five characters long hides tv_zhanwei. A four- or
                // six-character name leaves it visible.
                if(bean.getName().length()==5){
                    tv_zhanwei.setVisibility(View.GONE);
                }else{
                    tv_zhanwei.setVisibility(View.VISIBLE);
                }
                // Most statuses match either a word code or a numeric string code; for example
                // "rest" and "9" both give phonerest. "ready", "notready" and "logout" match only
                // their words.
                if (bean.getCode().equals("ready")) {//示闲
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phoneonline));
                } else if (bean.getCode().equals("notready")) {//示忙
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonebusy));
                } else if (bean.getCode().equals("logout")) {//签退
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonedisabled));
                } else if (bean.getCode().equals("summary") || bean.getCode().equals("8")) {//话后小结
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonesummary));
                } else if (bean.getCode().equals("rest") || bean.getCode().equals("9")) {//小休
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonerest));
                } else if (bean.getCode().equals("noonbreak") || bean.getCode().equals("13")) {//午休
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonenoonbreak));
                } else if (bean.getCode().equals("dining") || bean.getCode().equals("10")) {//用餐
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonedining));
                } else if (bean.getCode().equals("meeting") || bean.getCode().equals("11")) {//会议
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonemeeting));
                } else if (bean.getCode().equals("training") || bean.getCode().equals("12")) {//培训
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phonetraining));
                } else if (bean.getCode().equals("yuce") || bean.getCode().equals("14")) {//预测
                    im_phone_online_type.setBackground(context.getResources().getDrawable(R.mipmap.phoneyuce));
                } else {
                    // Unknown codes clear the icon, so a recycled row never keeps the previous
                    // status's icon.
                    im_phone_online_type.setBackground(null);
                }
                if(clickListener!=null){
                    // The bean is stored under the rl_phone_online_type id key, so the listener
                    // has to read it back with getTag using that same id.
                    rl_phone_online_type.setTag(R.id.rl_phone_online_type,bean);
                    rl_phone_online_type.setOnClickListener(clickListener);
                }
            } catch (Exception e) {

            }
        }
    }
}
