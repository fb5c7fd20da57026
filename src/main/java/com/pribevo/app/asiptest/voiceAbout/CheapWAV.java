/*
 * Parses a WAV file fully in memory into its sample rate, channel count and raw PCM bytes, then
 * writes frame-aligned slices of that PCM through AudioUtils.writeWav. ReadFile must succeed
 * before getNumFrames or WriteFile are used, because both divide or multiply by the channel count
 * it sets.
 */
package com.pribevo.app.asiptest.voiceAbout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取16位PCM的wav，按帧（每帧1024个采样）截取写出
 */
public class CheapWAV {
    static final int SAMPLES_PER_FRAME = 1024;
    int sampleRate;
    int channels;
    /**
     * This stays empty until ReadFile finds a data chunk.
     */
    byte[] pcm = new byte[0];

    public void ReadFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // The loop repeats because a single read may return fewer bytes than requested. It
            // stops early at end of stream.
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
        } finally {
            in.close();
        }
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The file is rejected when it is shorter than 12 bytes or when either of the two header
        // signature words does not match.
        if (bytes.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a wav file");
        }
        // 依次查找fmt和data块
        for (int pos = 12; pos + 8 <= bytes.length; ) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746d66) {
                // Channels sit at offset 2 and the sample rate at offset 4 of the chunk payload,
                // which starts 8 bytes after pos. Bits per sample are not read, and 16 bits are
                // assumed everywhere.
                channels = b.getShort(pos + 10);
                sampleRate = b.getInt(pos + 12);
            } else if (id == 0x61746164) {
                // The length is clamped to the bytes actually present, so a truncated file still
                // yields its available samples. Parsing stops here, so format values come only
                // from chunks before this one.
                int length = Math.min(size, bytes.length - pos - 8);
                pcm = new byte[length];
                System.arraycopy(bytes, pos + 8, pcm, 0, length);
                return;
            }
            // A chunk with an odd size is followed by one pad byte, hence the added size & 1.
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data in wav file");
    }

    public int getNumFrames() {
        int samples = pcm.length / (2 * channels);
        // The count rounds up. One second of 16 kHz mono is 32000 bytes, or 16000 samples, which
        // is 15.6 frames and is reported as 16.
        return (samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
    }

    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int frameBytes = SAMPLES_PER_FRAME * 2 * channels;
        // Both ends are clamped, so a range that runs past the data gives a short or empty file.
        // For mono, frameBytes is 2048, so startFrame 2 with numFrames 3 copies bytes 4096 to
        // 10240.
        int start = Math.min(pcm.length, startFrame * frameBytes);
        int end = Math.min(pcm.length, (startFrame + numFrames) * frameBytes);
        byte[] part = new byte[end - start];
        System.arraycopy(pcm, start, part, 0, part.length);
        AudioUtils.writeWav(outputFile, part, sampleRate, channels);
    }
}
