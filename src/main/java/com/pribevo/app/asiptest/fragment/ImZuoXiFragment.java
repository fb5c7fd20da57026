/*
 * Drives the tab that lists chat sessions. onCreateView wires the views and adapters to two
 * backing lists, then loadList fetches current sessions, merges each with its stored row, sorts,
 * and chains updateHuiHuaNum, which refreshes the count label and fetches the history list. Public
 * methods let other code push updates through onNewMsg, leaveUser, updateUnReadNum,
 * changeOnlineType and updatePaiDuiRed. dataList and historyList are shared with their adapters by
 * reference, so they are changed in place and then followed by notifyDataSetChanged rather than
 * replaced.
 */
package com.pribevo.app.asiptest.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.DuiLieZhongActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.adapter.ConversationAdapter;
import com.pribevo.app.asiptest.adapter.HistoryConversationAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.ComparatorMessage;
import com.pribevo.app.asiptest.bean.MessageBean;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SendUtil;
import com.pribevo.app.asiptest.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.linphone.R;
import org.litepal.LitePal;

/**
 * IM坐席：当前会话与历史会话两个列表、坐席状态与排队人数。当前会话取自服务端，并与本地保存的会话
 * （SocketTools收到消息时更新）合并，最新消息和未读数因此随消息更新
 */
