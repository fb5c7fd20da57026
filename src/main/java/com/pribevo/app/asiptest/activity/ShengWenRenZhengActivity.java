/*
 * Records a short voice sample while the user holds a button, turns it into a WAV file, and uses a
 * remote voiceprint service to bind or update that voiceprint for the current account. onCreate
 * sets up the views, asks for storage and microphone permissions, makes sure the record folder
 * exists and fetches a service token if none is held. Releasing the button runs stopRecord,
 * initWaveView, saveRingtone on a worker thread, testasrtoken, a match or add call and finally
 * useVoiceUid. MyApplication.voice_access_token gates recording, and bindVocalPrint, mirrored
 * under the SpUtils key "bindVocalPrint", picks both the visible panel and whether to bind or
 * update.
 */
package com.pribevo.app.asiptest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.SpUtils;
import com.pribevo.app.asiptest.utils.Utils;
import com.pribevo.app.asiptest.view.MyDialog;
import com.pribevo.app.asiptest.view.WaveView;
import com.pribevo.app.asiptest.voiceAbout.AudioUtils;
import com.pribevo.app.asiptest.voiceAbout.CheapWAV;
import com.pribevo.app.asiptest.voiceAbout.DensityUtil;
import com.pribevo.app.asiptest.voiceAbout.U;
import com.pribevo.app.asiptest.voiceAbout.WaveCanvas;
import com.pribevo.app.asiptest.voiceAbout.WaveSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.linphone.R;

/**
 * Handles the hold-to-record button through an OnTouchListener and the back, change and unbind
 * links through onClick. Network results arrive in nested NetWorkTools or OkHttp callbacks.
 */
