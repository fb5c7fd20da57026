package com.pribevo.app.asiptest.voiceAbout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 录音时WaveCanvas在上面画波形
 */
public class WaveSurfaceView extends SurfaceView {

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}
