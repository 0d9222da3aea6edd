// Stand-in for Tencent's downloader library (com.tencent.download): the cancel and report state of one download.
package com.tencent.download.common.thread.pool;

public class TaskState {
	private volatile boolean cancelled;
	private volatile boolean reported;

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported() {
		reported = true;
	}
}