public class ShengWenRenZhengActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "ShengWenRenZhengActivity";
    RelativeLayout rl_weirenzheng;
    RelativeLayout rl_yirenzheng;
    RelativeLayout rl_back;
    RelativeLayout rl_voice;
    TextView tv_title;
    TextView tv_action1;
    TextView tv_action2;
    //开始语音识别
    WaveView mWaveView;
    ImageView im_voice;
    /**
     * Holds the "text" field of the recognition response, not a token. Only when it is non-empty
     * does testasrtoken go on to voiceprint matching.
     */
    String voice_mToken;
    /**
     * Session id from the recognition response. The later match and add calls reuse it, so they
     * refer to the audio that was just uploaded.
     */
    String voice_session_id;
    //检测错误提示
    TextView tv_voice_error;
    LinearLayout ll_voice_error;

    TextView tv_result;

    /**
     * Non-null only from startRecord until stopRecord or onDestroy clears it. onDestroy uses that
     * to decide whether a recording is still open.
     */
    private WaveCanvas waveCanvas;
    private WaveSurfaceView waveSfv;

    MyDialog mMyDialog;
    /**
     * True when the account already has a voiceprint. It picks which panel shows and whether
     * useVoiceUid updates an existing binding or creates a new one.
     */
    boolean bindVocalPrint;

    float mDensity;

    /**
     * Minimum buffer size the platform reports for the format below. It is passed both to
     * AudioRecord and to WaveCanvas.Start.
     */
    private int recBufSize;
    private AudioRecord audioRecord;
    /**
     * 16 kHz mono input from the microphone. These values feed the buffer-size query and the
     * AudioRecord constructor in startRecord.
     */
    private static final int FREQUENCY = 16000;
    private static final int CHANNELCONGIFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    String filePath;//上传本地音频地址
    String fileName;

    /*声音剪切相关解决*/
    private List<long[]> cutPostion_temp = new ArrayList<long[]>();
    /**
     * Cut marks with a {0,0} start mark and an {nsize,nsize} end mark added. Each entry is a
     * {from, to} frame pair.
     */
    private List<long[]> cutPostion_use = new ArrayList<long[]>();
    /**
     * Frame ranges between consecutive marks in cutPostion_use. Each range is written out as one
     * cut file.
     */
    private List<long[]> cutPostion_use1 = new ArrayList<long[]>();
    private List<String> cutPaths = new ArrayList<String>();//剪切文件路径
    /**
     * Cleared at the start of each recording.
     */
    private List<Integer> timeFlag = new ArrayList<Integer>();
    /**
     * Set on the worker thread in saveRingtone to the WAV that the merged pieces are written to.
     */
    protected File outFile;
    private int currentStatus = 0;
    /**
     * Screen width in pixels, read in initView. startRecord uses it to size the waveform drawing.
     */
    private int swidth;

    /**
     * Base name WaveCanvas records under. initWaveView looks for mFileName plus ".wav" and ".pcm"
     * in U.DATA_DIRECTORY.
     */
    private String mFileName = "test";
    File mFile;
    /**
     * Full path that testasrtoken checks and uploads. If no file exists there, no request is sent.
     */
    private String overFilename = Environment.getExternalStorageDirectory()+"/record/"+"aicc_swlogin"+".wav";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shengwenrenzheng);
        CompactUtil.setTranslucentStatus(getWindow());
        // The views must be bound in initView before anything touches them. doNetWork runs last,
        // so the token request starts only once the screen is ready.
        dealFloaingView();
        initView();
        initPermission();
        createFilder();
        doNetWork();
    }

    public void initView() {
        // Captured once here. A later change in screen width does not update the waveform width
        // that startRecord computes.
        swidth = getResources().getDisplayMetrics().widthPixels;
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        rl_voice = findViewById(R.id.rl_voice);
        waveSfv = findViewById(R.id.wavesfv);
        im_voice = findViewById(R.id.im_voice);

        rl_weirenzheng = findViewById(R.id.rl_weirenzheng);
        rl_yirenzheng = findViewById(R.id.rl_yirenzheng);
        tv_action1 = findViewById(R.id.tv_action1);
        tv_action2 = findViewById(R.id.tv_action2);
        tv_result = findViewById(R.id.tv_result);
        mWaveView = findViewById(R.id.wave_view);

        tv_voice_error = findViewById(R.id.tv_voice_error);
        ll_voice_error = findViewById(R.id.ll_voice_error);

        // Only the back button's visibility is changed here. The two panels are switched further
        // down from the stored binding flag.
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        tv_action1.setOnClickListener(this);
        tv_action2.setOnClickListener(this);

        tv_title.setText("声纹认证");

        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(Color.parseColor("#2A8FF7"));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        // Press and release drive the recording. The wave animation and button look change on
        // every press, even when no token is held.
        rl_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN makes the view deliver the later ACTION_UP or
                // ACTION_CANCEL, both of which end the recording. Any other action returns false.
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The error line from a previous attempt is hidden as soon as a new press
                        // begins.
                        im_voice.setImageResource(R.mipmap.voice_white);
                        hideError();
                        rl_voice.setBackground(getThis().getResources().getDrawable(R.drawable.boder_voice2));
                        mWaveView.start();

                        // Recording needs the service token fetched by doNetWork. If it has not
                        // arrived yet, the press only shows a toast and the animation.
                        if(Utils.isEmpty(MyApplication.voice_access_token)){
                            Utils.showToast(getThis(),"获取声纹token失败");
                        }else{
                            startRecord();
                        }

                        result = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        im_voice.setImageResource(R.mipmap.voice_blue);
                        rl_voice.setBackground(getThis().getResources().getDrawable(R.drawable.boder_voice1));
                        mWaveView.stop();

                        // The same token check as on press, so stopRecord and the upload chain run
                        // only when a recording could have been started.
                        if(!Utils.isEmpty(MyApplication.voice_access_token)){
                            stopRecord();
                        }

                        result = true;
                        break;
                }
                return result;
            }
        });

        // The flag defaults to false when never saved. The "not yet verified" panel then shows,
        // and useVoiceUid will call bindVocalPrint rather than updateVocalPrint.
        bindVocalPrint = SpUtils.getBoolean(this, "bindVocalPrint", false);
        if (bindVocalPrint) {
            rl_yirenzheng.setVisibility(View.VISIBLE);
        } else {
            rl_weirenzheng.setVisibility(View.VISIBLE);
        }
    }

    public void createFilder(){
        // Makes the record folder on external storage. mkdirs also creates any missing parent
        // folders, and its result is not checked.
        String path = Environment.getExternalStorageDirectory() + "/record/";
        File file = new File(path);
        //如果文件夹不存在
        if(!file.exists()){
            //创建
            file.mkdirs();
        }
    }

    public void doNetWork() {
        // A token already held in MyApplication is reused, and nothing is requested.
        if (Utils.isEmpty(MyApplication.voice_access_token)) {
            NetWorkTools.voice_token(new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if (success) {
                        Log.i("tag", "【测试】声纹部分获取token成功");
                        // The verify call is made only after the token request reports success.
                        // Both outcomes are only logged, and the screen is not told.
                        NetWorkTools.voice_verify(new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean success, Object o) {
                                if (success) {
                                    Log.i("tag", "【测试】声纹部分验证权限token成功");
                                } else {
                                    Log.i("tag", "【测试】声纹部分验证权限token失败!!!");
                                }
                            }
                        });
                    } else {
                        Log.i("tag", "【测试】声纹部分获取token失败!!!");
                    }
                }
            });
        }
    }

    public void startRecord() {
        try {
            timeFlag.clear();
            // For the example rate of 16000 Hz, mono, 16-bit, the size comes from the platform and
            // differs per device.
            recBufSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNELCONGIFIGURATION, AUDIOENCODING);
            // A new AudioRecord is made on every press. Its buffer size matches the one handed to
            // WaveCanvas.Start below.
            audioRecord = new AudioRecord(AUDIO_SOURCE, FREQUENCY, CHANNELCONGIFIGURATION, AudioFormat.ENCODING_DEFAULT, recBufSize);
            waveCanvas = new WaveCanvas();
            // The waveform's centre line is half the surface height. A surface not yet laid out
            // has height 0, which gives a baseline of 0.
            waveCanvas.baseLine = waveSfv.getHeight() / 2;
            // WaveCanvas gets the recorder, the base file name "test" and U.DATA_DIRECTORY. The
            // Handler.Callback returns true for every message, which marks each message as
            // handled.
            waveCanvas.Start(audioRecord, recBufSize, waveSfv, mFileName, U.DATA_DIRECTORY, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            return true;
                        }
                    }, (swidth - DensityUtil.dip2px(10)) / 2,
                    ShengWenRenZhengActivity.this);
        } catch (Exception e) {
            // Any failure while setting up the recorder is only logged. The button still shows the
            // recording state until it is released.
            Log.i("tag", "【测试】startRecord Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        try {
            // Stop comes first, then the marks are cleared and the reference dropped. initWaveView
            // then looks for the files named after mFileName.
            waveCanvas.Stop();
            waveCanvas.clearMarkPosition();
            waveCanvas = null;
            // Post-processing and upload start from here. If this call is reached, no further
            // press is needed to send the sample.
            initWaveView();
        } catch (Exception e) {
            Log.i("tag", "【测试】stopRecord Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 录音完成---wav
     */
    private void initWaveView() {
        String newName = "aicc_swlogin";

        if (newName == null || "".equals(newName)) {
            newName = System.currentTimeMillis() + "";
        }

        // Expected outputs of the last recording: "test.wav" and "test.pcm" in U.DATA_DIRECTORY.
        mFile = new File(U.DATA_DIRECTORY + mFileName + ".wav");
        File oldPcm = new File(U.DATA_DIRECTORY + mFileName + ".pcm");

        // The rename and the PCM delete need both the WAV and the PCM from the last recording.
        // Otherwise a toast is shown and nothing is sent.
        if (mFile.exists() && oldPcm.exists()) {
            File newNameFile_wav = new File(U.DATA_DIRECTORY + newName + ".wav");
            // Renames test.wav to aicc_swlogin.wav in the same folder. The result of renameTo is
            // not checked.
            mFile.renameTo(newNameFile_wav);

            oldPcm.delete();
        } else {
            Toast.makeText(getThis(), "你操作的文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hands off to the worker thread. This method returns at once on the touch thread.
        saveRingtone(newName);
    }

    /**
     * Runs on its own thread. It cuts the saved WAV into pieces between cut marks, merges the
     * pieces back into the same path, and then starts the upload. An exception shows an error,
     * and then no upload happens.
     */
    private void saveRingtone(final String name) {

        // Both the source WAV and the merged result use this path, for example U.DATA_DIRECTORY +
        // "aicc_swlogin.wav".
        final String outPath = U.DATA_DIRECTORY + name + ".wav";

        new Thread() {
            @Override
            public void run() {

                outFile = new File(outPath);
                try {
                    CheapWAV cheapWav = new CheapWAV();
                    // CheapWAV parses the file so that it can report its frame count and write
                    // frame ranges to new files.
                    cheapWav.ReadFile(new File(U.DATA_DIRECTORY + name + ".wav"));
                    int nsize = cheapWav.getNumFrames();
                    // cutPostion_temp is cleared before it is copied. Here cutPostion_use ends up
                    // as just {0,0} and {nsize,nsize}.
                    cutPostion_temp.clear();
                    cutPostion_use.clear();
                    long[] lg_f = {0, 0};
                    cutPostion_use.add(lg_f);
                    for (int i = 0; i < cutPostion_temp.size(); i++) {
                        cutPostion_use.add(cutPostion_temp.get(i));
                    }
                    long[] lg_e = {nsize, nsize};
                    cutPostion_use.add(lg_e);


                    cutPostion_use1.clear();
                    // Each gap between one mark's end and the next mark's start becomes a range,
                    // and gaps of zero are dropped. For example, marks {0,0}, {100,150}, {400,400}
                    // give [0,100] and [150,400]. With only the two end marks this gives one range
                    // [0,nsize], or none when nsize is 0.
                    for (int i = 0; i < cutPostion_use.size(); i++) {
                        if (i + 1 < cutPostion_use.size()) {
                            if ((cutPostion_use.get(i + 1)[0] - cutPostion_use.get(i)[1]) != 0) {
                                long[] lon = new long[]{cutPostion_use.get(i)[1], cutPostion_use.get(i + 1)[0]};
                                cutPostion_use1.add(lon);
                            }
                        }
                    }
                    // Temporary folder for the pieces. The string already has a leading slash, so
                    // the path may contain a double slash, which File accepts.
                    File out = new File(U.DATA_DIRECTORY + "/cut_files/");
                    if (!out.exists()) {
                        out.mkdirs();
                    }

                    cutPaths.clear();
                    for (int i = 0; i < cutPostion_use1.size(); i++) {
                        // Pieces are named cut_0.wav, cut_1.wav and so on, in range order. That
                        // order is the order they are merged in.
                        File outputFile = new File(U.DATA_DIRECTORY + "/cut_files/" + "cut_" + i + ".wav");

                        cutPaths.add(outputFile.getAbsolutePath());
                        // Writes the range's start frame and its frame count. For [150,400] that
                        // is start 150 and length 250. Both values are narrowed to int.
                        cheapWav.WriteFile(outputFile, ((int) cutPostion_use1.get(i)[0]), (int) (cutPostion_use1.get(i)[1] - cutPostion_use1.get(i)[0]));
                    }

                    // Removes U.DATA_DIRECTORY + "test.wav" if a file still exists under that
                    // name.
                    File file = new File(U.DATA_DIRECTORY + mFileName + ".wav");
                    if (file.exists()) {
                        file.delete();
                    }

                    //#判断是否达到合并条件
                    if (cutPaths.size() > 0) {
                        AudioUtils.mergeAudioFiles(outFile.getAbsolutePath(), cutPaths);

                    }

                    //#合并完成删除原文件
                    for (int i = 0; i < cutPaths.size(); i++) {
                        File f = new File(cutPaths.get(i));
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // File.delete removes a folder only when it is empty. If any piece is left
                    // behind, the cut_files folder stays.
                    out.delete();
                    cutPaths.clear();
                    Log.i("tag", "【测试】原始录音完成");
                    // Runs on this worker thread. testasrtoken starts yet another thread for the
                    // request.
                    testasrtoken();
                } catch (Exception e) {

                    e.printStackTrace();
                    // showError changes views, so the failure message is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError("录音处理失败");
                        }
                    });
                }
            }
        }.start();
    }

    private void initPermission() {
        // Storage permissions cover the record folder and WAV files. RECORD_AUDIO covers the
        // AudioRecord used in startRecord.
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.

            }
        }
        // Sized to the missing permissions, so toArray fills this array rather than allocating a
        // new one.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            // Only missing permissions are requested, with request code 123. With nothing missing,
            // no dialog appears.
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    /**
     * The grant result arrives here, and the body is empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void testasrtoken() {
        // The upload needs the merged WAV at overFilename. If that file is absent, the method
        // returns without a message.
        if(!Utils.isEmpty(overFilename)&&new File(overFilename).exists()){
            // filePath and fileName are fields, so the worker thread and the callbacks below read
            // these values.
            filePath = overFilename;
            fileName = "aicc_swlogin.wav";//注意名称后缀
            // OkHttp's enqueue does not block. The thread mainly keeps building the client and the
            // request off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(getThis()!=null){
                            ((Activity)getThis()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("tag", "【测试】开始网络请求fileName="+fileName+" , filePath="+filePath);
                                }
                            });
                        }
                        // A new client is built for each upload.
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .build();
                        MediaType mediaType = MediaType.parse("text/plain");
                        // Multipart form with the WAV under the field "audio", plus the fields
                        // "type" and "format". fileName becomes the part's file name, which is why
                        // it ends in ".wav".
                        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("audio", fileName,
                                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                                new File(filePath)))
                                .addFormDataPart("type", "digit_s6l8")
                                .addFormDataPart("format", ".wav")
                                .build();
                        // POSTs to Constant.VoiceUrl + "v1/asr/token". The service token from
                        // MyApplication goes in the Authorization header.
                        Request request = new Request.Builder()
                                .url(Constant.VoiceUrl + "v1/asr/token")
                                .method("POST", body)
                                .addHeader("Authorization", MyApplication.voice_access_token)
                                .build();

                        Call call = client.newCall(request);
                        // Callbacks run on an OkHttp worker thread, so every view change below is
                        // posted with runOnUiThread.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.e("onFailure: ", String.valueOf(e));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showError("网络连接失败");
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // The "data" field is itself a JSON string and is parsed a
                                    // second time. Missing fields or a null body throw, and the
                                    // catch below turns that into the read-again toast.
                                    String jsonString = response.body().string();
                                    String data = JSON.parseObject(jsonString).getString("data");
                                    JSONObject dataObj = JSON.parseObject(data);
                                    voice_session_id = dataObj.getString("session_id");
                                    voice_mToken = dataObj.getString("text");
                                    ((Activity)getThis()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("tag", "【测试】请求完成 data="+data);
                                            tv_result.setText("识别内容：" + voice_mToken);
                                        }
                                    });

                                    // Empty recognised text means nothing usable was spoken. The
                                    // user is asked to read the correct content, and no matching
                                    // is tried.
                                    if (!Utils.isEmpty(voice_mToken)) {
                                        // Asks the service whether this session's voiceprint
                                        // matches a known one. Every outcome ends in either
                                        // useVoiceUid or an add call.
                                        NetWorkTools.voice_match_with_session_id(voice_session_id, new NetWorkTools.RespListener() {
                                            @Override
                                            public void onResp(boolean success, Object o) {
                                                try {
                                                    if (success) {
                                                        JSONObject dataObj = (JSONObject) o;
                                                        // "match" and "match_info" come back as JSON strings
                                                        // nested inside the object, so each is parsed again
                                                        // before its fields are read.
                                                        String matchStr = dataObj.getString("match");
                                                        JSONObject match = JSON.parseObject(matchStr);
                                                        boolean is_match = match.getBoolean("is_match");
                                                        // A match with a score above 0 reuses its uid. A
                                                        // score of 0 or below, or no match at all, registers
                                                        // the voiceprint as new.
                                                        if (is_match) {
                                                            String match_infoStr = match.getString("match_info");
                                                            JSONObject match_info = JSON.parseObject(match_infoStr);
                                                            String uid = match_info.getString("uid");
                                                            double score = match_info.getDouble("score");
                                                            if (score > 0) {//有匹配记录
                                                                Log.i("tag", "【测试】有匹配记录");
                                                                useVoiceUid(uid);
                                                            } else {//无匹配记录
                                                                Log.i("tag", "【测试】无匹配记录进行声纹注册");
                                                                // Adds this session's voiceprint to the service. The
                                                                // new uid then goes through the same bind or update
                                                                // path as a matched uid.
                                                                NetWorkTools.voice_add_with_session_id(voice_session_id, new NetWorkTools.RespListener() {
                                                                    @Override
                                                                    public void onResp(boolean success, Object o) {
                                                                        try {
                                                                            if (success) {
                                                                                JSONObject dataObj = (JSONObject) o;
                                                                                String uid = dataObj.getString("uid");
                                                                                Log.i("tag", "【测试】声纹注册成功 uid=" + uid);
                                                                                useVoiceUid(uid);
                                                                            } else {
                                                                                showError("声纹注册失败");
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            // No match was reported, so the voiceprint is
                                                            // registered, exactly as in the score-0 branch
                                                            // above.
                                                            Log.i("tag", "【测试】无匹配记录进行声纹注册");
                                                            NetWorkTools.voice_add_with_session_id(voice_session_id, new NetWorkTools.RespListener() {
                                                                @Override
                                                                public void onResp(boolean success, Object o) {
                                                                    try {
                                                                        if (success) {
                                                                            JSONObject dataObj = (JSONObject) o;
                                                                            String uid = dataObj.getString("uid");
                                                                            Log.i("tag", "【测试】声纹注册成功 uid=" + uid);
                                                                            useVoiceUid(uid);
                                                                        } else {
                                                                            showError("声纹注册失败");
                                                                        }
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // The match call itself failed. Registration is
                                                        // still attempted, and its failure shows a different
                                                        // message from the two branches above.
                                                        NetWorkTools.voice_add_with_session_id(voice_session_id, new NetWorkTools.RespListener() {
                                                            @Override
                                                            public void onResp(boolean success, Object o) {
                                                                try {
                                                                    if (success) {
                                                                        JSONObject dataObj = (JSONObject) o;
                                                                        String uid = dataObj.getString("uid");
                                                                        Log.i("tag", "【测试】声纹注册成功 uid=" + uid);
                                                                        useVoiceUid(uid);
                                                                    } else {
                                                                        // Only this branch reports its failure with this
                                                                        // message. The other add failures show the
                                                                        // registration failure text.
                                                                        showError("认证失败");
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                    } else {
                                        ((Activity)getThis()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Posted to the UI thread because this runs inside
                                                // the OkHttp callback.
                                                Utils.showToast(getThis(), "请读出正确内容");
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                    // Covers parse errors and a missing "data" field. The user
                                    // sees the same prompt as for empty recognised text.
                                    if(getThis()!=null) {
                                        ((Activity) getThis()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.i("tag", "【测试】请求完成 Exception="+e.getMessage());
                                                Utils.showToast(getThis(), "请读出正确内容");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }catch(Exception e){
                        // Failures while building the request, such as a null token in the header,
                        // are only logged. The user is not told.
                        if(getThis()!=null) {
                            ((Activity) getThis()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("tag", "【测试】Exception " + e.getMessage());
                                }
                            });
                        }
                    }
                }
            }).start();

        }

    }

    /**
     * Sends the uid to the account. An existing binding is updated, and a new one is created
     * otherwise. On success both branches show the verified panel and save the flag, so the next
     * visit starts there.
     */
    public void useVoiceUid(String uid) {
        if (bindVocalPrint) {
            // Both listeners change views directly, so they depend on NetWorkTools delivering
            // results where views may be touched.
            NetWorkTools.updateVocalPrint(uid, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    try {
                        if (success) {
                            rl_weirenzheng.setVisibility(View.GONE);
                            rl_yirenzheng.setVisibility(View.VISIBLE);
                            bindVocalPrint = true;
                            // Persisting the flag keeps initView's panel choice in step with the
                            // server after a restart.
                            SpUtils.setBoolean(getThis(), "bindVocalPrint", true);
                            Utils.showToast(getThis(), "操作成功");
                        } else {
                            String err = (String) o;
                            // A failure text containing "PARAM_ERROR" is reported as the
                            // voiceprint already being verified by another user. Any other
                            // failure, or a null text, shows the generic network message.
                            if (err != null && err.contains("PARAM_ERROR")) {
                                showError("此声纹已被其它用户认证\n请解绑后再次尝试");
                            } else {
                                Utils.showToast(getThis(), "网络请求失败");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } else {
            // First-time binding. Success and failure handling match the update branch above.
            NetWorkTools.bindVocalPrint(uid, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    try {
                        if (success) {
                            rl_weirenzheng.setVisibility(View.GONE);
                            rl_yirenzheng.setVisibility(View.VISIBLE);
                            bindVocalPrint = true;
                            SpUtils.setBoolean(getThis(), "bindVocalPrint", true);
                            Utils.showToast(getThis(), "操作成功");
                        } else {
                            String err = (String) o;
                            if (err != null && err.contains("PARAM_ERROR")) {
                                showError("此声纹已被其它用户认证\n请解绑后再次尝试");
                            } else {
                                Utils.showToast(getThis(), "网络请求失败");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }
    }

    /**
     * Type 0 confirms a change of voiceprint, and type 1 confirms unbinding. Only the message and
     * the confirm action differ.
     */
    public void showMyDialog(final int type) {
        //构建带有view的自定义的布局的dialog
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

        // 创建自定义样式dialog
        mMyDialog = new MyDialog(this, 0, 0, view, R.style.DialogTheme);
        // Tapping outside the dialog or pressing back dismisses it with no action, like the cancel
        // button.
        mMyDialog.setCancelable(true);
        String message = "确认更换认证";
        // The message defaults to the change wording and is replaced only for type 1.
        if (type == 1) {
            message = "注销后将无法通过声纹进行登陆，确定解除该声纹绑定吗？";
        }
        mMyDialog.setParams(message, "确认", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the action, so it is gone before any network call
                // starts.
                if (mMyDialog != null) {
                    mMyDialog.dismiss();
                }
                switch (type) {
                    // Change makes no call here. It only reveals the recording panel below, and
                    // the next recording then goes through useVoiceUid's update path because
                    // bindVocalPrint is still true.
                    case 0:

                        break;
                    case 1:
                        // Unbinds on the server first. Only on success is the voiceprint removed
                        // from the service and the local flag cleared.
                        NetWorkTools.unbindVocalPrint(new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean success, Object o) {
                                try {
                                    if (success) {
                                        // The unbind result object is expected to be the
                                        // voiceprint id as a String. Anything else throws into the
                                        // empty catch.
                                        String vocalPrintId = (String) o;
                                        // Passes a null listener, so the result of the removal is
                                        // not awaited or reported.
                                        NetWorkTools.voice_remove(vocalPrintId, null);
                                        rl_yirenzheng.setVisibility(View.GONE);
                                        rl_weirenzheng.setVisibility(View.VISIBLE);
                                        bindVocalPrint = false;
                                        SpUtils.setBoolean(getThis(), "bindVocalPrint", false);
                                        Utils.showToast(getThis(), "注销成功");
                                    } else {
                                        Utils.showToast(getThis(), "注销失败");
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        break;
                }
                // A change shows the recording panel right away; an unbind waits for its result
                // above.
                if (type == 0) {
                    rl_yirenzheng.setVisibility(View.GONE);
                    rl_weirenzheng.setVisibility(View.VISIBLE);
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyDialog != null) {
                    mMyDialog.dismiss();
                }
            }
        });
        mMyDialog.show();
    }

    /**
     * Gives the anonymous listeners a way to reach this activity as a Context without writing the
     * qualified ShengWenRenZhengActivity.this.
     */
    public Context getThis() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still held when the screen closes is stopped, which releases the recorder.
        if (waveCanvas != null) {
            try {
                waveCanvas.Stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            waveCanvas = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_action1) {
            showMyDialog(0);
        } else if (id == R.id.tv_action2) {
            showMyDialog(1);
        }
    }

    /**
     * Changes views, so callers off the main thread post it through runOnUiThread, as saveRingtone
     * and onFailure do.
     */
    public void showError(String msg) {
        tv_voice_error.setText(msg);
        ll_voice_error.setVisibility(View.VISIBLE);
    }

    /**
     * Called on each new press, so an error from the previous attempt disappears when recording
     * starts again.
     */
    public void hideError() {
        ll_voice_error.setVisibility(View.GONE);
    }
}
