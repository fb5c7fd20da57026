/*
 * Robolectric tests for the IM settings screens. Choosing a sort option on ImSortActivity must
 * store it under "ImSortType" in SpUtils, move the check mark and broadcast ACTION_SORTLIST. The
 * floating call view must be added to an activity's content frame by the show broadcast and
 * removed by the hide broadcast.
 */
package com.pribevo.app.asiptest;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.activity.ImSetActivity;
import com.pribevo.app.asiptest.activity.ImSortActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that a sort choice stored by one test is not read back as the
        // starting state of the next one.
        TestEnv.reset();
    }

    @Test
    public void sortChoiceIsStoredAndAnnounced() {
        ImSetActivity set = Robolectric.buildActivity(ImSetActivity.class).setup().get();
        set.findViewById(R.id.rl_huihuapaixu).performClick();
        // The row click must start ImSortActivity, and the captured intent is passed on below so
        // the sort screen gets the same extras it would get in the app.
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(ImSortActivity.class.getName(), next.getComponent().getClassName());

        ImSortActivity sort = Robolectric.buildActivity(ImSortActivity.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, sort.findViewById(R.id.im_option1).getVisibility());
        sort.findViewById(R.id.rl_option2).performClick();
        // Clicking the second row stores the value 1 and moves the visible check mark from
        // im_option1 to im_option2.
        assertEquals(1, SpUtils.getInt(sort, "ImSortType"));
        assertEquals(android.view.View.GONE, sort.findViewById(R.id.im_option1).getVisibility());
        // The broadcast goes out through the application context, so it is read from the
        // application's shadow; only the last intent is checked because earlier broadcasts may
        // already be in the list.
        List<Intent> sent = shadowOf(MyApplication.instance).getBroadcastIntents();
        assertEquals("ACTION_SORTLIST", sent.get(sent.size() - 1).getAction());

        // A reopened screen shows the stored choice.
        ImSortActivity again = Robolectric.buildActivity(ImSortActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.im_option2).getVisibility());
    }

    @Test
    public void floatingCallViewFollowsTheCallScreen() {
        ImSetActivity set = Robolectric.buildActivity(ImSetActivity.class).setup().get();
        FrameLayout content = set.findViewById(android.R.id.content);
        // The child count is taken before the broadcast so the checks hold however many views the
        // layout already placed in the content frame.
        int before = content.getChildCount();

        MyApplication.instance.sendBroadcast(new Intent("ACTION_SHOW_FLOATING_VIEW"));
        // Broadcast receivers run on the main looper, so the view is only added once the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, content.getChildCount());
        // The floating view is appended after the existing children, so it sits at index before.
        TextView floating = (TextView) content.getChildAt(before);
        assertEquals("返回通话", floating.getText().toString());
        floating.performClick();
        assertTrue(shadowOf(set).getNextStartedActivity().getComponent().getClassName().endsWith("InCallScreenActivity"));

        MyApplication.instance.sendBroadcast(new Intent("ACTION_HIDE_FLOATING_VIEW"));
        ShadowLooper.idleMainLooper();
        assertEquals(before, content.getChildCount());
        // After the hide broadcast the frame is back to its old size, and no further activity was
        // started.
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
