/*
 * Adapter for TopicBean phrases with no holder, so each getView looks its views up by id again.
 * The phrase's content string is tagged on the row under R.id.rl_all, which lets one shared click
 * listener serve every row by reading the tag.
 */
package com.pribevo.app.asiptest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.bean.TopicBean;

import java.util.List;

import org.linphone.R;

/**
 * 常用语列表；点击行把常用语文字放在tag R.id.rl_all下交给clickListener
 */
public class ChangYongYuAdapter extends BaseAdapter {
    private Context context;
    private List<TopicBean> list;
    private View.OnClickListener clickListener;

    public ChangYongYuAdapter(Context context, List<TopicBean> list, View.OnClickListener clickListener) {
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
        // A recycled view is reused as it is. The text, tag and listener are all reset below, so
        // no stale phrase remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_changyongyu, null, false);
        }
        TopicBean bean = list.get(i);
        ((TextView) view.findViewById(R.id.tv_content)).setText(bean.getContent());
        RelativeLayout rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
        rl_all.setTag(R.id.rl_all, bean.getContent());
        rl_all.setOnClickListener(clickListener);
        return view;
    }
}
