package com.pribevo.app.asiptest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.activity.CallRecordDetailActivity;
import com.pribevo.app.asiptest.activity.CallRecordSearchActivity;
import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.bean.CallRecordListBean;
import com.pribevo.app.asiptest.bean.CallTaskBean;
import com.pribevo.app.asiptest.fragment.YuYinGongZuoTaiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceWorkstationTest extends StubServerTest {

    private View voiceTab(HomeActivity home) {
        home.findViewById(R.id.rl_option2).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentByTag(YuYinGongZuoTaiFragment.class.getName()).getView();
    }

    /** Lays the screen out at a phone's height, so a long list shows only some of its rows. */
    private static void layoutShort(Activity a) {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static int count(View tab, int list) {
        ListView lv = tab.findViewById(list);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void callRecordTabsPageAndSearch() throws Exception {
        for (int i = 0; i < 25; i++) {
            TestEnv.server.list("callrecords").add(new JSONObject().fluentPut("id", "x" + i).fluentPut("callid", "cx" + i)
                    .fluentPut("agent", "u1001").fluentPut("calltype", "1").fluentPut("orgcallernumber", "1590000" + (1000 + i))
                    .fluentPut("orgcalleenumber", "1001").fluentPut("starttime", String.valueOf(1000000L + i))
                    .fluentPut("answerstatus", "0").fluentPut("province", "北京").fluentPut("city", "北京"));
        }
        HomeActivity home = TestEnv.home().get();
        View tab = voiceTab(home);
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 20);
        TestEnv.scrollToEnd(tab.findViewById(R.id.lv_all));
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 29);
        // Newest first: the seeded record of half an hour ago heads the list.
        CallRecordListBean first = (CallRecordListBean) ((ListView) tab.findViewById(R.id.lv_all)).getAdapter().getItem(0);
        assertEquals("13800000001", first.getOrgcallernumber());
        assertEquals("张先生", first.getContactname());

        tab.findViewById(R.id.tv_option2).performClick();
        // Only the chosen tab's label is dark.
        assertEquals(home.getResources().getColor(R.color.text_grey_2), ((TextView) tab.findViewById(R.id.tv_option1)).getCurrentTextColor());
        TestEnv.waitFor(() -> count(tab, R.id.lv_unanswered) == 20);
        tab.findViewById(R.id.tv_option4).performClick();
        TestEnv.waitFor(() -> count(tab, R.id.lv_callout) == 2);

        tab.findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        CallRecordSearchActivity s = Robolectric.buildActivity(CallRecordSearchActivity.class, search).setup().get();
        ((EditText) s.findViewById(R.id.et_word)).setText("广东");
        s.findViewById(R.id.tv_confirm).performClick();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("广东", ((TextView) tab.findViewById(R.id.tv_search)).getText().toString());
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 3 && count(tab, R.id.lv_callout) == 1);

        // A row opens the record's detail.
        tab.findViewById(R.id.tv_option1).performClick();
        ListView all = tab.findViewById(R.id.lv_all);
        TestEnv.layout(home);
        all.getChildAt(0).findViewById(R.id.rl_all).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CallRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", ((CallRecordListBean) detail.getSerializableExtra("CallRecordListBean")).getCallid());

        tab.findViewById(R.id.rl_shanchu_word).performClick();
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 20);
    }

    /** Adds 25 unanswered calls of agent01, removed again by the returned action. */
    private static Runnable seedCalls(String prefix) {
        java.util.List<JSONObject> added = new java.util.ArrayList<>();
        for (int i = 0; i < 25; i++) {
            added.add(new JSONObject().fluentPut("id", prefix + i).fluentPut("callid", "c" + prefix + i)
                    .fluentPut("agent", "u1001").fluentPut("calltype", "1").fluentPut("orgcallernumber", "1580000" + (1000 + i))
                    .fluentPut("orgcalleenumber", "1001").fluentPut("starttime", String.valueOf(2000000L + i))
                    .fluentPut("answerstatus", "0").fluentPut("province", "河北").fluentPut("city", "石家庄"));
        }
        TestEnv.server.list("callrecords").addAll(added);
        return () -> TestEnv.server.list("callrecords").removeAll(added);
    }

    @Test
    public void aNextPageLandsInItsOwnTabWhenAnotherIsChosenMeanwhile() throws Exception {
        Runnable unseed = seedCalls("y");
        try {
            int total = TestEnv.server.findAll("callrecords", "agent", "u1001").size();
            HomeActivity home = TestEnv.home().get();
            View tab = voiceTab(home);
            TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 20);
            TestEnv.scrollToEnd(tab.findViewById(R.id.lv_all));
            tab.findViewById(R.id.tv_option2).performClick();
            // The unanswered tab loads its own first page at the same time.
            TestEnv.waitFor(() -> count(tab, R.id.lv_all) == Math.min(total, 40) && count(tab, R.id.lv_unanswered) == 20);
        } finally {
            unseed.run();
        }
    }

    @Test
    public void aSearchWithoutMatchesShowsNoDataAndItsResetClearsTheDates() throws Exception {
        HomeActivity home = TestEnv.home().get();
        View tab = voiceTab(home);
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) > 0);
        int all = count(tab, R.id.lv_all);
        tab.findViewById(R.id.rl_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        CallRecordSearchActivity s = Robolectric.buildActivity(CallRecordSearchActivity.class, search).setup().get();
        s.findViewById(R.id.tv_starttime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) s.findViewById(R.id.et_word)).setText("无此地");
        s.findViewById(R.id.tv_confirm).performClick();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_search_time1).getVisibility());
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == 0 && count(tab, R.id.lv_callout) == 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_call_all_nodata).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_callout_nodata).getVisibility());

        tab.findViewById(R.id.rl_search).performClick();
        CallRecordSearchActivity again = Robolectric.buildActivity(CallRecordSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.tv_reset).performClick();
        TestEnv.waitFor(() -> count(tab, R.id.lv_all) == all);
        assertEquals(View.GONE, tab.findViewById(R.id.rl_search_time1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_call_all_nodata).getVisibility());
    }

    @Test
    public void taskTabsListAppointmentsTodayAndAll() throws Exception {
        for (int i = 0; i < 24; i++) {
            TestEnv.server.list("tasks").add(new JSONObject().fluentPut("id", "ta" + i).fluentPut("kind", "appointment")
                    .fluentPut("agent", "u1001").fluentPut("tel", "1350000" + (1000 + i)).fluentPut("name", "客户" + i)
                    .fluentPut("appointment_date", "2026-12-20 10:00:00"));
        }
        HomeActivity home = TestEnv.home().get();
        View tab = voiceTab(home);
        tab.findViewById(R.id.tv_topoption2).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_calltask).getVisibility());
        assertEquals("电话号码/客户姓名/任务名称", ((TextView) tab.findViewById(R.id.tv_search)).getHint().toString());
        TestEnv.waitFor(() -> count(tab, R.id.lv_calltask_yuyue) == 20);
        ListView yuyue = tab.findViewById(R.id.lv_calltask_yuyue);
        // The next page is appended without the list jumping back to its top.
        yuyue.setSelection(19);
        layoutShort(home);
        int first = yuyue.getFirstVisiblePosition();
        assertTrue(first > 0);
        shadowOf(yuyue).getOnScrollListener().onScrollStateChanged(yuyue, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestEnv.waitFor(() -> yuyue.getAdapter().getCount() == 25);
        layoutShort(home);
        assertTrue(yuyue.getFirstVisiblePosition() >= first);
        tab.findViewById(R.id.tv_calltask_option2).performClick();
        TestEnv.waitFor(() -> count(tab, R.id.lv_calltask_today) == 1);
        tab.findViewById(R.id.tv_calltask_option3).performClick();
        TestEnv.waitFor(() -> count(tab, R.id.lv_calltask_all) == 2);

        tab.findViewById(R.id.tv_calltask_option1).performClick();
        TestEnv.layout(home);
        ((ListView) tab.findViewById(R.id.lv_calltask_yuyue)).getChildAt(0).findViewById(R.id.rl_all).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("isCallTask", false));
        assertEquals("yuyue", detail.getStringExtra("TagStr"));
        assertEquals("13800000001", ((CallTaskBean) detail.getSerializableExtra("CallTaskBean")).getTel());
    }
}
