/*
 * Runs a voiceprint login: the screen shows a generated digit code, and the user holds a button
 * and reads the code aloud. The clip is then checked both for the words spoken and for whose voice
 * it is. Pressing starts a WaveCanvas recording into files named after mFileName under
 * U.DATA_DIRECTORY. Releasing stops it and renames the WAV, then a worker thread re-cuts and
 * merges the audio before testasrtoken uploads the file at overFilename for recognition. Only if
 * the recognized text equals code is the session matched against enrolled voiceprints, and a
 * positive score logs the user in and opens HomeActivity. Every server step needs
 * MyApplication.voice_access_token, which doNetWork fetches at start when it is empty.
 */
package com.pribevo.app.asiptest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.pribevo.app.asiptest.bean.SWListBean;
import com.pribevo.app.asiptest.utils.CompactUtil;
import com.pribevo.app.asiptest.utils.Constant;
import com.pribevo.app.asiptest.utils.NetWorkTools;
import com.pribevo.app.asiptest.utils.Utils;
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
 * Clicks on the account-login link and the play button arrive through onClick. Recording is driven
 * by a touch listener instead, because it needs both the press and the release.
 */
public class ShengWenLoginActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "ShenWenLoginActivity";

    ImageView im_voice;

    private WaveSurfaceView waveSfv;

    private int swidth;

    /**
     * Cut bookkeeping for saveRingtone. cutPostion_temp holds cut marks as {start, end} frame
     * pairs. cutPostion_use wraps them with sentinels at frame 0 and at the last frame, and
     * cutPostion_use1 holds the gaps between marks that are kept. All of them, and cutPaths, are
     * filled on the worker thread.
     */
    private List<long[]> cutPostion_temp = new ArrayList<>();
    private List<long[]> cutPostion_use = new ArrayList<>();
    private List<long[]> cutPostion_use1 = new ArrayList<>();
    private List<String> cutPaths = new ArrayList<>();
    private List<Integer> timeFlag = new ArrayList<>();
    private int currentStatus = 0;

    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;;
    private static final int FREQUENCY = 16000;// 频率 16K
    private static final int CHANNELCONGIFIGURATION = AudioFormat.CHANNEL_IN_MONO;// 录制通道
    private static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;// 录制编码
    private AudioRecord audioRecord;
    private WaveCanvas waveCanvas;
    /**
     * Base name of the raw recording. It is passed to WaveCanvas.Start, and after stopping,
     * initWaveView looks for this name plus .wav and .pcm under U.DATA_DIRECTORY.
     */
    private String mFileName = "test";
    File mFile;

    /**
     * Minimum AudioRecord buffer for 16 kHz mono 16-bit audio. It is recomputed on each press and
     * passed to both the AudioRecord constructor and WaveCanvas.Start.
     */
    private int recBufSize;
    /**
     * The clip that play() plays back and testasrtoken uploads; createFilder makes its parent
     * folder in onCreate.
     */
    String overFilename = Environment.getExternalStorageDirectory()
            + "/record"
            + "/aicc_swlogin.wav";

    TextView tv_code;
    TextView tv_zhanghao_login;
    RelativeLayout rl_voice;
    /**
     * True while mMediaPlayer is playing. play() uses it to choose between starting and stopping,
     * and the completion listener clears it.
     */
    boolean isPlay;
    /**
     * The digits shown to the user, later compared with the text the recognition service returns.
     */
    String code;

    TextView tv_play;
    private MediaPlayer mMediaPlayer;

    /**
     * Set just before the upload thread starts and read inside it to build the multipart body.
     */
    String filePath;
    String fileName;
    /**
     * Target of the merged recording; it is assigned inside the saveRingtone thread before any
     * cutting happens.
     */
    protected File outFile;
    float mDensity;
    TextView tv_result;

    WaveView mWaveView;
    TextView tv_voice_error;
    LinearLayout ll_voice_error;

    /**
     * Enrolled voiceprints loaded by getList. voice_remove deletes the first entry's uid on the
     * server and then drops that entry here.
     */
    public List<SWListBean> swList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shengwenlogin);
        CompactUtil.setTranslucentStatus(getWindow());
        initView();
        initPermission();
        // The external record folder is made up front so overFilename always has a parent
        // directory before anything is recorded or played.
        createFilder();
        // Token fetch starts at once. A press before it succeeds only shows a toast and records
        // nothing.
        doNetWork();
    }

    public void initView() {
        swidth = getResources().getDisplayMetrics().widthPixels;
        tv_code = findViewById(R.id.tv_code);
        tv_zhanghao_login = findViewById(R.id.tv_zhanghao_login);
        rl_voice = findViewById(R.id.rl_voice);
        im_voice = findViewById(R.id.im_voice);
        tv_play = findViewById(R.id.tv_play);
        waveSfv = findViewById(R.id.wavesfv);
        tv_result = findViewById(R.id.tv_result);
        mWaveView = findViewById(R.id.wave_view);
        tv_voice_error = findViewById(R.id.tv_voice_error);
        ll_voice_error = findViewById(R.id.ll_voice_error);
        try {
            // If generating the code throws, a fixed code is shown instead, so the screen always
            // has digits to read.
            code = Utils.getFourRandom(6);
        }catch (Exception e){
            code = "517366";
        }

        tv_code.setText(code);
        tv_zhanghao_login.setOnClickListener(this);
        tv_play.setOnClickListener(this);

        // The WaveView pulse runs only while the button is held: it is started on ACTION_DOWN and
        // stopped on ACTION_UP or ACTION_CANCEL.
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(Color.parseColor("#2A8FF7"));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());

        rl_voice.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {



                // Returning true for ACTION_DOWN claims the gesture, which is what makes Android
                // deliver the later UP or CANCEL to this listener. Other actions return false and
                // are left to the view.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        im_voice.setImageResource(R.mipmap.voice_white);
                        hideError();
                        rl_voice.setBackground(ShengWenLoginActivity.this.getThis().getResources().getDrawable(R.drawable.boder_voice2));
                        mWaveView.start();
                        // The release branch repeats the same token test, so a press made while no
                        // token is cached neither starts nor stops a recording.
                        if(Utils.isEmpty(MyApplication.voice_access_token)){
                            Utils.showToast(ShengWenLoginActivity.this,"获取声纹token失败");
                        }else {
                            startRecord();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP, so a gesture taken over by a parent view still
                    // stops the recording and resets the button.
                    case MotionEvent.ACTION_CANCEL:
                        im_voice.setImageResource(R.mipmap.voice_blue);
                        rl_voice.setBackground(ShengWenLoginActivity.this.getThis().getResources().getDrawable(R.drawable.boder_voice1));
                        mWaveView.stop();

                        if(!Utils.isEmpty(MyApplication.voice_access_token)){
                            stopRecord();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Toggles playback of overFilename. A first call creates a MediaPlayer from the file and
     * starts it; a call while isPlay is true stops and releases it. A missing file only shows a
     * toast. Exceptions from create or start are swallowed, and isPlay stays false if start never
     * ran.
     */
    public void play(){
        File file = new File(overFilename);
        if(!file.exists()){
            Utils.showToast(this,"录音文件不存在");
        }else {
            if(!isPlay){
                try {
                    if(!Utils.isEmpty(overFilename)){
                        Uri fPath = Uri.fromFile(new File(overFilename));
                        mMediaPlayer = MediaPlayer.create(ShengWenLoginActivity.this.getThis(), fPath);
                        mMediaPlayer.start();
                        isPlay = true;
                        // When the clip ends on its own, the listener resets isPlay so the next
                        // tap starts playback again, and it releases the player it was given.
                        mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                isPlay = false;
                                if (mp!=null){
                                    mp.release();

                                }
                            }
                        });
                    }
                }catch (Exception e){

                }
            }else {
                try {
                    isPlay = false;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }catch (Exception e){

                }
            }
        }
    }
    /**
     * Returns this activity for use inside anonymous classes, where plain this would be the inner
     * object. It never returns null, so every null check on it below always passes.
     */
    public Context getThis(){
        return ShengWenLoginActivity.this;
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

        switch (v.getId()) {
            case R.id.tv_zhanghao_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen from the back stack, so going back from password
                // login does not return here.
                finish();
                break;
            case R.id.tv_play:
                play();
                break;
        }
    }

    /**
     * mkdirs also creates missing parent folders; its result is not checked.
     */
    public void createFilder() {
        String path = Environment.getExternalStorageDirectory()
                + "/record/";
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

    }

    /**
     * Runs only when no voice token is cached: it fetches one and, only after that succeeds, asks
     * the server to verify it. Both outcomes are only logged; the touch handler is what reacts
     * when the token is still empty.
     */
    public void doNetWork(){
        if(Utils.isEmpty(MyApplication.voice_access_token)){
            NetWorkTools.voice_token(new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if(success){
                        Log.i("tag","【测试】声纹部分获取token成功");
                        NetWorkTools.voice_verify(new NetWorkTools.RespListener() {
                            @Override
                            public void onResp(boolean success, Object o) {
                                if(success){
                                    Log.i("tag","【测试】声纹部分验证权限token成功");
                                } else {
                                    Log.i("tag","【测试】声纹部分验证权限token失败!!!");
                                }
                            }
                        });
                    } else {
                        Log.i("tag","【测试】声纹部分获取token失败!!!");
                    }
                }
            });

        }
    }

    /**
     * Fetches the enrolled voiceprint list and replaces swList with the parsed list field. The
     * success flag is not consulted, so the parse is attempted on any answer.
     */
    public void getList(View view){
        NetWorkTools.voice_list(new NetWorkTools.RespListener() {
            @Override
            public void onResp(boolean success, Object o) {
                // A failed or empty answer leaves no list, so nothing stale is removed later.
                swList = null;
                try {
                    JSONObject dataObj = (JSONObject)o;
                    String list = dataObj.getString("list");
                    if(!Utils.isEmpty(list)){
                        swList = JSON.parseArray(list, SWListBean.class);
                    }
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * Removes the first enrolled voiceprint by its uid. The entry is dropped from swList only
     * after the server reports success; with a null or empty list nothing is sent.
     */
    public void voice_remove(View view){
        if(swList == null || swList.size() <= 0){
            ;
        } else {
            String uid = swList.get(0).uid;
            NetWorkTools.voice_remove(uid, new NetWorkTools.RespListener() {
                @Override
                public void onResp(boolean success, Object o) {
                    if (success) {
                        swList.remove(0);
                    }
                }
            });
        }
    }

    public void startRecord() {
        try {
            // Creates a fresh AudioRecord and WaveCanvas on every press, so each hold produces its
            // own recording. Any exception, such as a recorder that cannot be built, is only
            // logged.
            timeFlag.clear();
            recBufSize = AudioRecord.getMinBufferSize(FREQUENCY,
                    CHANNELCONGIFIGURATION, AUDIOENCODING);
            audioRecord = new AudioRecord(AUDIO_SOURCE, FREQUENCY,
                    CHANNELCONGIFIGURATION, AudioFormat.ENCODING_DEFAULT, recBufSize);
            waveCanvas = new WaveCanvas();
            // The waveform baseline is the vertical middle of the surface; for example, a view 400
            // px tall draws around y = 200.
            waveCanvas.baseLine = waveSfv.getHeight() / 2;
            // The last width argument is half the screen width minus dip2px(10). On a 1080 px
            // screen where dip2px(10) gives 30, that is (1080 - 30) / 2 = 525.
            waveCanvas.Start(audioRecord, recBufSize, waveSfv, mFileName,
                    U.DATA_DIRECTORY, new Handler.Callback(){
                        @Override
                        public boolean handleMessage(Message message) {

                            return true;
                        }
                    }, (swidth - DensityUtil.dip2px(10))/2,this);

        } catch (Exception e) {
            Log.i("tag","【测试】startRecord Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        try {
            // Stopping comes first, then the marks are cleared and the canvas dropped, so the next
            // press builds a new one. If there is no canvas, the call throws and is logged, and
            // initWaveView is never reached, so nothing is uploaded.
            waveCanvas.Stop();
            waveCanvas.clearMarkPosition();
            waveCanvas = null;
            initWaveView();
        }
        catch (Exception e) {
            Log.i("tag","【测试】stopRecord Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * After a stop, both mFileName.wav and mFileName.pcm must exist in U.DATA_DIRECTORY. The WAV
     * is renamed to aicc_swlogin.wav and the PCM deleted before saveRingtone post-processes the
     * renamed file. If either file is missing, the method shows a toast and stops.
     */
    private void initWaveView() {
        String newName = "aicc_swlogin";
        if (newName == null || "".equals(newName)) {
            newName = System.currentTimeMillis() + "";
        }

        mFile = new File(U.DATA_DIRECTORY + mFileName + ".wav");
        File oldPcm = new File(U.DATA_DIRECTORY + mFileName + ".pcm");

        if (mFile.exists() && oldPcm.exists()) {
            File newNameFile_wav = new File(U.DATA_DIRECTORY + newName + ".wav");
            mFile.renameTo(newNameFile_wav);
            oldPcm.delete();
        } else {
            Toast
                    .makeText(ShengWenLoginActivity.this.getThis(), "你操作的文件不存在！", Toast.LENGTH_SHORT)
                    .show();
            // No fresh recording: an earlier one is not sent in its place.
            return;
        }
        saveRingtone(newName);
    }

    /**
     * Works off the UI thread. It reads the renamed WAV, keeps the stretches between cut marks,
     * writes each stretch to cut_N.wav, and merges the pieces into outPath. It then deletes the
     * pieces and starts the upload. Any exception posts a processing error to the UI thread.
     */
    private void saveRingtone(final String name) {
        final String outPath =U.DATA_DIRECTORY + name + ".wav";
        new Thread () {
            public void run() {
                outFile = new File(outPath);

                try {

                    CheapWAV cheapWav = new CheapWAV();
                    cheapWav.ReadFile(new File(U.DATA_DIRECTORY + name + ".wav"));
                    int numFrames = cheapWav.getNumFrames();

                    //开始截取音频
                    cutPostion_temp.clear();
                    cutPostion_use.clear();
                    long[] lg_f = {0L, 0L};
                    cutPostion_use.add(lg_f);
                    for(int i = 0; i< cutPostion_temp.size(); i ++){
                        cutPostion_use.add(cutPostion_temp.get(i));
                    }
                    long[] lg_e = {numFrames, numFrames};//添加默认截取终点
                    cutPostion_use.add(lg_e);

                    //截取列表起点和终点互调
                    cutPostion_use1.clear();
                    // Each kept segment runs from one mark's end to the next mark's start, and
                    // zero-length gaps are skipped. For example, marks {0,0}, {100,150}, {500,500}
                    // give {0,100} and {150,500}. With only the sentinels and numFrames = 500, the
                    // result is the single span {0,500}. With numFrames = 0, nothing is kept.
                    for(int i =0;i < cutPostion_use.size(); i ++){
                        if(i + 1 < cutPostion_use.size()){
                            if(cutPostion_use.get(i + 1)[0]- cutPostion_use.get(i)[1] != 0){
                                long[] lon  = {cutPostion_use.get(i)[1],cutPostion_use.get(i+1)[0]};
                                cutPostion_use1.add(lon);
                            }
                        }
                    }

                    //分段写入文件
                    File out = new File(U.DATA_DIRECTORY + "/cut_files/");

                    if(!out.exists()){
                        out.mkdirs();
                    }
                    cutPaths.clear();
                    for(int i = 0;i < cutPostion_use1.size(); i ++){
                        File outputFile = new File(U.DATA_DIRECTORY + "/cut_files/" + "cut_" + i + ".wav");
                        String outPath1 = outputFile.getAbsolutePath();
                        cutPaths.add(outPath1);
                        // WriteFile gets a start frame and a frame count, both narrowed from long
                        // to int; the segment {150,500} writes 350 frames starting at frame 150.
                        cheapWav.WriteFile(outputFile, (int)cutPostion_use1.get(i)[0], (int)(cutPostion_use1.get(i)[1]- cutPostion_use1.get(i)[0]));
                    }

                    // Removes any mFileName.wav left in the data directory, so the next stop does
                    // not find a stale file.
                    File file = new File(U.DATA_DIRECTORY + mFileName + ".wav");
                    if(file.exists()){
                        file.delete();
                    }

                    // Merging runs only when at least one segment was written; a zero-frame
                    // recording leaves outFile untouched.
                    if(cutPaths.size() > 0){
                        AudioUtils.mergeAudioFiles(outFile.getAbsolutePath(), cutPaths);
                    }
                    for(int i = 0; i < cutPaths.size(); i ++){
                        File f = new File(cutPaths.get(i));
                        if(f.exists()){
                            f.delete();
                        }
                    }

                    // The cut_files folder is deleted after its files, because File.delete only
                    // removes a directory that is empty.
                    out.delete();
                    cutPaths.clear();
                    Log.i("tag","【测试】原始录音完成");
                    // Called from this worker thread. testasrtoken starts its own thread and posts
                    // any view changes back to the UI thread.
                    testasrtoken();


                }catch (Exception e){
                    e.printStackTrace();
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



    /**
     * Asks only for the storage and microphone permissions that are not yet granted, using request
     * code 123. When all of them are granted, no dialog appears.
     */
    private void initPermission() {

        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };

        ArrayList<String> toApplyList = new ArrayList<>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.

            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


    }

    /**
     * Uploads overFilename for speech recognition. Only when the recognized digits equal code does
     * it ask the server to match the returned session against enrolled voiceprints. A match with a
     * positive score then triggers vocalPrintlogin for the matched uid. If the file does not
     * exist, the method does nothing.
     */
    public void testasrtoken(){
        if(!Utils.isEmpty(overFilename) && new File(overFilename).exists()){

                filePath = overFilename;
                fileName = "aicc_swlogin.wav";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ShengWenLoginActivity.this.getThis() != null) {
                                ((Activity)ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            Log.i("tag","【测试】开始网络请求fileName=" +fileName +" , filePath=" +  filePath);
                                    }
                                });
                            }

                            // A new client is built for each upload. The call is enqueued, so the
                            // callbacks below run on OkHttp's background thread, and every view
                            // change is posted with runOnUiThread.
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            MediaType mediaType = MediaType.parse("text/plain");
                            // Multipart form: the WAV goes in part audio under the fixed file
                            // name, with fixed type and format fields beside it.
                            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                    .addFormDataPart("audio",fileName,
                                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                                    new File(filePath)))
                                    .addFormDataPart("type","digit_s6l8")
                                    .addFormDataPart("format",".wav")
                                    .build();
                            Request request = new Request.Builder()
                                    .url(Constant.VoiceUrl + "v1/asr/token")
                                    .method("POST", body)
                                    .addHeader("Authorization",  MyApplication.voice_access_token)
                                    .build();
                            Call call = client.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("onFailure: ", String.valueOf(e));
                                    ((Activity) ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError("网络连接失败");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    try {
                                        final String jsonString = response.body().string();
                                        // data is read as a string and parsed a second time to get
                                        // session_id and the recognized text.
                                        String data = JSON.parseObject(jsonString).getString("data");
                                        JSONObject dataObj = JSON.parseObject(data);
                                        // Both values are kept in fields so the runnables posted
                                        // to the UI thread can read them after this callback
                                        // returns.
                                        voice_session_id = dataObj.getString("session_id");
                                       voice_mToken   = dataObj.getString("text");
                                        if (ShengWenLoginActivity.this.getThis() != null) {
                                            ((Activity) ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i("tag","【测试】请求完成 data=" + data);
                                                    tv_result.setText("识别内容："+ voice_mToken);
                                                }
                                            });
                                        }
                                        // The comparison is numeric. Empty text fails at once.
                                        // Text that is not a number makes parseLong throw into the
                                        // catch below, which shows the same code error.
                                        if(Utils.isEmpty(voice_mToken) || Long.parseLong(voice_mToken) != Long.parseLong(code)){

                                            ((Activity) ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showError("验证码错误");
                                                }
                                            });

                                        } else {
                                            ((Activity) ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The voiceprint match is requested with the session
                                                    // id returned alongside the recognized text.
                                                    NetWorkTools.voice_match_with_session_id(voice_session_id, new NetWorkTools.RespListener() {
                                                        @Override
                                                        public void onResp(boolean success, Object o) {
                                                            try {
                                                                if(success){
                                                                    JSONObject dataObj = (JSONObject) o;
                                                                    String matchStr = dataObj.getString("match");
                                                                    JSONObject match = JSON.parseObject(matchStr);
                                                                    // match arrives as JSON text and is parsed again. A
                                                                    // missing is_match or score makes unboxing throw,
                                                                    // and the catch turns that into a
                                                                    // verification-failure message.
                                                                    boolean is_match = match.getBoolean("is_match");
                                                                    if(is_match){
                                                                        String match_infoStr = match.getString("match_info");
                                                                        JSONObject match_info = JSON.parseObject(match_infoStr);
                                                                        String uid = match_info.getString("uid");
                                                                        Double score  = match_info.getDouble("score");
                                                                        // Only a positive score counts; zero or a negative
                                                                        // score is handled like no match.
                                                                        if(score >0){
                                                                            Log.i("tag","【测试】声纹验证通过 uid=" + uid);
                                                                            NetWorkTools.vocalPrintlogin(uid, new NetWorkTools.RespListener() {
                                                                                @Override
                                                                                public void onResp(boolean success, Object o) {
                                                                                    try {
                                                                                        // On login success, the home screen opens and this
                                                                                        // activity finishes. Otherwise the error row reports
                                                                                        // that no voiceprint is enrolled.
                                                                                        if(success){
                                                                                            Utils.showToast(getThis(),"声纹登录成功");
                                                                                            Intent intent = new Intent(getThis(), HomeActivity.class);
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                        } else {
                                                                                            showError("声纹未录入");
                                                                                        }
                                                                                    }catch (Exception e){

                                                                                    }
                                                                                }
                                                                            });

                                                                        } else {
                                                                            Log.i("tag","【测试】声纹验证未通过");
                                                                            showError("声纹未录入");
                                                                        }
                                                                    } else {
                                                                        Log.i("tag","【测试】声纹验证未通过");
                                                                        showError("声纹未录入");
                                                                    }


                                                                }
                                                            }catch (Exception e){
                                                                showError("声纹验证失败");
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                    }catch (Exception e){
                                        // Any failure while reading the response, including a
                                        // recognized text that is not a number, ends here and is
                                        // shown as a code error.
                                        if (ShengWenLoginActivity.this.getThis() != null) {
                                            ((Activity)ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i("tag","【测试】请求完成 Exception=" + e.getMessage());
                                                    showError("验证码错误");
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }catch (Exception e){
                            // Errors raised before the call is enqueued, such as while building
                            // the request, are only logged.
                            if (ShengWenLoginActivity.this.getThis() != null) {
                                ((Activity)ShengWenLoginActivity.this.getThis()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("tag","【测试】Exception " + e.getMessage());
                                    }
                                });
                            }
                        }
                    }
                }).start();
        }
    }

    /**
     * Written on OkHttp's thread in onResponse and read by the runnables it posts to the UI
     * thread.
     */
    String voice_session_id;
    String voice_mToken;
    /**
     * Puts the message into the error row and makes the row visible; the next press hides it again
     * through hideError. Both methods touch views, so they must run on the UI thread.
     */
    public void showError(String msg){
        tv_voice_error.setText(msg);
        ll_voice_error.setVisibility(View.VISIBLE);
    }
    public void hideError(){
        ll_voice_error.setVisibility(View.GONE);
    }
}
