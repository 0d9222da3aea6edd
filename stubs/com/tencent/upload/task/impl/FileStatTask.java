// Stand-in for Tencent cloud upload (com.tencent.upload): a photo's facts.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

public class FileStatTask extends ITask {
	public interface IListener {
		void onSuccess(FileInfo result);

		void onFailure(int errorCode, String errorMsg);
	}

	private final String fileId;
	private final IListener listener;

	public FileStatTask(String fileId, Const.FileType type, String bucket, IListener listener) {
		super(type, bucket);
		this.fileId = fileId;
		this.listener = listener;
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		int code = check(cloud, cloud.object(appid, bucket, fileId));
		if (code == 0) listener.onSuccess(cloud.info(appid, bucket, fileType, fileId));
		else listener.onFailure(code, CloudServer.message(code));
	}
}
