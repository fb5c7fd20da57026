/*
 * Builds WAV files from raw 16-bit little-endian PCM. writeWav prepends a fixed 44-byte header.
 * mergeAudioFiles reads each input with CheapWAV, concatenates their sample data in list order and
 * writes the result under a single header.
 */
package com.pribevo.app.asiptest.voiceAbout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * wav文件的写入与拼接（16位PCM）
 */
public class AudioUtils {

    /**
     * 把几个wav的音频依次拼成一个wav，格式取第一个文件的
     */
    public static void mergeAudioFiles(String outputPath, List<String> inputPaths) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        CheapWAV first = null;
        for (String path : inputPaths) {
            CheapWAV wav = new CheapWAV();
            wav.ReadFile(new File(path));
            if (first == null) {
                first = wav;
            }
            // Every input is held in memory, so a failed read throws before the output file is
            // created. The formats of later inputs are never compared with the first.
            pcm.write(wav.pcm);
        }
        // An empty list leaves first null, so this line throws NullPointerException.
        writeWav(new File(outputPath), pcm.toByteArray(), first.sampleRate, first.channels);
    }

    public static void writeWav(File file, byte[] pcm, int sampleRate, int channels) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the total length minus its first 8 bytes, which is why it is 36 +
        // length. For 16 kHz mono, the byte rate is 32000 and the block align is 2.
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(h.array());
            out.write(pcm);
        } finally {
            // The stream is closed even if a write fails. An existing file at that path is
            // overwritten.
            out.close();
        }
    }
}
