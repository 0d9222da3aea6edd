// Stand-in for Tencent cloud upload (com.tencent.upload): uploads a photo; the cloud names it.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.IUploadTaskListener;

import java.util.UUID;

public class PhotoUploadTask extends UploadTask {
	private final String fileId = UUID.randomUUID().toString();

	public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
		super(Const.FileType.Photo, null, filePath, null, listener);
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	@Override
	String destPath() {
		return fileId;
	}
}
