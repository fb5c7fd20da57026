/*
 * Robolectric tests against the stub server set up by StubServerTest. They cover the WoDeFragment
 * and JianKongFragment tabs of HomeActivity, the call statistics in HuJiaoTongJiActivity, system
 * messages, version notes and WorkOrderActivity. Most tests seed or read records through
 * TestEnv.server and log in with TestEnv.login so the screens' requests are answered. They then
 * click views and poll with TestEnv.waitFor until asynchronous replies reach the UI. Adapter tests
 * build a bare host Activity and call getView directly to check a single row. Private fields are
 * read by reflection where a screen shows its state no other way.
 */
package com.pribevo.app.asiptest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.DateChooseActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.HuJiaoTongJiActivity;
import com.pribevo.app.asiptest.activity.MessageActivity;
import com.pribevo.app.asiptest.activity.MessageDetailActivity;
import com.pribevo.app.asiptest.activity.ShengWenRenZhengActivity;
import com.pribevo.app.asiptest.activity.VersionInfoActivity;
import com.pribevo.app.asiptest.activity.WorkOrderActivity;
import com.pribevo.app.asiptest.adapter.HuJiaoJianKongAdapter;
import com.pribevo.app.asiptest.adapter.MessageAdapter;
import com.pribevo.app.asiptest.adapter.VersionListAdapter;
import com.pribevo.app.asiptest.bean.MsgBean;
import com.pribevo.app.asiptest.bean.PicBean;
import com.pribevo.app.asiptest.bean.ZuoXiStatusBean;
import com.pribevo.app.asiptest.bean.resp.GetVersionResp;
import com.pribevo.app.asiptest.fragment.JianKongFragment;
import com.pribevo.app.asiptest.fragment.WoDeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine and monitoring tabs, call statistics, system messages, version notes and the work order. */
@RunWith(RobolectricTestRunner.class)
public class MineAndStatsTest extends StubServerTest {