public class ImZuoXiFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_online_status, tv_paidui_num, tv_huihua, tv_history;
    ListView lv_conversation, lv_history;
    /**
     * Backing list of ConversationAdapter, cleared and refilled in place because the adapter holds
     * this same reference.
     */
    List<AgentuserResp> dataList = new ArrayList<>();
    List<AgentuserResp> historyList = new ArrayList<>();
    ConversationAdapter adapter;
    HistoryConversationAdapter historyAdapter;
    /**
     * Screen width in pixels, read once in onCreateView and handed to both adapters.
     */
    int width;

    /**
     * Stores content under "ARGS" in the arguments bundle, which Android restores when it
     * recreates the fragment; a constructor parameter would not survive that.
     */
    public static ImZuoXiFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        ImZuoXiFragment fragment = new ImZuoXiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imzuoxi, container, false);
        tv_online_status = (TextView) view.findViewById(R.id.tv_online_status);
        tv_paidui_num = (TextView) view.findViewById(R.id.tv_paidui_num);
        tv_huihua = (TextView) view.findViewById(R.id.tv_huihua);
        tv_history = (TextView) view.findViewById(R.id.tv_history);
        lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
        lv_history = (ListView) view.findViewById(R.id.lv_history);
        view.findViewById(R.id.rl_online).setOnClickListener(this);
        view.findViewById(R.id.rl_paidui).setOnClickListener(this);
        tv_huihua.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        width = getResources().getDisplayMetrics().widthPixels;
        adapter = new ConversationAdapter(getActivity(), dataList, null, width);
        lv_conversation.setAdapter(adapter);
        historyAdapter = new HistoryConversationAdapter(getActivity(), historyList, null, width);
        lv_history.setAdapter(historyAdapter);
        // Runs only after both adapters exist, because the callback calls sortList and
        // updateHuiHuaNum, which notify those adapters.
        loadList();
        return view;
    }

    /**
     * 从服务端取当前会话（历史会话随updateHuiHuaNum取）；当前会话存入本地，已存的取本地的最新消息
     */
    public void loadList() {
        // The false flag selects current sessions; updateHuiHuaNum passes true to get history.
        NetWorkTools.imAgentuserList(false, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                // getActivity() is null once the fragment is detached, so late responses are
                // dropped instead of touching dead views.
                if (success && getActivity() != null) {
                    // Cleared only on success, so a failed request leaves the previous rows on
                    // screen.
                    dataList.clear();
                    for (AgentuserResp bean : (List<AgentuserResp>) o) {
                        List<AgentuserResp> saved = LitePal.where("newId = ?", bean.getNewId()).find(AgentuserResp.class);
                        // A session seen for the first time is stored as it came, so later
                        // messages have a local row to update.
                        if (saved.isEmpty()) {
                            bean.save();
                        } else {
                            AgentuserResp local = saved.get(0);
                            // Local data wins only when it is newer: a local updatetime of "1500"
                            // against a server value of "1200" copies the local lastmsg and time
                            // over, equal values keep the server's, a null server time takes the
                            // local one, and a null local time keeps the server's.
                            if (local.getUpdatetime() != null && (bean.getUpdatetime() == null
                                    || Long.parseLong(local.getUpdatetime()) > Long.parseLong(bean.getUpdatetime()))) {
                                bean.setLastmsg(local.getLastmsg());
                                bean.setUpdatetime(local.getUpdatetime());
                                bean.setLastmessage(local.getUpdatetime());
                            }
                        }
                        // Every server session is listed whether or not it was merged; the local
                        // database only contributes fresher message info.
                        dataList.add(bean);
                    }
                    // sortList notifies the adapter with the ordered rows; updateHuiHuaNum then
                    // refreshes the count and the history list.
                    sortList();
                    updateHuiHuaNum();
                }
            }
        });
    }

    /**
     * 新访客接入时重新取列表；新消息时把该会话的最新消息、时间取自本地并重新排序
     */
    public void onNewMsg(MessageBean bean) {
        String newId = bean.getAgentuser();
        // The "[访客接入]" message or a message without a session id cannot be matched to a row, so
        // the whole list is reloaded.
        if ("[访客接入]".equals(bean.getMessage()) || newId == null) {
            loadList();
            return;
        }
        for (AgentuserResp item : dataList) {
            if (newId.equals(item.getNewId())) {
                // The stored row is read back because it is where the newest message text and time
                // are kept; the MessageBean itself only supplies lastmessage.
                List<AgentuserResp> saved = LitePal.where("newId = ?", newId).find(AgentuserResp.class);
                if (!saved.isEmpty()) {
                    item.setLastmsg(saved.get(0).getLastmsg());
                    item.setUpdatetime(saved.get(0).getUpdatetime());
                }
                if (bean.getUpdatetime() != null) {
                    item.setLastmessage(bean.getUpdatetime());
                }
                sortList();
                return;
            }
        }
        // No row matched, so the session is new to this list and a full reload picks it up.
        loadList();
    }

    /**
     * 按ImSortType排序：0按接入时间，1按最新消息，都是新的在前
     */
    public void sortList() {
        // The preference is read on every sort, so a changed setting takes effect at the next
        // update without recreating the fragment.
        if (SpUtils.getInt(MyApplication.instance, "ImSortType") == 1) {
            Collections.sort(dataList, new ComparatorMessage());
        } else {
            Collections.sort(dataList, new Comparator<AgentuserResp>() {
                @Override
                public int compare(AgentuserResp o1, AgentuserResp o2) {
                    // The arguments are swapped to get descending order: a logindate of "2000"
                    // sorts before "1000", and a null or non-numeric value becomes 0 through
                    // time() and sorts last.
                    return Long.compare(time(o2.getLogindate()), time(o1.getLogindate()));
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Lenient parse: null or non-numeric text returns 0 instead of throwing, so one bad value
     * cannot abort Collections.sort.
     */
    static long time(String ms) {
        try {
            return Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 新消息的未读数：刷新各行，并更新IM坐席标签上的总数
     */
    public void updateUnReadNum() {
        adapter.notifyDataSetChanged();
        // Only the action name is sent, with no count attached.
        SendUtil.sendAction("ACTION_UPDATE_UNREADNUM_ALL");
    }

    /**
     * 访客离开：会话转入历史
     */
    public void leaveUser(String id) {
        // Reloads instead of removing by id, so the list matches the server and the chained
        // updateHuiHuaNum also refreshes the history.
        loadList();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach the adapter at its next
     * notify.
     */
    public List<AgentuserResp> getDataList() {
        return dataList;
    }

    /**
     * 当前会话数；结束的会话转入历史会话
     */
    public void updateHuiHuaNum() {
        // The count comes from dataList, so this must run after loadList has refilled it.
        tv_huihua.setText("当前会话(" + dataList.size() + ")");
        adapter.notifyDataSetChanged();
        NetWorkTools.imAgentuserList(true, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                if (success && getActivity() != null) {
                    historyList.clear();
                    // Replaced wholesale each time, with no merge against stored rows as there is
                    // for current sessions.
                    historyList.addAll((List<AgentuserResp>) o);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows type verbatim as the status label; it touches a view, so it must be called on the main
     * thread.
     */
    public void changeOnlineType(String type) {
        tv_online_status.setText(type);
    }

    /**
     * 排队人数，由socket线程调用
     */
    public void updatePaiDuiRed(final int num) {
        // A Handler on the main looper moves the view update onto the main thread, since Android
        // views may be touched only there; num is final so the anonymous Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tv_paidui_num.setText(String.valueOf(num));
                // The badge is hidden for 0 and for any negative count.
                tv_paidui_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        if (id == R.id.rl_online) {
            ((HomeActivity) getActivity()).showOnlineView();
        } else if (id == R.id.rl_paidui) {
            startActivity(new Intent(getActivity(), DuiLieZhongActivity.class));
        } else if (id == R.id.tv_huihua || id == R.id.tv_history) {
            // One branch serves both tabs: the chosen list is shown and the other hidden, and the
            // chosen label is darkened to #333333 while the other is greyed to #999999.
            boolean history = id == R.id.tv_history;
            lv_conversation.setVisibility(history ? View.GONE : View.VISIBLE);
            lv_history.setVisibility(history ? View.VISIBLE : View.GONE);
            tv_huihua.setTextColor(Color.parseColor(history ? "#999999" : "#333333"));
            tv_history.setTextColor(Color.parseColor(history ? "#333333" : "#999999"));
        }
    }
}
