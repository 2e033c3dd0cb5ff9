/*
 * Callback set for accepted, refused and unlock outcomes of an answer.
 */
package com.hikvision.master.callin.interfaces;

public interface OnAnswerListener {

    void onAccepted();

    void onRefused();

    void onUnlock();
}