    /**
     * Reads the text of the TextView with this id under root; a missing id throws
     * NullPointerException and a view of another type throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids anywhere in the activity's window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Clicks the tab option, then flushes pending fragment transactions so the fragment and its
     * view exist before the lookup. The lookup uses a tag equal to the fragment's class name.
     */
    private static View tab(HomeActivity home, int option, Class<?> fragment) {
        home.findViewById(option).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /**
     * Parses a local time such as "2025-03-01 09:10" into epoch milliseconds in the default time
     * zone, the same form in which starttime is stored on the stub records below.
     */
    private static long at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    @Test
    public void theMineTabShowsTheAgentAndOpensItsEntries() throws Exception {
        HomeActivity home = TestEnv.home().get();
        View mine = tab(home, R.id.rl_option3, WoDeFragment.class);
        // The name, account and department shown come from the stub's agent record for the
        // logged-in account.
        assertEquals("王小明", text(mine, R.id.tv_name));
        assertEquals("账号：agent01", text(mine, R.id.tv_account));
        assertEquals("部门：客服一部", text(mine, R.id.tv_organ));
        mine.findViewById(R.id.rl_shengwen).performClick();
        // TestEnv.started must return a non-null intent for the class, so each entry only has to
        // start its screen.
        assertNotNull(TestEnv.started(home, ShengWenRenZhengActivity.class));
        mine.findViewById(R.id.rl_message).performClick();
        assertNotNull(TestEnv.started(home, MessageActivity.class));
    }

    @Test
    public void theMonitorTabCountsCallsAndListsTheAgents() throws Exception {
        // Moves every seeded call record to epoch 0, so only the record added below falls inside
        // the tab's current period and the missed count comes out as exactly 1.
        for (Object o : TestEnv.server.list("callrecords")) {
            ((JSONObject) o).put("starttime", 0L);
        }
        long now = System.currentTimeMillis();
        // calltype "1" with answerstatus "0" at the current time is the one call expected in
        // tv_misscount.
        TestEnv.server.list("callrecords").add(new JSONObject().fluentPut("id", "missed").fluentPut("agent", "u1001")
                .fluentPut("calltype", "1").fluentPut("answerstatus", "0").fluentPut("starttime", now).fluentPut("endtime", now));
        HomeActivity home = TestEnv.home().get();
        TestEnv.phoneLogin(home);
        // The stub pushes one incoming call. Waiting for InCallScreenActivity ensures the call
        // reached the app before the monitor tab is opened, so tv_queuecount can reach "1".
        TestEnv.stub("call/incoming", "agent", "u1001", "caller", "13900000002");
        TestEnv.awaitStarted(home, com.pribevo.app.asiptest.activity.InCallScreenActivity.class);
        View monitor = tab(home, R.id.rl_option_jk, JianKongFragment.class);
        // The counts arrive asynchronously, so the test waits on the queue count before reading
        // the other two.
        TestEnv.waitFor(() -> "1".equals(text(monitor, R.id.tv_queuecount)));
        assertEquals("1", text(monitor, R.id.tv_misscount));
        assertEquals("0", text(monitor, R.id.tv_callingcount));

        // ListView children exist only after a layout pass; without it getChildAt would return
        // null.
        TestEnv.layout(home);
        ListView agents = monitor.findViewById(R.id.listview);
        assertEquals(2, agents.getAdapter().getCount());
        assertEquals("王小明（1001）", text(agents.getChildAt(0), R.id.tv_name));
        // The first agent shows the ringing state because of the incoming call pushed above, and
        // the second agent shows offline.
        assertEquals("振铃", text(agents.getChildAt(0), R.id.tv_status));
        assertEquals("售后组", text(agents.getChildAt(0), R.id.tv_jinengzu));
        assertEquals("离线", text(agents.getChildAt(1), R.id.tv_status));

        monitor.findViewById(R.id.rl_tongji).performClick();
        assertNotNull(TestEnv.started(home, HuJiaoTongJiActivity.class));
    }

    @Test
    public void aMonitorRowShowsOnlyItsOwnAgentsStatus() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both agents have status values ("2" and "5") that differ from each other. The second row
        // is built from the first row's recycled view, so tv_status must be rewritten to "" rather
        // than keep "离线".
        String[][] agents = {{"2", "0"}, {"5", "0"}};
        java.util.List<ZuoXiStatusBean> list = new java.util.ArrayList<>();
        for (String[] a : agents) {
            ZuoXiStatusBean b = new ZuoXiStatusBean();
            b.agent = "坐席";
            b.status = a[0];
            b.state = a[1];
            list.add(b);
        }
        HuJiaoJianKongAdapter adapter = new HuJiaoJianKongAdapter(host, list, null);
        ListView parent = new ListView(host);
        View row = adapter.getView(0, null, parent);
        assertEquals("离线", text(row, R.id.tv_status));
        assertEquals("", text(adapter.getView(1, row, parent), R.id.tv_status));
    }

