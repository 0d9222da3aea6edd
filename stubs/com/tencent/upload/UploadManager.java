// Stand-in for Tencent cloud upload (com.tencent.upload): runs upload and command tasks against
// one app id's objects in the loopback cloud (CloudServer), each on a worker thread.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
	private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "UploadManager");
		t.setDaemon(true);
		return t;
	});
	private final String appid;
	private final Map<Integer, ITask> tasks = new ConcurrentHashMap<>();

	public UploadManager(Context context, String appid, Const.FileType type, String persistenceId) {
		this.appid = appid;
	}

	/** False when the task cannot be sent (an upload whose local file is missing). */
	public boolean upload(ITask task) {
		return sendCommand(task);
	}

	public boolean sendCommand(final ITask task) {
		if (!task.ready()) return false;
		tasks.put(task.getTaskId(), task);
		workers.execute(() -> {
			try {
				task.run(appid, CloudServer.get());
			} finally {
				tasks.remove(task.getTaskId());
			}
		});
		return true;
	}

	public boolean pause(int taskId) {
		ITask t = tasks.get(taskId);
		return t != null && t.pause();
	}

	public boolean resume(int taskId) {
		ITask t = tasks.get(taskId);
		return t != null && t.resume();
	}

	public boolean cancel(int taskId) {
		ITask t = tasks.get(taskId);
		return t != null && t.cancel();
	}
}
