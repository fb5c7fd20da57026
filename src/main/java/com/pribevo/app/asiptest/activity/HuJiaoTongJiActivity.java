/*
 * Shows call statistics for a date range that starts and ends on today. The first load, a
 * pull-to-refresh and every chosen range each call getdata, which sends two independent requests
 * using mStartTime and mEndTime. getData3 fills six TextViews with incoming and outgoing counts,
 * total durations and connected percentages. getData4 stores two per-point count arrays in inList
 * and outList, and initData copies them into randomNumbersTab, builds a two-line chart and resets
 * its viewport. Picking a range opens DateChooseActivity, and onActivityResult stores the new
 * dates, relabels tv_time and reloads both requests.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.linphone.R;

/**
 *@描述: 呼叫统计
 *
 *
 */

public class HuJiaoTongJiActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = "HuJiaoTongJiActivity";
    RelativeLayout rl_back;
    TextView tv_title;


    /**
     * Only the first numberOfLines rows of randomNumbersTab are drawn, and each line gets
     * numberOfPoints points at x indexes 0 to 23.
     */
    private int numberOfLines = 2;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 24;

    /**
     * The table is 4 x 24 floats, but only rows 0 (inList) and 1 (outList) are ever filled and
     * drawn.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    /**
     * These flags are fixed settings that setLinesDatas applies to every Line and axis on each
     * rebuild.
     */
    private boolean isHasAxes = true;
    private boolean isHasAxesNames = false;
    private boolean isHasLines = true;
    private boolean isHasPoints = false;
    private boolean isFilled = false;
    private boolean isHasPointsLabels = false;
    private boolean isCubic = true;

    /**
     * With point labels off, setHasLabelsOnlyForSelected(true) shows a point's label only when
     * that point is selected.
     */
    private boolean isPointsHasSelected = true;
    private ValueShape pointsShape = ValueShape.CIRCLE;

    private LineChartView mLineChartView;
    private LineChartData mLineData;

    SwipeRefreshLayout srl1;

    TextView tv_huruliang, tv_huruzongshichang, tv_hurujietonglv;
    TextView tv_huchuliang, tv_huchuzongshicahng, tv_huchujietonglv;

    RelativeLayout rl_date_choose;
    /**
     * Request code that onActivityResult matches to accept a result from DateChooseActivity.
     */
    int CODE_DATE_CHOOSE = 100;
    /**
     * Both dates are "yyyy-MM-dd" strings and are sent unchanged to both requests and to the date
     * chooser.
     */
    String mStartTime, mEndTime;
    TextView tv_time;

    /**
     * These flags are only ever set to true, so each request is repeated at most once in this
     * activity's life, even across later refreshes.
     */
    boolean needData3, needData4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hujiaotongji);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();

        // Start and end are both today, so the first load covers a single day.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        mStartTime = sdf.format(new Date());
        mEndTime = sdf.format(new Date());

        // initView must run before getdata, because the response callbacks write into the views it
        // looks up.
        initView();
        getdata();

    }

    public void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        srl1 = (SwipeRefreshLayout) findViewById(R.id.srl1);

        tv_huruliang = (TextView) findViewById(R.id.tv_huruliang);
        tv_huruzongshichang = (TextView) findViewById(R.id.tv_huruzongshichang);
        tv_hurujietonglv = (TextView) findViewById(R.id.tv_hurujietonglv);

        tv_huchuliang = (TextView) findViewById(R.id.tv_huchuliang);
        tv_huchuzongshicahng = (TextView) findViewById(R.id.tv_huchuzongshicahng);
        tv_huchujietonglv = (TextView) findViewById(R.id.tv_huchujietonglv);

        rl_date_choose = (RelativeLayout) findViewById(R.id.rl_date_choose);
        tv_time = (TextView) findViewById(R.id.tv_time);

        mLineChartView = (LineChartView) findViewById(R.id.lvc_main);
        // With automatic calculation off, the chart keeps the viewport that resetViewport sets
        // instead of fitting it to the data.
        mLineChartView.setViewportCalculationEnabled(false);

        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        tv_title.setText("呼叫统计");
        rl_date_choose.setOnClickListener(this);

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        // This label matches the initial range of today to today that onCreate set.
        tv_time.setText(sdf.format(new Date()) + "（今日）");

        //设置下拉进度条的颜色
        srl1.setColorSchemeColors(Color.BLUE);

        //设置下拉刷新的监听
        srl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getdata();
                // The spinner is cleared as soon as both requests are sent, without waiting for
                // their responses.
                srl1.setRefreshing(false);
            }
        });

    }

    /**
     * The two requests are independent, and their responses may arrive in either order.
     */
    public void getdata() {
        getData3();
        getData4();

    }

    public void getData3() {
        //获取呼入，呼出数据

        NetWorkTools.getData3(mStartTime, mEndTime, new NetWorkTools.RespListener() {

            @Override
            public void onResp(boolean success, Object resp) {
                // Any parse or cast exception is swallowed, and the views keep their previous
                // text.
                try {
                    if (success) {
                        String data = (String) resp;
                        JSONObject object = JSON.parseObject(data);
                        // fastjson's getIntValue and getLongValue return 0 for a missing key, so
                        // an absent field reads as zero.
                        int callincount = object.getIntValue("callincount");
                        int callinconn = object.getIntValue("callinconn");
                        int calloutconn = object.getIntValue("calloutconn");
                        long callinduration = object.getLongValue("callinduration");
                        int calloutcount = object.getIntValue("calloutcount");
                        long calloutduration = object.getLongValue("calloutduration");

                        // The rate keeps at most two fraction digits; for example 7 connected of 9
                        // calls gives 7 / 9 * 100 = 77.777…, shown as "77.78".
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(2);
                        String result = "0";
                        String result2 = "0";
                        // A zero count skips the division and shows "0%".
                        if (callincount > 0) {
                            result = numberFormat.format((float) (callinconn) / (float) (callincount) * 100);
                        } else {
                            result = "0";
                        }

                        if (calloutcount > 0) {
                            result2 = numberFormat.format((float) (calloutconn) / (float) (calloutcount) * 100);
                        } else {
                            result2 = "0";
                        }

                        // A zero or negative duration stays "00:00:00"; only a positive one is
                        // formatted by Utils.getGapTime.
                        String time1 = "00:00:00";
                        String time2 = "00:00:00";
                        if (callinduration > 0) {
                            time1 = Utils.getGapTime(callinduration, 1);
                        }
                        if (calloutduration > 0) {
                            time2 = Utils.getGapTime(calloutduration, 1);
                        }

                        tv_huruliang.setText(callincount + "");
                        tv_huruzongshichang.setText(time1);
                        tv_hurujietonglv.setText(result + "%");

                        tv_huchuliang.setText(calloutcount + "");
                        tv_huchuzongshicahng.setText(time2);
                        tv_huchujietonglv.setText(result2 + "%");

                    } else {
                        // On failure the response is a code string. A code containing "400" or
                        // "404" repeats the request once; any other code leaves the views
                        // unchanged.
                        String code = (String) resp;
                        if (code != null && code.contains("400")) {
                            if (!needData3) {
                                needData3 = true;
                                getData3();
                            }
                        } else if (code != null && code.contains("404")) {
                            if (!needData3) {
                                needData3 = true;
                                getData3();
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    public void getData4() {
        //获取呼入，呼出曲线

        NetWorkTools.getData4(mStartTime, mEndTime, new NetWorkTools.RespListener() {

            @Override
            public void onResp(boolean success, Object resp) {
                try {
                    if (success) {
                        // Unlike getData3, a successful response here is already a parsed
                        // JSONObject.
                        JSONObject object = (JSONObject) resp;
                        // fastjson converts the JSON arrays to int[]; each entry becomes one x
                        // index of the chart.
                        inList = object.getObject("inList", int[].class);
                        outList = object.getObject("outList", int[].class);
                        initData();
                    } else {
                        String code = (String) resp;
                        if (code != null && code.contains("400") && !needData4) {
                            needData4 = true;
                            getData4();
                        } else if (code != null && code.contains("404") && !needData4) {
                            needData4 = true;
                            getData4();
                        } else {
                            //设置默认值
                            inList = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            outList = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            initData();
                        }

                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Set only by getData4, and read both by setPointsValues and by resetViewport for the y-axis
     * top.
     */
    int[] inList;
    int[] outList;

    /**
     * The order matters: copy the counts into the table, then build the lines from it, then size
     * the viewport from the same arrays.
     */
    public void initData() {
        setPointsValues();
        setLinesDatas();
        resetViewport();
    }

    private void setPointsValues() {

        try {
            // If an index runs past outList or past the table's 24 columns, the exception is
            // swallowed, and later entries keep the values from the previous load.
            for (int i = 0; i < inList.length; i++) {
                randomNumbersTab[0][i] = inList[i];
                randomNumbersTab[1][i] = outList[i];
            }

        } catch (Exception E) {

        }

    }

    /**
     * Line index 0 (incoming) gets the first colour, and every other index gets the second.
     */
    public int getTheColor(int number) {
        if (number == 0) {
            return Color.parseColor("#4EC9D3");
        } else {
            return Color.parseColor("#FF6633");
        }
    }

    /**
     * 产生：线
     */
    private void setLinesDatas() {
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < numberOfLines; i++) {
            List<PointValue> values = new ArrayList<>();
            for (int j = 0; j <numberOfPoints ; j++) {
                // The values come from ints, so each one prints as "N.0" and the label drops the
                // ".0"; for example 12.0 becomes "12".
                values.add(new PointValue(j, randomNumbersTab[i][j]).setLabel(("" + (randomNumbersTab[i][j])).replace(".0","")));
            }
            Line line = new Line(values);
            line.setColor(getTheColor(i));
            line.setShape(pointsShape);
            line.setHasLines(isHasLines);
            line.setHasPoints(isHasPoints);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(isHasPointsLabels);
            line.setHasLabelsOnlyForSelected(isPointsHasSelected);
            if (isPointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }
        mLineData = new LineChartData(lines);
        mLineData.setBaseValue(Float.NEGATIVE_INFINITY);//-Infinity
        //坐标轴
        if (isHasAxes) {
            Axis axisX = new Axis();
            // Only the Y axis draws horizontal grid lines.
            Axis axisY = new Axis().setHasLines(true);
            axisX.setTextColor(Color.GRAY);
            axisY.setTextColor(Color.GRAY);
            if (isHasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            
            //设置x轴坐标系  天
            
            List<AxisValue> axis_X_Values = new ArrayList<>();
            // Labels sit every 4 points from 0 to 20. The last label, "24:00", sits at index 23
            // because the points stop there.
            axis_X_Values.add(new AxisValue(0,new String("00:00").toCharArray()));//0坐标点
            axis_X_Values.add(new AxisValue(4,new String("04:00").toCharArray()));
            axis_X_Values.add(new AxisValue(8,new String("08:00").toCharArray()));
            axis_X_Values.add(new AxisValue(12,new String("12:00").toCharArray()));
            axis_X_Values.add(new AxisValue(16,new String("16:00").toCharArray()));
            axis_X_Values.add(new AxisValue(20,new String("20:00").toCharArray()));
            axis_X_Values.add(new AxisValue(23,new String("24:00").toCharArray()));
            axisX.setValues(axis_X_Values);


            mLineData.setAxisXBottom(axisX);
            mLineData.setAxisYLeft(axisY);

        } else {
            mLineData.setAxisXBottom(null);
            mLineData.setAxisYLeft(null);
        }
        // Setting new data replaces whatever the chart showed before.
        mLineChartView.setLineChartData(mLineData);
    }


    /**
     * 定义监听
     */
    private class ChangeLinesAnimListener implements ChartAnimationListener {
        private Viewport v;

        public ChangeLinesAnimListener(Viewport v) {
            this.v = v;
        }

        @Override
        public void onAnimationStarted() {
        }

        @Override
        public void onAnimationFinished() {

            mLineChartView.setMaximumViewport(v);
            mLineChartView.setViewportAnimationListener(null);
        }
    }

    /**
     * The x range is fixed at 0 to 23, and the y range runs from 0 to a top that Utils.getVTop
     * computes from both arrays.
     */
    private void resetViewport() {
        // 重置视图信息
        Viewport v = new Viewport(mLineChartView.getMaximumViewport());
        //重新定义需要显示的视图位置
        v.left = 0;
        v.bottom = 0;
        v.top = Utils.getVTop(inList,outList);
        v.right = numberOfPoints - 1;
        //切换动画
        mLineChartView.setMaximumViewport(v);
        mLineChartView.setCurrentViewportWithAnimation(v);
    }

    /**
     * 点是否使用不同颜色
     */
    private boolean isPointsHaveDifferentColor;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_date_choose) {
            // The current range goes to the chooser, and its result comes back to onActivityResult
            // under CODE_DATE_CHOOSE.
            Intent intent = new Intent(this, DateChooseActivity.class);
            intent.putExtra("mStartTime", mStartTime);
            intent.putExtra("mEndTime", mEndTime);
            startActivityForResult(intent, CODE_DATE_CHOOSE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code leaves the range and the data unchanged.
        if ((resultCode == RESULT_OK) && (requestCode == CODE_DATE_CHOOSE)) {
            String timeStr = data.getStringExtra("timeStr");
            String timeStr2 = data.getStringExtra("timeStr2");
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            // An empty returned date falls back to today, for the start and the end separately.
            if (!Utils.isEmpty(timeStr)) {
                mStartTime = timeStr;
            } else {
                mStartTime=sdf.format(new Date());
            }

            if (!Utils.isEmpty(timeStr2)) {
                mEndTime = timeStr2;
            } else {
                mEndTime=sdf.format(new Date());
            }

            // A single day shows that date, with "（今日）" added when it is today; a range shows both
            // dates joined by " 至 ".
            if (mStartTime.equals(mEndTime)) {
                if (mStartTime.equals(sdf.format(new Date()))) {
                    tv_time.setText(mStartTime + "（今日）");
                } else {
                    tv_time.setText(mStartTime);
                }
            } else {
                tv_time.setText(mStartTime + " 至 " + mEndTime);
            }

            // Both requests reload with the new range; the repeat flags stay as they are.
            getdata();

        }
    }
}
