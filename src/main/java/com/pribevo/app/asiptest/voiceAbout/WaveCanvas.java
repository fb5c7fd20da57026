/*
 * Drives one recording at a time. Start starts the AudioRecord and a loop thread that reads
 * samples, appends them to the .pcm file and an in-memory buffer, draws them, and posts each
 * block's peak to the callback on the main thread. Stop clears the flag, waits for the loop to
 * end, releases the AudioRecord and builds the .wav from the buffer. Start must precede Stop,
 * since Stop joins the thread that Start creates.
 */
package com.pribevo.app.asiptest.voiceAbout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音（16kHz单声道16位）：边录边把PCM写入path+audioName+".pcm"，并在WaveSurfaceView上以baseLine为中线画波形；
 * Stop()结束录音并在返回前写好path+audioName+".wav"
 */
public class WaveCanvas {

    /**
     * This is the pixel y of the waveform's centre line and also its amplitude scale. The caller
     * must set it before recording.
     */
    public int baseLine;
    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * The field is volatile so that the loop thread sees Stop's write.
     */
    private volatile boolean isRecording;
    /**
     * The lock guards this buffer, which is written by the loop thread and read by Stop.
     */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private String audioName, path;
    private int sampleRate;

    public void Start(final AudioRecord audioRecord, final int recBufSize, final WaveSurfaceView sfv, String audioName,
                      String path, final Handler.Callback callback, int draw_space, Context context) {
        this.audioRecord = audioRecord;
        this.audioName = audioName;
        this.path = path;
        // The rate is saved for the .wav header. The header's channel count is always written as
        // 1.
        this.sampleRate = audioRecord.getSampleRate();
        // File names are appended to path directly, so path must end with a separator.
        new File(path).mkdirs();
        isRecording = true;
        audioRecord.startRecording();
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        thread = new Thread("WaveCanvas") {
            @Override
            public void run() {
                // The buffer holds at least 320 shorts, which is 20 ms at 16 kHz.
                short[] buffer = new short[Math.max(recBufSize / 2, 320)];
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#2A8FF7"));
                try {
                    FileOutputStream pcm = new FileOutputStream(WaveCanvas.this.path + WaveCanvas.this.audioName + ".pcm");
                    while (isRecording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        // Error codes and empty reads are skipped, and the loop tries again while
                        // recording.
                        if (n <= 0) {
                            continue;
                        }
                        byte[] bytes = new byte[n * 2];
                        int max = 0;
                        for (int i = 0; i < n; i++) {
                            // Each sample is written low byte first, the order that WAV data and
                            // writeWav expect.
                            bytes[2 * i] = (byte) buffer[i];
                            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                            // The peak ranges from 0 to 32768, because abs is taken after widening
                            // to int.
                            max = Math.max(max, Math.abs(buffer[i]));
                        }
                        pcm.write(bytes);
                        synchronized (data) {
                            data.write(bytes);
                        }
                        draw(sfv, paint, buffer, n);
                        // The message carries what 0 and the block's peak in arg1, and is
                        // delivered to the callback on the main looper.
                        Message.obtain(handler, 0, max, 0).sendToTarget();
                    }
                    // The file is closed only when the loop ends normally. An exception skips the
                    // close and is only printed.
                    pcm.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void draw(WaveSurfaceView sfv, Paint paint, short[] buffer, int n) {
        SurfaceHolder holder = sfv.getHolder();
        // A frame is skipped when the surface is not ready, and lockCanvas can still return null.
        Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        int width = canvas.getWidth();
        for (int x = 0; x < width; x++) {
            // Column x reads sample x*n/width. At width 1080 with n 640, x=540 reads sample 320. A
            // full-scale sample draws baseLine pixels on each side of the centre.
            float amp = buffer[x * n / Math.max(width, 1)] / 32768f * baseLine;
            canvas.drawLine(x, baseLine - amp, x, baseLine + amp, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    public void Stop() throws Exception {
        isRecording = false;
        // Joining first ensures the thread never reads from a released AudioRecord, and that the
        // .pcm file is closed and the buffer complete before the .wav is built.
        thread.join();
        audioRecord.stop();
        audioRecord.release();
        byte[] pcm;
        synchronized (data) {
            pcm = data.toByteArray();
        }
        AudioUtils.writeWav(new File(path + audioName + ".wav"), pcm, sampleRate, 1);
    }

    /**
     * 录音时不做剪辑标记，没有要清除的
     */
    public void clearMarkPosition() {
    }
}
