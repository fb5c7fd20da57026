/*
 * Holds the recording directory path, built once when the class loads.
 */
package com.pribevo.app.asiptest.voiceAbout;

import android.os.Environment;

/**
 * 录音文件目录（以"/"结尾）
 */
public class U {
    public static String DATA_DIRECTORY = Environment.getExternalStorageDirectory() + "/record/";
}
