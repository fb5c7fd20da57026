/*
 * Callback that receives a current position as a float.
 */
package com.pribevo.app.asiptest.voiceAbout;

public interface CurrentPosInterface {
    void onCurrentPosChanged(float currentPos);
}