    @Test
    public void statisticsCoverTheChosenDates() throws Exception {
        // Each row holds calltype, answerstatus, billsec and start time. The picked range is 03-01
        // to 03-02, so the 03-03 call is left out. That leaves two calltype "1" calls (one
        // answered for 65 s), giving tv_huruliang 2, 00:01:05 and 1/2 = 50%. It also leaves one
        // answered calltype "2" call, giving tv_huchuliang 1, 00:00:30 and 100%.
        Object[][] calls = {{"1", "1", 65, "2025-03-01 09:10"}, {"1", "0", 0, "2025-03-01 09:40"},
                {"2", "1", 30, "2025-03-02 14:05"}, {"1", "1", 90, "2025-03-03 10:00"}};
        for (Object[] c : calls) {
            // The start time string doubles as the record id, which keeps the four ids distinct.
            TestEnv.server.list("callrecords").add(new JSONObject().fluentPut("id", c[3]).fluentPut("agent", "u1001")
                    .fluentPut("calltype", c[0]).fluentPut("answerstatus", c[1]).fluentPut("billsec", c[2])
                    .fluentPut("starttime", at((String) c[3])));
        }
        TestEnv.login("agent01", "123456");
        HuJiaoTongJiActivity stats = Robolectric.buildActivity(HuJiaoTongJiActivity.class).setup().get();
        stats.findViewById(R.id.rl_date_choose).performClick();
        Intent choose = TestEnv.started(stats, DateChooseActivity.class);
        DateChooseActivity dates = Robolectric.buildActivity(DateChooseActivity.class, choose).setup().get();
        // Each pair is the field to click and the day of the month to pick for it.
        int[][] picks = {{R.id.tv_starttime, 1}, {R.id.tv_endtime, 2}};
        for (int[] pick : picks) {
            dates.findViewById(pick[0]).performClick();
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month indexes in DatePickerDialog.updateDate are zero-based, so 2 is March and the
            // range becomes 2025-03-01 to 2025-03-02.
            d.updateDate(2025, 2, pick[1]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the dialog's date callback, so the picked date is written before the
            // next field opens a new dialog.
            ShadowLooper.idleMainLooper();
        }
        dates.findViewById(R.id.tv_confirm).performClick();
        // Results are not routed between separately built activities, so the result
        // DateChooseActivity set on confirm is delivered to the statistics screen by hand.
        shadowOf(stats).receiveResult(choose, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        assertEquals("2025-03-01 至 2025-03-02", text(stats, R.id.tv_time));

        // The totals come from a request sent after the date change, so the test waits until both
        // counts show.
        TestEnv.waitFor(() -> "2".equals(text(stats, R.id.tv_huruliang)) && "1".equals(text(stats, R.id.tv_huchuliang)));
        assertEquals("00:01:05", text(stats, R.id.tv_huruzongshichang));
        assertEquals("50%", text(stats, R.id.tv_hurujietonglv));
        assertEquals("00:00:30", text(stats, R.id.tv_huchuzongshicahng));
        assertEquals("100%", text(stats, R.id.tv_huchujietonglv));
        // inList and outList are read by reflection as 24-slot arrays of calls per hour of start
        // time.
        Field in = HuJiaoTongJiActivity.class.getDeclaredField("inList");
        Field out = HuJiaoTongJiActivity.class.getDeclaredField("outList");
        in.setAccessible(true);
        out.setAccessible(true);
        // Both in-range calltype "1" calls started in hour 9 (09:10 and 09:40), so slot 9 reaches
        // 2. The wait also covers the arrays being filled later than the text fields.
        TestEnv.waitFor(() -> in.get(stats) != null && ((int[]) in.get(stats))[9] == 2);
        int[] expectedOut = new int[24];
        // The only in-range calltype "2" call started at 14:05, so hour 14 alone holds 1.
        expectedOut[14] = 1;
        assertArrayEquals(expectedOut, (int[]) out.get(stats));
        // A sum of 2 shows that the 2025-03-03 10:00 call added nothing to any hour.
        assertEquals(2, Arrays.stream((int[]) in.get(stats)).sum());
    }

    @Test
    public void messagesAreListedReadOpenedAndDeleted() throws Exception {
        TestEnv.login("agent01", "123456");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView lv = messages.findViewById(R.id.listview);
        // The stub holds two messages for this agent, and the list is filled asynchronously.
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 2);
        TestEnv.layout(messages);
        assertEquals("系统升级通知", text(lv.getChildAt(0), R.id.tv_msg_title));
        assertEquals("未读", text(lv.getChildAt(0), R.id.tv_msg_status));

        // rl_read sends a read request. The row is relaid out on every poll so that child 0
        // reflects the rebound data once the reply arrives.
        lv.getChildAt(0).findViewById(R.id.rl_read).performClick();
        TestEnv.waitFor(() -> {
            TestEnv.layout(messages);
            return "已读".equals(text(lv.getChildAt(0), R.id.tv_msg_status));
        });
        // After the read request, the stub record for m1 holds isRead "0".
        assertEquals("0", TestEnv.server.find("messages", "id", "m1").getString("isRead"));

        lv.getChildAt(1).findViewById(R.id.rl_all).performClick();
        // Tapping the whole second row starts MessageDetailActivity, and that intent is used to
        // build the detail screen whose title and content are checked.
        Intent detail = TestEnv.started(messages, MessageDetailActivity.class);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("排班调整", text(d, R.id.tv_head));
        assertEquals("下周起早班调整为8:30开始。", text(d, R.id.tv_content));

        // rl_cancle on the first row deletes m1 on the stub, and the list drops to one entry once
        // the reply is handled.
        lv.getChildAt(0).findViewById(R.id.rl_cancle).performClick();
        TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertNull(TestEnv.server.find("messages", "id", "m1"));
    }

    @Test
    public void aMessageRowIsBoundWholeAndStaysOpenWhenReused() throws Exception {
        TestEnv.login("agent01", "123456");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        java.util.List<MsgBean> list = new java.util.ArrayList<>();
        for (String id : new String[]{"n1", "n2"}) {
            MsgBean b = new MsgBean();
            b.setId(id);
            b.setTitle("通知" + id);
            b.setIsRead("1");
            b.setSender("system");
            list.add(b);
        }
        // The activity serves as both the context and the adapter's third argument; the detail
        // click below shows it is the one that starts MessageDetailActivity.
        MessageAdapter adapter = new MessageAdapter(messages, list, messages, 480);
        ListView parent = new ListView(messages);
        // TestEnv.swipeReusedRow must report a value above zero when the row for R.id.scrollView
        // is recycled through this adapter.
        assertTrue(TestEnv.swipeReusedRow(adapter, parent, R.id.scrollView) > 0);

        // A message without a read flag or sender is shown read, and opens.
        MsgBean bare = new MsgBean();
        // This bean has no isRead or sender set, so the row must bind with both null, show "已读"
        // and still open on click.
        bare.setId("n3");
        bare.setTitle("无发送人");
        list.add(bare);
        View row = adapter.getView(2, null, parent);
        assertEquals("已读", text(row, R.id.tv_msg_status));
        row.findViewById(R.id.rl_all).performClick();
        Intent detail = TestEnv.started(messages, MessageDetailActivity.class);
        // The detail intent carries the whole MsgBean as a Serializable extra under "MsgBean".
        assertEquals("无发送人", ((MsgBean) detail.getSerializableExtra("MsgBean")).getTitle());
    }

    @Test
    public void aVersionRowShowsItsNotes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Parsed with fastjson so the bean's fields are filled the same way a server reply would
        // fill them.
        GetVersionResp version = JSON.parseObject("{\"version\":\"2.1\",\"description\":\"修复通话记录排序\",\"createDate\":\"0\"}", GetVersionResp.class);
        VersionListAdapter adapter = new VersionListAdapter(host, Collections.singletonList(version), null);
        View row = adapter.getView(0, null, new ListView(host));
        // The row title is "AICC" followed by the version and "更新".
        assertEquals("AICC2.1更新", text(row, R.id.tv_1));
        row.findViewById(R.id.rl_all).performClick();
        // Tapping the row starts VersionInfoActivity from the host, and that intent carries the
        // description shown as tv_content.
        Intent notes = TestEnv.started(host, VersionInfoActivity.class);
        VersionInfoActivity info = Robolectric.buildActivity(VersionInfoActivity.class, notes).setup().get();
        assertEquals("修复通话记录排序", text(info, R.id.tv_content));
    }

