// Stand-in for Tencent cloud upload (com.tencent.upload): deletes a photo.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

public class FileDeleteTask extends ITask {
	public interface IListener {
		void onSuccess(Void result);

		void onFailure(int errorCode, String errorMsg);
	}

	private final String fileId;
	private final IListener listener;

	public FileDeleteTask(String fileId, Const.FileType type, String bucket, IListener listener) {
		super(type, bucket);
		this.fileId = fileId;
		this.listener = listener;
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		int code = delete(appid, cloud, fileId);
		if (code == 0) listener.onSuccess(null);
		else listener.onFailure(code, CloudServer.message(code));
	}
}
