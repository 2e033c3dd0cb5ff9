/*
 * Runs call() for every instance on one shared single-thread executor, so tasks run one at a time
 * in the order they were submitted and a slow task delays all the rest. The value call() returns
 * is thrown away.
 */
package com.pelnezo.utils;

import com.hikvision.master.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行call()，异常只记录不抛出
 */
public abstract class SafeAsyncTask<T> {

	private static final String TAG = SafeAsyncTask.class.getSimpleName();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public abstract T call() throws Exception;

	public void execute() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					call();
				} catch (Exception e) {
					Logger.e(TAG, "call fail", e);
				}
			}
		});
	}
}
