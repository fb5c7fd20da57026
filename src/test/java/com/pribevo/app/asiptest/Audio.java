/*
 * Builds test audio in memory and feeds it to the code under test through Robolectric's
 * ShadowAudioRecord. keyed produces the samples, play installs them as the source that every
 * shadowed AudioRecord reads from, and wav saves them through StubServer.wav.
 */
package com.pribevo.app.asiptest;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;

/**
 * Test audio: 16 kHz mono PCM with DTMF digits keyed over a steady tone, played to the app's
 * AudioRecord in real time or written as a WAV file.
 */
public class Audio {
    static final int RATE = 16000;
    /**
     * Index k maps to row k/4 and column k%4, so '5' at index 5 uses 770 Hz and 1336 Hz.
     */
    private static final String KEYS = "123A456B789C*0#D";
    private static final int[] ROWS = {697, 770, 852, 941};
    private static final int[] COLS = {1209, 1336, 1477, 1633};

    /** The digits, each keyed for 100 ms after 100 ms of the steady tone alone (0 Hz: silence). */
    public static short[] keyed(String digits, double toneHz) {
        // n is 1600 samples, or 100 ms at RATE. There are 2·len+1 slots: even slots carry the tone
        // only, and odd slot 2k+1 carries digit k. So "12" gives 5 slots and 8000 samples, ending
        // on the tone.
        int n = RATE / 10;
        short[] pcm = new short[n * (2 * digits.length() + 1)];
        for (int i = 0; i < pcm.length; i++) {
            double t = (double) i / RATE;
            // The peak of 3000 + 6000 + 6000 = 15000 stays within short range, so the cast never
            // wraps.
            double v = toneHz > 0 ? 3000 * Math.sin(2 * Math.PI * toneHz * t) : 0;
            int slot = i / n;
            if (slot % 2 == 1) {
                // A character not in KEYS gives k = -1. Since -1 % 4 is -1, the COLS lookup then
                // throws.
                int k = KEYS.indexOf(digits.charAt(slot / 2));
                v += 6000 * Math.sin(2 * Math.PI * ROWS[k / 4] * t) + 6000 * Math.sin(2 * Math.PI * COLS[k % 4] * t);
            }
            pcm[i] = (short) v;
        }
        return pcm;
    }

    /** Plays the audio to every AudioRecord, paced like a microphone, then silence. */
    public static void play(final short[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The read position persists across calls, so each read continues where the previous
            // one stopped, for whichever AudioRecord is reading.
            int pos;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // The sleep lasts a quarter of the audio's duration. 1600 shorts is 100 ms of
                    // audio and gives a 25 ms sleep, while fewer than 64 shorts round down to 0.
                    Thread.sleep(sizeInShorts * 1000L / RATE / 4);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = pos < pcm.length ? pcm[pos++] : 0;
                }
                // The full requested count is always reported. After the data runs out, the rest
                // is filled with zeros.
                return sizeInShorts;
            }

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // With an odd byte count, the last byte is left untouched.
                short[] s = new short[sizeInBytes / 2];
                int n = readInShortArray(s, 0, s.length, isBlocking);
                for (int i = 0; i < n; i++) {
                    audioData[offsetInBytes + 2 * i] = (byte) s[i];
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (s[i] >> 8);
                }
                return 2 * n;
            }
        });
    }

    public static File wav(File file, short[] pcm) throws IOException {
        // asShortBuffer takes the byte buffer's little-endian order, so each sample is stored low
        // byte first.
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(2 * pcm.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        // Files.write creates the file or truncates an existing one before writing.
        java.nio.file.Files.write(file.toPath(), stubserver.StubServer.wav(bytes.array(), RATE));
        return file;
    }
}
