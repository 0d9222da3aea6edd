// Stand-in for Tencent cloud upload (com.tencent.upload): a task UploadManager runs, with its id and
// state (pause, resume and cancel move it).
package com.tencent.upload.task;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ITask {
	public enum TaskState {
		WAITING, SENDING, PAUSE, CANCEL, SUCCEED, FAILED
	}

	public static class CmdTaskRsp {
		public String msg;
		public Dentry inode;
	}

	private static final AtomicInteger ids = new AtomicInteger();
	private final int taskId = ids.incrementAndGet();
	private TaskState state = TaskState.WAITING;
	protected final Const.FileType fileType;
	protected String bucket;
	protected String auth;

	protected ITask(Const.FileType fileType, String bucket) {
		this.fileType = fileType;
		this.bucket = bucket;
	}

	/** Runs against appid's objects in the cloud, on UploadManager's worker thread. */
	public abstract void run(String appid, CloudServer cloud);

	/** Whether the task can be sent at all. */
	public boolean ready() {
		return true;
	}

	public int getTaskId() {
		return taskId;
	}

	public synchronized TaskState getTaskState() {
		return state;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public synchronized boolean pause() {
		return (state == TaskState.WAITING || state == TaskState.SENDING) && change(TaskState.PAUSE);
	}

	public synchronized boolean resume() {
		return state == TaskState.PAUSE && change(TaskState.SENDING);
	}

	public synchronized boolean cancel() {
		return change(TaskState.CANCEL);
	}

	/** Moves to s unless the task has ended (cancelled, succeeded or failed). */
	protected synchronized boolean change(TaskState s) {
		if (state == TaskState.CANCEL || state == TaskState.SUCCEED || state == TaskState.FAILED) return false;
		state = s;
		notifyAll();
		onStateChanged(s);
		return true;
	}

	protected void onStateChanged(TaskState s) {
	}

	/** Waits while paused; false once cancelled. */
	protected synchronized boolean proceed() {
		while (state == TaskState.PAUSE) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return state != TaskState.CANCEL;
	}

	/** Deletes the stored object; 0 or the cloud's error code. */
	protected int delete(String appid, CloudServer cloud, String fileId) {
		File f = cloud.object(appid, bucket, fileId);
		int code = check(cloud, f);
		return code == 0 && !f.delete() ? CloudServer.ERR_IO : code;
	}

	/** 0 when the sign holds and the object exists, else the cloud's error code. */
	protected int check(CloudServer cloud, File object) {
		return !cloud.checkAuth(auth) ? CloudServer.ERR_AUTH : object.isFile() ? 0 : CloudServer.ERR_NOT_FOUND;
	}
}
