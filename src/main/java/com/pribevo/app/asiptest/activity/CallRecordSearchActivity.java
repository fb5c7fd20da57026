/*
 * Search form for call records and tasks, with a keyword plus optional start and end dates
 * prefilled from the launching intent. Confirm returns the trimmed keyword and the two date texts
 * through setResult. Reset clears the fields, broadcasts ACTION_SEARCH_RESET and finishes without
 * a result. day() and chooseDate() are static so DateChooseActivity reuses the same date trimming
 * and picker.
 */
package com.pribevo.app.asiptest.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Utils;

import java.util.Calendar;

import org.linphone.R;

/**
 * 通话记录、任务的搜索：关键字（号码或归属地）和起止日期。搜索返回word、timeStr、timeStr2（yyyy-MM-dd，可为空）；
 * 重置清空条件并发送ACTION_SEARCH_RESET
 */
public class CallRecordSearchActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rl_back;
    TextView tv_title, tv_starttime, tv_endtime, tv_reset, tv_confirm;
    EditText et_word;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callrecord_search);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_word = (EditText) findViewById(R.id.et_word);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        rl_back.setVisibility(View.VISIBLE);
        tv_title.setText("搜索");
        rl_back.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        // A missing extra shows as an empty field rather than the text "null".
        String word = getIntent().getStringExtra("mAppSearchInfo");
        et_word.setText(word == null ? "" : word);
        tv_starttime.setText(day(getIntent().getStringExtra("mStartTime")));
        tv_endtime.setText(day(getIntent().getStringExtra("mEndTime")));
    }

    /**
     * “yyyy-MM-dd HH:mm:ss”只取日期部分
     */
    static String day(String time) {
        // Null or empty gives ""; a value longer than 10 chars keeps its first 10, so a 19-char
        // "yyyy-MM-dd HH:mm:ss" value becomes its 10-char date; shorter strings pass through
        // unchanged.
        return Utils.isEmpty(time) ? "" : time.length() > 10 ? time.substring(0, 10) : time;
    }

    /**
     * 日期选择框，选中后写入textView
     */
    static void chooseDate(BaseActivity activity, final TextView textView) {
        // The picker always opens on today's date, not on the text already in the field.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month + 1; zero padding keeps the
                // yyyy-MM-dd shape, e.g. month 0 and day 5 give "-01-05".
                textView.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_starttime || id == R.id.tv_endtime) {
            // The clicked view itself is the target, so one picker routine serves both date
            // fields.
            chooseDate(this, (TextView) v);
        } else if (id == R.id.tv_reset) {
            et_word.setText("");
            tv_starttime.setText("");
            tv_endtime.setText("");
            // Reset informs other pages by broadcast because finishing without setResult leaves
            // the caller with RESULT_CANCELED.
            sendBroadcast(new Intent("ACTION_SEARCH_RESET"));
            finish();
        } else if (id == R.id.tv_confirm) {
            Intent intent = new Intent();
            // Only the keyword is trimmed; the dates come straight from the text views and may be
            // empty strings.
            intent.putExtra("word", et_word.getText().toString().trim());
            intent.putExtra("timeStr", tv_starttime.getText().toString());
            intent.putExtra("timeStr2", tv_endtime.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
