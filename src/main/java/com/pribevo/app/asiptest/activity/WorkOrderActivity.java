/*
 * Builds a form screen with seven selector rows, a reason box with a live character counter, two
 * contact fields and a grid of picture slots. Tapping a selector fills a shared in-layout list
 * overlay and records in chooseStr which row the picked item goes back to; the single onClick
 * handles both the opening and the pick. Tapping a picture slot stores its index in clickIndex and
 * shows a bottom sheet added through WindowManager, whose buttons start the camera (request 100)
 * or the image picker (request 200). onActivityResult decodes the chosen image and setPic puts it
 * into that slot and grows the grid. submit gathers the fields and images into a map and files for
 * NetWorkTools, and on a successful reply calls reset, which restores the starting state.
 */
package com.pribevo.app.asiptest.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.adapter.PicAdapter;
import com.pribevo.app.asiptest.adapter.WindowAdapter;
import com.pribevo.app.asiptest.bean.PicBean;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.TipAlertDialog;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.view.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.linphone.R;

//发起工单
public class WorkOrderActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "WorkOrderActivity";
    RelativeLayout rl_back;
    TextView tv_title;

    /**
     * Each of these rows opens the same list overlay, filled with its own three options, and the
     * picked option is written into the matching tv_ field below.
     */
    RelativeLayout rl_shoulikefu, rl_biaoqian, rl_youxianji, rl_status, rl_gongdanleixing, rl_fuwuleixing;
    RelativeLayout rl_shoulibumen;
    RelativeLayout rl_reset;
    TextView tv_submit;

    /**
     * The overlay is part of the activity layout and is shown or hidden only by visibility; all
     * seven selectors share it, so chooseStr is what tells a pick where to go.
     */
    RelativeLayout rl_normal_window;
    TextView tv_normal_window_title;
    RelativeLayout rl_normal_window_close;
    ListView lv_normal_window;
    /**
     * Replaced with a new instance each time a selector opens, so it always holds the list of the
     * selector opened last.
     */
    WindowAdapter adapter;
    EditText et_reason;
    TextView tv_reason_num;
    /**
     * The reason's length limit, shown in the counter and kept by afterTextChanged.
     */
    int maxNum = 500;
    EditText et_lianxiren_name, et_lianxiren_phone;

    InputMethodManager manager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must run before initView, because every findViewById there reads from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder);
        CompactUtil.setTranslucentStatus(getWindow());
        initView();
        initPopupWindow();
    }

    /**
     * Looks up the views, registers this activity as click listener on the rows and buttons, and
     * sets up the counter watcher and the picture grid.
     */
    public void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_reset = (RelativeLayout) findViewById(R.id.rl_reset);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rl_fuwuleixing = (RelativeLayout) findViewById(R.id.rl_fuwuleixing);
        tv_fuwuleixing = (TextView) findViewById(R.id.tv_fuwuleixing);
        et_reason = (EditText) findViewById(R.id.et_reason);
        tv_reason_num = (TextView) findViewById(R.id.tv_reason_num);

        rl_normal_window = (RelativeLayout) findViewById(R.id.rl_normal_window);
        tv_normal_window_title = (TextView) findViewById(R.id.tv_normal_window_title);
        rl_normal_window_close = (RelativeLayout) findViewById(R.id.rl_normal_window_close);
        lv_normal_window = (ListView) findViewById(R.id.lv_normal_window);
        // The slot list starts with one empty PicBean at index 0, the cell the user taps to add a
        // picture; it must exist before the PicAdapter below is built on it.
        bitmapList = new ArrayList<PicBean>();
        PicBean mPicBean = new PicBean(0, null, null);
        bitmapList.add(mPicBean);//默认有一张图片
        mTipAlertDialog = new TipAlertDialog(WorkOrderActivity.this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        rl_gongdanleixing = (RelativeLayout) findViewById(R.id.rl_gongdanleixing);
        tv_gongdanleixing = (TextView) findViewById(R.id.tv_gongdanleixing);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        rl_youxianji = (RelativeLayout) findViewById(R.id.rl_youxianji);
        tv_youxianji = (TextView) findViewById(R.id.tv_youxianji);
        rl_biaoqian = (RelativeLayout) findViewById(R.id.rl_biaoqian);
        tv_biaoqian = (TextView) findViewById(R.id.tv_biaoqian);
        rl_shoulibumen = (RelativeLayout) findViewById(R.id.rl_shoulibumen);
        tv_shoulibumen = (TextView) findViewById(R.id.tv_shoulibumen);
        rl_shoulikefu = (RelativeLayout) findViewById(R.id.rl_shoulikefu);
        tv_shoulikefu = (TextView) findViewById(R.id.tv_shoulikefu);
        et_lianxiren_name = (EditText) findViewById(R.id.et_lianxiren_name);
        et_lianxiren_phone = (EditText) findViewById(R.id.et_lianxiren_phone);


        // Every listener is this activity, so all taps end up in the one onClick and are told
        // apart by view id.
        rl_shoulikefu.setOnClickListener(this);
        rl_shoulibumen.setOnClickListener(this);
        rl_biaoqian.setOnClickListener(this);
        rl_youxianji.setOnClickListener(this);
        rl_status.setOnClickListener(this);
        rl_gongdanleixing.setOnClickListener(this);
        rl_normal_window.setOnClickListener(this);
        rl_normal_window_close.setOnClickListener(this);


        rl_back.setVisibility(View.VISIBLE);//显示返回
        rl_back.setOnClickListener(this);
        tv_title.setText("工单");
        rl_reset.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rl_fuwuleixing.setOnClickListener(this);
        // Shows the starting count, since the watcher only updates the counter after the first
        // edit.
        tv_reason_num.setText("0/" + maxNum);
        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Cut the text to maxNum characters and put the cursor at the end. The setText
                    // call runs this watcher again, but the text is now at most maxNum, so it
                    // stops there.
                    if (s.toString().length() > maxNum) {
                        et_reason.setText(s.toString().substring(0, maxNum));//设置限定文字
                        et_reason.setSelection(et_reason.getText().toString().length());//光标移到末尾
                    }
                    // Reads the length from et_reason after any cut, so the counter shows at most
                    // maxNum, for example "500/500" after a 520-character paste.
                    tv_reason_num.setText(et_reason.getText().toString().length() + "/" + maxNum);
                } catch (Exception e) {

                }
            }
        });


        // The grid shows bitmapList through PicAdapter; whenever the list changes, a new adapter
        // is set instead of notifying the old one.
        myGridView = (MyGridView) findViewById(R.id.myGridView);
        simpleAdapter = new PicAdapter(WorkOrderActivity.this, bitmapList, WorkOrderActivity.this);
        myGridView.setAdapter(simpleAdapter);
    }


    /**
     * The picture source sheet: mView is inflated once and added to the window manager when a slot
     * is tapped, and each of its four buttons removes it again.
     */
    private View mView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Builds the sheet's view and window parameters once, in onCreate, so each later show only
     * needs addView with mLayoutParams.
     */
    private void initPopupWindow() {
        mView = getLayoutInflater().inflate(R.layout.popupwindow_personal_gender, null);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();

        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dim amount of 0.2 only has an effect because FLAG_DIM_BEHIND is set in the flags
        // below.
        mLayoutParams.dimAmount = 0.2f;

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Gravity.BOTTOM pins the full-width sheet to the bottom of the screen, and the
        // input-method animation makes it slide in and out like a keyboard.
        mLayoutParams.gravity = Gravity.BOTTOM;
        mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;

        TextView takePhoto = (TextView) mView.findViewById(R.id.take_photo);
        TextView photo = (TextView) mView.findViewById(R.id.photo);
        TextView pw_cancel = (TextView) mView.findViewById(R.id.cancel);
        View space = mView.findViewById(R.id.personal_gender_popup_space);

        // Camera button: the target path is saved in mPicPath before the camera starts, because
        // the result for request 100 carries no path and onActivityResult reads this field.
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name comes from the current time to the second (24-hour), followed by
                // ".jpg". The photo goes into the public Pictures directory.
                String fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File atFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
                mPicPath = atFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(atFile));
                startActivityForResult(intent, 100);
                // Each button removes the sheet right away, so it is no longer shown when the
                // camera or picker returns.
                mWindowManager.removeViewImmediate(mView);
            }
        });

        // Gallery button: asks for any image type under request code 200; the chosen image comes
        // back as a URI in the result intent.
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 200);
                mWindowManager.removeViewImmediate(mView);
            }
        });


        // Cancel and the empty space above the sheet both just remove the sheet without starting
        // anything.
        pw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mView);
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mView);
            }
        });
    }

    //弹窗
    private TipAlertDialog mTipAlertDialog;

    //当前弹出的选择项
    String chooseStr = "";

    /**
     * Dispatches every tap by view id: back, reset and submit; the seven selectors that open the
     * overlay; closing the overlay; a picked overlay item; and a tapped picture slot.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.rl_reset) {
            reset();
        } else if (id == R.id.tv_submit) {
            submit();
        } else if (id == R.id.rl_fuwuleixing) {
            // Each selector branch follows the same four steps: set chooseStr, build three
            // options, set a new adapter and title, then show the overlay.
            chooseStr = "服务类型";
            List<String> list = new ArrayList<String>();
            list.add("服务类型01");
            list.add("服务类型02");
            list.add("服务类型03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择服务类型");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_gongdanleixing) {
            chooseStr = "工单类型";
            List<String> list = new ArrayList<String>();
            list.add("工单类型01");
            list.add("工单类型02");
            list.add("工单类型03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择工单类型");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_status) {
            chooseStr = "状态";
            List<String> list = new ArrayList<String>();
            list.add("状态01");
            list.add("状态02");
            list.add("状态03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择状态");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_youxianji) {
            chooseStr = "优先级";
            List<String> list = new ArrayList<String>();
            list.add("高");
            list.add("中");
            list.add("低");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择优先级");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_biaoqian) {
            chooseStr = "标签";
            List<String> list = new ArrayList<String>();
            list.add("标签01");
            list.add("标签02");
            list.add("标签03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择标签");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_shoulibumen) {
            chooseStr = "受理部门";
            List<String> list = new ArrayList<String>();
            list.add("受理部门01");
            list.add("受理部门02");
            list.add("受理部门03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择受理部门");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_shoulikefu) {
            chooseStr = "受理客服";
            List<String> list = new ArrayList<String>();
            list.add("客服01");
            list.add("客服02");
            list.add("客服03");
            adapter = new WindowAdapter(WorkOrderActivity.this, list, WorkOrderActivity.this);
            lv_normal_window.setAdapter(adapter);
            tv_normal_window_title.setText("选择受理客服");
            rl_normal_window.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_normal_window_close) {
            rl_normal_window.setVisibility(View.GONE);
        } else if (id == R.id.rl_normal_window) {
            //点击弹窗外部关闭
            rl_normal_window.setVisibility(View.GONE);
        } else if (id == R.id.rl_window_all) {
            String choosestr = (String) v.getTag(R.id.rl_window_all);
            if (chooseStr.equals("服务类型")) {
                tv_fuwuleixing.setText(choosestr);//选择的服务类型字符串
            } else if (chooseStr.equals("工单类型")) {
                tv_gongdanleixing.setText(choosestr);//选择的选择类型字符串
            } else if (chooseStr.equals("状态")) {
                tv_status.setText(choosestr);//选择的选择类型字符串
            } else if (chooseStr.equals("优先级")) {
                tv_youxianji.setText(choosestr);//选择的选择类型字符串
            } else if (chooseStr.equals("标签")) {
                tv_biaoqian.setText(choosestr);//选择的选择类型字符串
            } else if (chooseStr.equals("受理部门")) {
                tv_shoulibumen.setText(choosestr);//选择的选择类型字符串
            } else if (chooseStr.equals("受理客服")) {
                tv_shoulikefu.setText(choosestr);//选择的选择类型字符串
            }
            rl_normal_window.setVisibility(View.GONE);
        } else if (id == R.id.rl_pic_all) {
            //点击上传按钮
            PicBean mPicBean = (PicBean) v.getTag(R.id.rl_pic_all);
            clickIndex = mPicBean.getIndex();
            mWindowManager.addView(mView, mLayoutParams);
        }
    }

    /**
     * Returns true as soon as one slot holds a bitmap, and false when every slot is empty, as with
     * the single starting slot.
     */
    public boolean checkList() {
        boolean isMark = false;
        for (int i = 0; i < bitmapList.size(); i++) {
            if (bitmapList.get(i) != null &&
                    bitmapList.get(i).getBitmap() != null) {
                isMark = true;
                break;
            }
        }
        return isMark;
    }

    /**
     * Sends the form and the chosen pictures. A selector that still shows its prompt ("选择…") is
     * sent empty. The server's answer is shown, and a saved order clears the form.
     */
    public void submit() {
        // LinkedHashMap keeps the keys in the order they are put, so the seven selector keys come
        // first, then reason, name and phone.
        Map<String, String> form = new LinkedHashMap<String, String>();
        // choices and keys are parallel arrays: index i pairs a selector view with its form key,
        // so both arrays must keep the same order and length.
        TextView[] choices = {tv_fuwuleixing, tv_gongdanleixing, tv_status, tv_youxianji, tv_biaoqian, tv_shoulibumen, tv_shoulikefu};
        String[] keys = {"fuwuleixing", "gongdanleixing", "status", "youxianji", "biaoqian", "shoulibumen", "shoulikefu"};
        for (int i = 0; i < keys.length; i++) {
            String text = choices[i].getText().toString();
            // Example: tv_status showing "选择状态" is sent as an empty status, while "状态02" is sent
            // as it is; after reset, rows cleared to "" are sent empty as well.
            form.put(keys[i], text.startsWith("选择") ? "" : text);
        }
        form.put("reason", et_reason.getText().toString());
        form.put("name", et_lianxiren_name.getText().toString());
        form.put("phone", et_lianxiren_phone.getText().toString());
        List<File> pics = new ArrayList<File>();
        try {
            // Only slots with a bitmap are written, so the trailing empty add slot is skipped;
            // each image goes to the cache dir as workorder_<index>.jpg at JPEG quality 80, and a
            // later submit writes over the same names.
            for (PicBean bean : bitmapList) {
                if (bean.getBitmap() != null) {
                    File file = new File(getCacheDir(), "workorder_" + bean.getIndex() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bean.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    pics.add(file);
                }
            }
        } catch (IOException e) {
            Utils.showToast(this, "图片保存失败");
            return;
        }
        // The reply object is cast to String and shown as a toast whether or not the call
        // succeeded; only success clears the form.
        NetWorkTools.submitWorkOrder(form, pics, new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                Utils.showToast(WorkOrderActivity.this, (String) o);
                if (success) {
                    reset();
                }
            }
        });
    }

    /**
     * Puts the prompts back into the first three selectors and blanks the other fields and rows,
     * then rebuilds the picture grid from a new list holding one empty slot.
     */
    public void reset() {
        tv_fuwuleixing.setText("选择服务类型");
        tv_gongdanleixing.setText("选择工单类型");
        tv_status.setText("选择状态");
        tv_youxianji.setText("");
        tv_biaoqian.setText("");
        et_reason.setText("");
        et_lianxiren_name.setText("");
        et_lianxiren_phone.setText("");
        tv_shoulibumen.setText("");
        tv_shoulikefu.setText("");
        //图片处理
        bitmapList = new ArrayList<PicBean>();
        PicBean mPicBean = new PicBean(0, null, null);
        bitmapList.add(mPicBean);//默认有一张图片

        // A new adapter is needed because the old one still refers to the list that was just
        // replaced.
        simpleAdapter = new PicAdapter(WorkOrderActivity.this, bitmapList, WorkOrderActivity.this);
        myGridView.setAdapter(simpleAdapter);
    }

    /**
     * Back closes the list overlay if it is showing, and otherwise finishes the activity;
     * returning true stops the default back handling in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_normal_window.getVisibility() == View.VISIBLE) {
                rl_normal_window.setVisibility(View.GONE);//关闭弹窗
            } else {
                finish();//结束
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Index of the slot tapped last; it is set in onClick and read by setPic, and it matches a
     * position in bitmapList.
     */
    int clickIndex;
    MyGridView myGridView;
    /**
     * Slot list for the grid; each PicBean's index equals its position, and the last entry is
     * normally the empty add slot.
     */
    List<PicBean> bitmapList;
    PicAdapter simpleAdapter;

    TextView tv_fuwuleixing;

    TextView  tv_gongdanleixing;
    TextView  tv_status;
    TextView  tv_youxianji;
    TextView  tv_biaoqian;
    TextView  tv_shoulibumen;
    TextView  tv_shoulikefu;


    /**
     * Path the camera was told to write to; it is set only by the camera button and read on
     * request 100.
     */
    private String mPicPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns a code other than RESULT_OK and is ignored, leaving
        // the slot as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (mPicPath != null) {
                BitmapFactory.Options opts=new BitmapFactory.Options();
                // Decode at a quarter of the width and height, which is 1/16 of the pixels. For
                // example, 4000x3000 becomes 1000x750. Gallery picks at request 200 are decoded the
                // same way.
                opts.inSampleSize=4;
                // With inJustDecodeBounds false, decodeFile returns the scaled pixels instead of
                // only reading the image size.
                opts.inJustDecodeBounds=false;
                Bitmap bitmap = BitmapFactory.decodeFile(mPicPath,opts);
                setPic(bitmap, mPicPath);
            }
        }
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String picPath = "";
            Uri selectedImage = data.getData();
            String scheme = selectedImage.getScheme();
            // A content URI is turned into a file path through the DATA column. A file URI gives
            // its path directly. Any other scheme, or a provider without a row or that column,
            // leaves picPath empty, and setPic then records no file name.
            if ("content".equals(scheme)) {
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // managedQuery gives a cursor the activity manages, so it is not closed here; a
                // null cursor gives a column index of -1 and skips the read.
                Cursor c = this.managedQuery(selectedImage, filePathColumns, null, null, null);
                int columnIndex = c == null ? -1 : c.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && c.moveToFirst()) {
                    picPath = c.getString(columnIndex);
                }
            } else if ("file".equals(scheme)) {
                picPath = selectedImage.getPath();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            // If picPath is empty or the file cannot be decoded, decodeFile returns null, and
            // setPic stores that null bitmap in the slot.
            Bitmap bitmap = BitmapFactory.decodeFile(picPath, opts);
            setPic(bitmap, picPath);
        }

    }

    /**
     * Puts the decoded image into the tapped slot, keeping only the file name, and only when the
     * path points to an existing file. Example: slots [0 empty], tap 0, pick → [0 pic, 1 empty];
     * tapping 0 again only replaces it, and the size stays 2.
     */
    public void setPic(Bitmap bitmap, String picPath) {
        String picNanme = "";
        if (!Utils.isEmpty(picPath) && new File(picPath).exists()) {
            picNanme = new File(picPath).getName();
        }
        bitmapList.set(clickIndex, new PicBean(clickIndex, bitmap, picNanme));
        // Only when the tapped slot was the last one, the add cell, is a new empty slot appended,
        // so the grid always ends with a slot to tap.
        if (clickIndex == (bitmapList.size() - 1)) {
            bitmapList.add(new PicBean(clickIndex + 1, null, ""));//再加一张空的图片
        }
        // The grid is rebuilt with a new adapter so it shows the changed slot and any appended
        // slot.
        simpleAdapter = new PicAdapter(WorkOrderActivity.this, bitmapList, WorkOrderActivity.this);
        myGridView.setAdapter(simpleAdapter);

    }


}
