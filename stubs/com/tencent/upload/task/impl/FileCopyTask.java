// Stand-in for Tencent cloud upload (com.tencent.upload): copies an object within its bucket.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopyTask extends ITask {
	public interface IListener {
		void onSuccess(FileInfo result);

		void onFailure(int errorCode, String errorMsg);
	}

	private final String srcFileId;
	private final String destFileId;
	private final IListener listener;

	public FileCopyTask(Const.FileType type, String bucket, String srcFileId, String destFileId, IListener listener) {
		super(type, bucket);
		this.srcFileId = srcFileId;
		this.destFileId = destFileId;
		this.listener = listener;
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		File src = cloud.object(appid, bucket, srcFileId);
		int code = check(cloud, src);
		if (code == 0) {
			try {
				File dest = cloud.object(appid, bucket, destFileId);
				dest.getParentFile().mkdirs();
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				listener.onSuccess(cloud.info(appid, bucket, fileType, destFileId));
				return;
			} catch (Exception e) {
				code = CloudServer.ERR_IO;
			}
		}
		listener.onFailure(code, CloudServer.message(code));
	}
}
