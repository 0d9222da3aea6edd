// Stand-in for Tencent cloud upload (com.tencent.upload): uploads a file to the path given.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.IUploadTaskListener;

public class FileUploadTask extends UploadTask {
	private final String destPath;

	public FileUploadTask(String bucket, String filePath, String destPath, String attribute, IUploadTaskListener listener) {
		super(Const.FileType.File, bucket, filePath, attribute, listener);
		this.destPath = destPath;
	}

	@Override
	String destPath() {
		return destPath;
	}
}
