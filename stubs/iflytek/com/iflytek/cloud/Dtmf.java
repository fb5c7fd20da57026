/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry here
 * serves: only the members the speech module calls.
 */
package com.iflytek.cloud;

/**
 * What the stand-in "recognises": the DTMF digits keyed in 16-bit PCM audio (a tester keys
 * digits where a person would speak). Each frame is checked with the Goertzel filter at the
 * eight DTMF frequencies; a digit counts once per run of frames that carry it.
 */
public class Dtmf {
    private static final int[] ROWS = {697, 770, 852, 941};
    private static final int[] COLS = {1209, 1336, 1477, 1633};
    private static final String KEYS = "123A456B789C*0#D";

    /** Power of one frequency in a frame, as the mean power of a sine of that amplitude. */
    public static double power(short[] pcm, int from, int n, int sampleRate, double freq) {
        double coeff = 2 * Math.cos(2 * Math.PI * freq / sampleRate);
        double s1 = 0, s2 = 0;
        for (int i = from; i < from + n; i++) {
            double s = pcm[i] + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return 2 * (s1 * s1 + s2 * s2 - coeff * s1 * s2) / ((double) n * n);
    }

    /** The digit keyed in a frame, or 0. */
    static char digit(short[] pcm, int from, int n, int sampleRate) {
        double total = 0;
        for (int i = from; i < from + n; i++) {
            total += (double) pcm[i] * pcm[i];
        }
        total /= n;
        int row = strongest(pcm, from, n, sampleRate, ROWS);
        int col = strongest(pcm, from, n, sampleRate, COLS);
        if (row < 0 || col < 0) {
            return 0;
        }
        double pr = power(pcm, from, n, sampleRate, ROWS[row]);
        double pc = power(pcm, from, n, sampleRate, COLS[col]);
        return pr + pc > 0.4 * total ? KEYS.charAt(row * 4 + col) : 0;
    }

    private static int strongest(short[] pcm, int from, int n, int sampleRate, int[] freqs) {
        int best = -1;
        double max = 0, second = 0;
        for (int i = 0; i < freqs.length; i++) {
            double p = power(pcm, from, n, sampleRate, freqs[i]);
            if (p > max) {
                second = max;
                max = p;
                best = i;
            } else if (p > second) {
                second = p;
            }
        }
        // A tone must stand out of its group and be louder than a whisper (amplitude 300).
        return max > 4 * second && max > 45000 ? best : -1;
    }

    /** The digits keyed in the audio, in order. */
    public static String decode(short[] pcm, int length, int sampleRate) {
        int n = sampleRate / 50;
        StringBuilder digits = new StringBuilder();
        char last = 0;
        for (int from = 0; from + n <= length; from += n) {
            char d = digit(pcm, from, n, sampleRate);
            if (d != 0 && d != last) {
                digits.append(d);
            }
            last = d;
        }
        return digits.toString();
    }
}
