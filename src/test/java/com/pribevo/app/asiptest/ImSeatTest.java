/*
 * Tests the IM seat fragment on the home screen as visitors arrive, write, wait in a queue and
 * leave through TestEnv.stub calls. Results are checked in the conversation list, chat screens,
 * badges and notifications, and against the records kept by TestEnv.server. setUp builds home and
 * waits until the server has a socket client for u1001 and records it as notready, so every test
 * starts from that state. Small helpers find a row in the fragment's data list by username and
 * open a chat screen for a row. Tests that need a visitor routed to this agent call ready() first,
 * because arrivals at a notready seat stay queued, as waitingVisitorsAreQueuedAndListed shows.
 */
package com.pribevo.app.asiptest;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.DuiLieZhongActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;
import com.pribevo.app.asiptest.adapter.ConversationAdapter;
import com.pribevo.app.asiptest.adapter.HistoryConversationAdapter;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;
import com.pribevo.app.asiptest.fragment.ImZuoXiFragment;
import com.pribevo.app.asiptest.utils.SocketTools;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImSeatTest extends StubServerTest {

    /**
     * setUp rebuilds both fields for each test, and
     * visitorsWaitingBeforeTheSeatConnectsShowOnTheBadge replaces home with a second instance.
     */
    HomeActivity home;
    ImZuoXiFragment im;

    @Before
    public void setUp() throws Exception {
        home = TestEnv.home().get();
        im = home.getImZuoXiFragment();
        // A non-empty clients list for imAgent and u1001 means the app's socket connection has
        // reached the server.
        TestEnv.waitFor(() -> !TestEnv.server.clients(TestEnv.server.imAgent, "u1001").isEmpty()
                && "notready".equals(TestEnv.server.find("agents", "id", "u1001").getString("imStatus")));
    }

    /**
     * Opens the status overlay from the fragment, picks the first option, and returns only after
     * the server records ready.
     */
    private void ready() throws Exception {
        im.getView().findViewById(R.id.rl_online).performClick();
        home.findViewById(R.id.tv_online_type1).performClick();
        TestEnv.waitFor(() -> "ready".equals(TestEnv.server.find("agents", "id", "u1001").getString("imStatus")));
    }

    /**
     * Searches the fragment's current list in order, so duplicate usernames give the first match.
     * Returns null when no row matches, which the tests use to wait for a row to appear or
     * disappear.
     */
    private AgentuserResp row(String username) {
        for (AgentuserResp a : im.getDataList()) {
            if (username.equals(a.getUsername())) {
                return a;
            }
        }
        return null;
    }

    private OnlineHelpChatActivity chat(AgentuserResp bean) {
        Intent intent = new Intent(home, OnlineHelpChatActivity.class).putExtra("AgentuserResp", bean);
        return Robolectric.buildActivity(OnlineHelpChatActivity.class, intent).setup().get();
    }

    /**
     * Returns -1 while the list has no adapter, so waiting for 0 passes only after the history
     * load has set an adapter.
     */
    private static int messages(OnlineHelpChatActivity chat) {
        ListView lv = chat.findViewById(R.id.lv_msg);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void aVisitorArrivesAndWritesAndTheAgentAnswers() throws Exception {
        ready();
        // TestEnv.stub returns the record the server created. Its id addresses later visitor
        // lines, and its userid is checked against the stored reply.
        JSONObject visitor = TestEnv.stub("im/arrive", "username", "访客C");
        TestEnv.waitFor(() -> row("访客C") != null);
        AgentuserResp bean = row("访客C");
        assertEquals(visitor.getString("snsuser"), bean.getSnsuser());

        TestEnv.stub("im/say", "id", visitor.getString("id"), "message", "在吗？");
        // The unread key combines the visitor's userid with u1001, as UnReadNum_<userid>_u1001,
        // and must reach 1 after one message.
        TestEnv.waitFor(() -> SpUtils.getInt(home, "UnReadNum_" + bean.getUserid() + "_u1001") == 1
                && "在吗？".equals(row("访客C").getLastmsg()));
        // Layout creates the list's child views. getChildAt is given the data-list index, which
        // matches only while row 0 is the first child shown.
        TestEnv.layout(home);
        ListView lv = im.getView().findViewById(R.id.lv_conversation);
        View badge = lv.getChildAt(im.getDataList().indexOf(row("访客C"))).findViewById(R.id.tv_unread_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());
        TextView total = home.findViewById(R.id.tv_unread_num_huihua);
        TestEnv.waitFor(() -> "1".equals(total.getText().toString()) && total.getVisibility() == View.VISIBLE);

        // Opening the chat loads the one earlier line, so the count starts at 1. A further visitor
        // line is pushed into the open chat, making 2.
        OnlineHelpChatActivity chat = chat(row("访客C"));
        TestEnv.waitFor(() -> messages(chat) == 1);
        TestEnv.stub("im/say", "id", visitor.getString("id"), "message", "我要退货");
        TestEnv.waitFor(() -> messages(chat) == 2);

        ((EditText) chat.findViewById(R.id.online_chat_input)).setText("您好，请提供订单号");
        // The sent line is added to the list at once, before the server stores it, so the count is
        // 3 without waiting.
        chat.findViewById(R.id.online_chat_send_btn).performClick();
        assertEquals(3, messages(chat));
        // The third line the server stores for this conversation is the reply, sent from u1001 to
        // the visitor's userid.
        TestEnv.waitFor(() -> TestEnv.server.findAll("chatmessages", "agentuser", visitor.getString("id")).size() == 3);
        JSONObject line = TestEnv.server.findAll("chatmessages", "agentuser", visitor.getString("id")).get(2);
        assertEquals("u1001", line.getString("userid"));
        assertEquals(visitor.getString("userid"), line.getString("touser"));
        assertEquals("您好，请提供订单号", line.getString("message"));
        // The chat stays at its last line after the list is laid out again.
        TestEnv.layout(chat);
        // A scroll offset of 0 with last visible position 2 means the third and last line is on
        // screen.
        ListView msgs = chat.findViewById(R.id.lv_msg);
        assertEquals(0, msgs.getScrollY());
        assertEquals(2, msgs.getLastVisiblePosition());
    }

    @Test
    public void historyPagesAndEndingAConversation() throws Exception {
        // Seeds 24 lines for au1 with rising updatetime values, 1000 to 1023. The first page shows
        // 20, and after a refresh the list holds 25, one more than the 24 seeded here.
        for (int i = 0; i < 24; i++) {
            TestEnv.server.list("chatmessages").add(new JSONObject().fluentPut("id", "h" + i).fluentPut("agentuser", "au1")
                    .fluentPut("userid", "v1").fluentPut("touser", "u1001").fluentPut("username", "访客A")
                    .fluentPut("message", "历史" + i).fluentPut("updatetime", String.valueOf(1000 + i)));
        }
        TestEnv.waitFor(() -> row("访客A") != null);
        OnlineHelpChatActivity chat = chat(row("访客A"));
        TestEnv.waitFor(() -> messages(chat) == 20);
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads it
        // by reflection and calls onRefresh directly, as a pull-down would, to load an older page.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.srl))).onRefresh();
        TestEnv.waitFor(() -> messages(chat) == 25);
        ListView lv = chat.findViewById(R.id.lv_msg);
        // After the older page is put in front, the oldest seeded line, 历史0, must be item 0.
        assertEquals("历史0", ((com.pribevo.app.asiptest.bean.MessageBean) lv.getAdapter().getItem(0)).getMessage());

        TestEnv.layout(home);
        ListView conversations = im.getView().findViewById(R.id.lv_conversation);
        // The history count is read before ending, so the wait below expects exactly one more.
        int history = ((ListView) im.getView().findViewById(R.id.lv_history)).getAdapter().getCount();
        // rl_end on the row ends the conversation. The server marks au1 as end, the row leaves the
        // list, the header count follows the list size and history gains one entry.
        conversations.getChildAt(im.getDataList().indexOf(row("访客A"))).findViewById(R.id.rl_end).performClick();
        TestEnv.waitFor(() -> row("访客A") == null);
        assertEquals("end", TestEnv.server.find("agentusers", "id", "au1").getString("status"));
        assertEquals("当前会话(" + im.getDataList().size() + ")", ((TextView) im.getView().findViewById(R.id.tv_huihua)).getText().toString());
        TestEnv.waitFor(() -> ((ListView) im.getView().findViewById(R.id.lv_history)).getAdapter().getCount() == history + 1);
    }

    @Test
    public void olderHistoryStillLoadsAfterTheAgentWrites() throws Exception {
        // Same 24-line seed for au2, but the chat is opened from the server's au2 record parsed
        // into the bean, with newId set to the id the seeded lines use.
        for (int i = 0; i < 24; i++) {
            TestEnv.server.list("chatmessages").add(new JSONObject().fluentPut("id", "w" + i).fluentPut("agentuser", "au2")
                    .fluentPut("userid", "v2").fluentPut("touser", "u1001").fluentPut("username", "访客B")
                    .fluentPut("message", "早先" + i).fluentPut("updatetime", String.valueOf(1000 + i)));
        }
        AgentuserResp bean = JSON.parseObject(TestEnv.server.find("agentusers", "id", "au2").toJSONString(), AgentuserResp.class);
        bean.setNewId("au2");
        OnlineHelpChatActivity chat = chat(bean);
        TestEnv.waitFor(() -> messages(chat) == 20);
        // The stored count is read before sending, so the wait confirms that exactly the reply was
        // stored.
        int stored = TestEnv.server.findAll("chatmessages", "agentuser", "au2").size();
        ((EditText) chat.findViewById(R.id.online_chat_input)).setText("稍等");
        chat.findViewById(R.id.online_chat_send_btn).performClick();
        TestEnv.waitFor(() -> TestEnv.server.findAll("chatmessages", "agentuser", "au2").size() == stored + 1);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.srl))).onRefresh();
        ListView lv = chat.findViewById(R.id.lv_msg);
        // Loading an older page after a send must still reach the oldest line at the top and keep
        // the sent line last.
        TestEnv.waitFor(() -> messages(chat) > 21);
        assertEquals("早先0", ((com.pribevo.app.asiptest.bean.MessageBean) lv.getAdapter().getItem(0)).getMessage());
        assertEquals("稍等", ((com.pribevo.app.asiptest.bean.MessageBean) lv.getAdapter().getItem(messages(chat) - 1)).getMessage());
    }

    @Test
    public void aChatWhoseHistoryFailsStillShowsNewLines() throws Exception {
        ready();
        JSONObject visitor = TestEnv.stub("im/arrive", "username", "访客K");
        TestEnv.waitFor(() -> row("访客K") != null);
        // The token is replaced by one the server does not know only while the chat is built, so
        // the history request fails. It is restored right after, so the later socket line is still
        // delivered.
        String token = MyApplication.access_token;
        MyApplication.access_token = "expired";
        OnlineHelpChatActivity chat = chat(row("访客K"));
        MyApplication.access_token = token;
        // A failed history load still sets an adapter with no lines and shows the load-failed
        // toast. A new visitor line then appears as the first message.
        TestEnv.waitFor(() -> messages(chat) == 0);
        assertEquals("消息记录加载失败", ShadowToast.getTextOfLatestToast());
        TestEnv.stub("im/say", "id", visitor.getString("id"), "message", "有人吗");
        TestEnv.waitFor(() -> messages(chat) == 1);
    }

    @Test
    public void aSwipedRowStaysOpenAfterTheListReusedIt() throws Exception {
        // Builds rows with ids null, s1 and s2 and passes them to each adapter. The null id is
        // given to ConversationAdapter and is set to s0 before HistoryConversationAdapter. The
        // test takes a positive result from TestEnv.swipeReusedRow as the swiped row staying open
        // after its view was reused.
        java.util.List<AgentuserResp> rows = new java.util.ArrayList<>();
        for (String id : new String[]{null, "s1", "s2"}) {
            AgentuserResp a = new AgentuserResp();
            a.setNewId(id);
            a.setUsername("访客" + id);
            rows.add(a);
        }
        ListView parent = new ListView(home);
        assertTrue(TestEnv.swipeReusedRow(new ConversationAdapter(home, rows, null, 480), parent, R.id.scrollview) > 0);
        rows.get(0).setNewId("s0");
        assertTrue(TestEnv.swipeReusedRow(new HistoryConversationAdapter(home, rows, null, 480), parent, R.id.scrollview) > 0);
    }

    @Test
    public void theVisitorLeavingBlocksSending() throws Exception {
        ready();
        JSONObject visitor = TestEnv.stub("im/arrive", "username", "访客D");
        TestEnv.waitFor(() -> row("访客D") != null);
        OnlineHelpChatActivity chat = chat(row("访客D"));
        TestEnv.waitFor(() -> messages(chat) == 0);
        // The leave call must raise a showing dialog saying the visitor is offline.
        TestEnv.stub("im/leave", "id", visitor.getString("id"));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前访客已离线", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((EditText) chat.findViewById(R.id.online_chat_input)).setText("还在吗");
        chat.findViewById(R.id.online_chat_send_btn).performClick();
        // Sending afterwards is refused with a toast and adds nothing to the list. The row is
        // later removed from the conversation list.
        assertEquals("当前访客已离线无法发送消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages(chat));
        TestEnv.waitFor(() -> row("访客D") == null);
    }

    @Test
    public void visitorsWaitingBeforeTheSeatConnectsShowOnTheBadge() throws Exception {
        // Releasing the socket before the arrivals means both visitors wait while no seat is
        // connected. A new home must then show the server's full queue count on its badge,
        // including any queued rows already there.
        SocketTools.release();
        TestEnv.stub("im/arrive", "username", "访客Q1");
        TestEnv.stub("im/arrive", "username", "访客Q2");
        int queued = TestEnv.server.findAll("agentusers", "status", "queue").size();
        home = TestEnv.home().get();
        TextView badge = home.getImZuoXiFragment().getView().findViewById(R.id.tv_paidui_num);
        TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(queued), badge.getText().toString());
    }

    @Test
    public void waitingVisitorsAreQueuedAndListed() throws Exception {
        // Without ready() the seat is notready, so the arrival is queued and the badge shows the
        // server's queue count.
        TestEnv.stub("im/arrive", "username", "访客E");
        TextView badge = im.getView().findViewById(R.id.tv_paidui_num);
        TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        int queued = TestEnv.server.findAll("agentusers", "status", "queue").size();
        assertEquals(String.valueOf(queued), badge.getText().toString());
        im.getView().findViewById(R.id.rl_paidui).performClick();
        // The queue screen is built from the started intent, and its list must hold as many rows
        // as the server has queued.
        Intent intent = shadowOf(home).getNextStartedActivity();
        DuiLieZhongActivity queue = Robolectric.buildActivity(DuiLieZhongActivity.class, intent).setup().get();
        ListView lv = queue.findViewById(R.id.listview);
        TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == queued);
        TestEnv.layout(queue);
        // The last child is expected to be 访客E, the newest arrival, and tapping it starts a screen
        // carrying that visitor's bean.
        lv.getChildAt(queued - 1).findViewById(R.id.rl_all).performClick();
        Intent open = shadowOf(queue).getNextStartedActivity();
        assertEquals("访客E", ((AgentuserResp) open.getSerializableExtra("AgentuserResp")).getUsername());

        // Going online hands the waiting visitors to the agent.
        ready();
        // After the seat goes online, the queued visitor gets agentno u1001 and appears in the
        // list, and the queue badge hides.
        TestEnv.waitFor(() -> row("访客E") != null && badge.getVisibility() == View.GONE);
        assertEquals("u1001", TestEnv.server.find("agentusers", "username", "访客E").getString("agentno"));
    }

    @Test
    public void sortFollowsTheSettingAndABackgroundLineIsNoticed() throws Exception {
        ready();
        JSONObject first = TestEnv.stub("im/arrive", "username", "访客F");
        // The short sleep makes the two arrival times differ, so the default newest-first order is
        // decided.
        Thread.sleep(20);
        TestEnv.stub("im/arrive", "username", "访客G");
        TestEnv.waitFor(() -> row("访客F") != null && row("访客G") != null);
        // By arrival (the default): the newest visitor first.
        assertEquals("访客G", im.getDataList().get(0).getUsername());

        // The shadow ActivityManager reports the app's process at background importance, so the
        // next visitor line arrives while the app is not in front.
        ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = home.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        TestEnv.stub("im/say", "id", first.getString("id"), "message", "订单没收到");
        TestEnv.waitFor(() -> "订单没收到".equals(row("访客F").getLastmsg()));
        // Setting ImSortType to 1 and sending ACTION_SORTLIST must re-sort the list so that 访客F,
        // the visitor with the latest message, comes first.
        SpUtils.setInt(home, "ImSortType", 1);
        home.sendBroadcast(new Intent("ACTION_SORTLIST"));
        TestEnv.waitFor(() -> "访客F".equals(im.getDataList().get(0).getUsername()));

        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must appear, titled with the visitor's username. Its content
        // intent opens the chat screen with a bean whose newId is that visitor's id.
        TestEnv.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        List<Notification> notes = shadowOf(nm).getAllNotifications();
        assertEquals("访客F", shadowOf(notes.get(0)).getContentTitle().toString());
        Intent tap = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        assertEquals(OnlineHelpChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(first.getString("id"), ((AgentuserResp) tap.getSerializableExtra("AgentuserResp")).getNewId());
        assertTrue(MyApplication.NoticeSetNotice);
    }
}
