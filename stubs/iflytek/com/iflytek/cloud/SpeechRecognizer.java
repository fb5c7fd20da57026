/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry here
 * serves: only the members the speech module calls.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One recognizer for the process. startListening records 16 kHz mono PCM through AudioRecord,
 * or reads the file named by asr_audio_path when it exists (a WAV header is skipped), and reports
 * the volume of each chunk; at stopListening (or the file's end) the DTMF digits found in the
 * audio come back as the result, and audio without digits gives error 10118. The listener is
 * called on the main thread.
 */
public class SpeechRecognizer {
    private static final int RATE = 16000;
    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean listening;
    private volatile boolean cancelled;

    /**
     * The InitListener is ignored, so its onInit never runs, unlike the SDK, which reports its
     * init result through it.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (listening) {
            return 20017;
        }
        listening = true;
        cancelled = false;
        // In the SDK asr_audio_path names a file to save the recorded audio to; this stub instead
        // reads its input from that file when it exists.
        final String path = params.get("asr_audio_path");
        new Thread("asr") {
            @Override
            public void run() {
                short[] pcm = path != null && new File(path).exists() ? readFile(path, listener) : record(listener);
                listening = false;
                if (cancelled || pcm == null) {
                    return;
                }
                final String digits = Dtmf.decode(pcm, pcm.length, RATE);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndOfSpeech();
                        if (digits.isEmpty()) {
                            listener.onError(new SpeechError(10118));
                        } else {
                            listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + digits + "\"}]}]}"), true);
                        }
                    }
                });
            }
        }.start();
        return 0;
    }

    private short[] record(final RecognizerListener listener) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        short[] all = new short[RATE * 60];
        int length = 0;
        audioRecord.startRecording();
        begin(listener);
        short[] chunk = new short[1600];
        // There is no end-of-speech detection: recording runs until stopListening, cancel or 60
        // seconds of audio, where the SDK also stops by itself after a pause.
        while (listening && length + chunk.length <= all.length) {
            int n = audioRecord.read(chunk, 0, chunk.length);
            if (n <= 0) {
                break;
            }
            System.arraycopy(chunk, 0, all, length, n);
            length += n;
            volume(listener, chunk, n);
        }
        audioRecord.stop();
        audioRecord.release();
        short[] pcm = new short[length];
        System.arraycopy(all, 0, pcm, 0, length);
        return pcm;
    }

    private short[] readFile(String path, RecognizerListener listener) {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] bytes = new byte[(int) new File(path).length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            int offset = read > 44 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F' ? 44 : 0;
            short[] pcm = new short[(read - offset) / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) ((bytes[offset + 2 * i] & 0xff) | (bytes[offset + 2 * i + 1] << 8));
            }
            begin(listener);
            volume(listener, pcm, pcm.length);
            return pcm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void begin(final RecognizerListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
    }

    private void volume(final RecognizerListener listener, short[] pcm, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        // 0 to 30, on a log scale of the chunk's RMS
        final int volume = (int) Math.max(0, Math.min(30, 30 * Math.log10(1 + Math.sqrt(sum / Math.max(1, n))) / 4.5));
        main.post(new Runnable() {
            @Override
            public void run() {
                // The data argument is always null here; the SDK passes the audio of the chunk
                // with it.
                listener.onVolumeChanged(volume, null);
            }
        });
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        cancelled = true;
        listening = false;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    public boolean isListening() {
        return listening;
    }
}