    @Test
    public void aWorkOrderIsFilledSubmittedAndReset() throws Exception {
        TestEnv.login("agent01", "123456");
        WorkOrderActivity order = Robolectric.buildActivity(WorkOrderActivity.class).setup().get();
        // Each choice field opens the shared rl_normal_window list; picking a row fills the field
        // and hides the window again.
        order.findViewById(R.id.rl_fuwuleixing).performClick();
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_normal_window).getVisibility());
        TestEnv.layout(order);
        ListView options = order.findViewById(R.id.lv_normal_window);
        // Row 1 of the service-type options is "服务类型02".
        options.getChildAt(1).findViewById(R.id.rl_window_all).performClick();
        assertEquals("服务类型02", text(order, R.id.tv_fuwuleixing));
        assertEquals(View.GONE, order.findViewById(R.id.rl_normal_window).getVisibility());
        order.findViewById(R.id.rl_youxianji).performClick();
        TestEnv.layout(order);
        // The same list view is refilled for rl_youxianji, and there row 0 is "高".
        options.getChildAt(0).findViewById(R.id.rl_window_all).performClick();
        assertEquals("高", text(order, R.id.tv_youxianji));

        EditText reason = order.findViewById(R.id.et_reason);
        char[] tooLong = new char[520];
        Arrays.fill(tooLong, '长');
        reason.setText(new String(tooLong));
        // 520 characters are entered but the field keeps 500, and the counter shows "500/500", so
        // the limit is applied as text is entered.
        assertEquals(500, reason.getText().length());
        assertEquals("500/500", text(order, R.id.tv_reason_num));
        ((EditText) order.findViewById(R.id.et_lianxiren_name)).setText("赵先生");

        // The file holds only the PNG signature bytes; the gallery result below points at it.
        File png = new File(Environment.getExternalStorageDirectory(), "order.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        GridView grid = order.findViewById(R.id.myGridView);
        TestEnv.layout(order);
        // The first grid cell opens the picture sheet held in the private field mView, and its
        // photo item starts the gallery pick.
        grid.getChildAt(0).findViewById(R.id.rl_pic_all).performClick();
        Field sheet = WorkOrderActivity.class.getDeclaredField("mView");
        sheet.setAccessible(true);
        ((View) sheet.get(order)).findViewById(R.id.photo).performClick();
        Intent gallery = shadowOf(order).getNextStartedActivity();
        shadowOf(order).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The result is delivered by hand. The picked picture plus the cell used to pick one gives
        // 2 entries.
        assertEquals(2, grid.getAdapter().getCount());

        reason.setText("");
        // With an empty reason, submitting only shows a toast, and the stub receives no work
        // order.
        order.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(() -> "请填写工单内容".equals(ShadowToast.getTextOfLatestToast()));
        reason.setText("客户反映设备无法开机");
        order.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = (JSONObject) TestEnv.server.list("workorders").get(0);
        assertEquals("服务类型02", saved.getString("fuwuleixing"));
        // gongdanleixing was never chosen, so it is sent as an empty string.
        assertEquals("", saved.getString("gongdanleixing"));
        assertEquals("高", saved.getString("youxianji"));
        assertEquals("客户反映设备无法开机", saved.getString("reason"));
        assertEquals("赵先生", saved.getString("name"));
        // pics holds only the picked picture, not the add cell.
        assertEquals(1, saved.getJSONArray("pics").size());
        // After a successful submit the form resets to its placeholder, an empty reason and only
        // the add cell.
        assertEquals("选择服务类型", text(order, R.id.tv_fuwuleixing));
        assertEquals("", text(order, R.id.et_reason));
        assertEquals(1, grid.getAdapter().getCount());

        ((EditText) order.findViewById(R.id.et_lianxiren_phone)).setText("13900000002");
        // rl_reset clears a field that was filled after the submit.
        order.findViewById(R.id.rl_reset).performClick();
        assertEquals("", text(order, R.id.et_lianxiren_phone));
    }

    @Test
    public void galleryPicturesAreDecodedSmallAndAProviderWithoutPathsIsBorne() throws Exception {
        TestEnv.login("agent01", "123456");
        WorkOrderActivity order = Robolectric.buildActivity(WorkOrderActivity.class).setup().get();
        File png = new File(Environment.getExternalStorageDirectory(), "big.png");
        // A real 800x600 PNG, so the size of the decoded bitmap can be checked.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        GridView grid = order.findViewById(R.id.myGridView);
        Field sheet = WorkOrderActivity.class.getDeclaredField("mView");
        sheet.setAccessible(true);
        // The second URI names a content provider the test never registers. The pick must still
        // add a grid entry without failing.
        Uri[] picks = {Uri.fromFile(png), Uri.parse("content://pictures.example/1")};
        for (int i = 0; i < picks.length; i++) {
            TestEnv.layout(order);
            // Each pick grows the grid by one, so cell i at pick i is the cell that was last
            // before that pick.
            grid.getChildAt(i).findViewById(R.id.rl_pic_all).performClick();
            ((View) sheet.get(order)).findViewById(R.id.photo).performClick();
            Intent gallery = shadowOf(order).getNextStartedActivity();
            shadowOf(order).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picks[i]));
        }
        // Two picks plus the add cell gives 3 entries.
        assertEquals(3, grid.getAdapter().getCount());
        // The 800-pixel-wide picture is decoded at 200 pixels wide, a quarter of its width.
        assertEquals(200, ((PicBean) grid.getAdapter().getItem(0)).getBitmap().getWidth());
    }
}
