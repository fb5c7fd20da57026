package com.pribevo.app.asiptest;

import android.app.Activity;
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
        TestEnv.scrollToEnd(yuyue);
        TestEnv.waitFor(() -> yuyue.getAdapter().getCount() == 25);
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
