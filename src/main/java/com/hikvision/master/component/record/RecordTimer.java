/*
 * Runs one background thread that calls each registered callback about once per second. The thread
 * is started by the first registration and stopped and joined when the last callback is removed.
 * The callback list has its own lock, which is held while callbacks run, so a blocking callback
 * delays registration changes.
 */
package com.hikvision.master.component.record;

import java.util.Iterator;
import java.util.LinkedList;

class RecordTimer implements Runnable {
    private static RecordTimer mInstance = null;

    private Thread mThread = null;

    /**
     * Volatile so the loop sees a quit request set by another thread; the loop checks it only
     * after its sleep and its pass over the callbacks.
     */
    private volatile boolean mQuitFlag = false;

    public static synchronized RecordTimer getInstance() {
        if (mInstance == null) {
            mInstance = new RecordTimer();
        }

        return mInstance;
    }

    private final LinkedList<IRecordTimerCallback> mObServerList = new LinkedList<IRecordTimerCallback>();

    public synchronized void registerRecordTimerCallback(IRecordTimerCallback callback) {
        synchronized (mObServerList) {
            mObServerList.add(callback);
        }

        if (mThread == null) {
            mQuitFlag = false;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    public synchronized void unregisterRecordTimerCallback(IRecordTimerCallback callback) {
        boolean isEmpty;
        synchronized (mObServerList) {
            mObServerList.remove(callback);
            isEmpty = mObServerList.isEmpty();
        }

        // 在列表锁之外等待计时线程退出，避免互相等待
        if (isEmpty == true && mThread != null) {
            mQuitFlag = true;
            try {
                // Callers, including RecordComponent.stopRecord, block here for up to about one
                // second plus one pass over the callbacks.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    @Override
    public void run() {
        while (mQuitFlag == false) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (mObServerList) {
                Iterator<IRecordTimerCallback> iter = mObServerList.iterator();
                while (iter.hasNext()) {
                    IRecordTimerCallback callback =  iter.next();
                    callback.OnRecordTimerCallback();
                }
            }
        }
    }

    public interface IRecordTimerCallback {
        void OnRecordTimerCallback();
    }
}
