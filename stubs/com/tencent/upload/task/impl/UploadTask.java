// Stand-in for Tencent cloud upload (com.tencent.upload): sends a local file into the cloud in 8 KB
// chunks, reporting progress and state, waiting while paused, stopping when cancelled.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

abstract class UploadTask extends ITask {
	private final String filePath;
	private final String attribute;
	private final IUploadTaskListener listener;

	UploadTask(Const.FileType type, String bucket, String filePath, String attribute, IUploadTaskListener listener) {
		super(type, bucket);
		this.filePath = filePath;
		this.attribute = attribute;
		this.listener = listener;
	}

	abstract String destPath();

	@Override
	public boolean ready() {
		return filePath != null && new File(filePath).isFile();
	}

	@Override
	protected void onStateChanged(TaskState s) {
		listener.onUploadStateChange(s);
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		if (!proceed() || !change(TaskState.SENDING)) return;
		if (!cloud.checkAuth(auth)) {
			fail(CloudServer.ERR_AUTH);
			return;
		}
		String path = destPath();
		File dest = cloud.object(appid, bucket, path);
		dest.getParentFile().mkdirs();
		File src = new File(filePath);
		long total = src.length(), sent = 0;
		boolean whole = false;
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			for (int n; proceed() && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				sent += n;
				CloudServer.pace();
				listener.onUploadProgress(total, sent);
			}
			whole = sent == total;
		} catch (Exception e) {
			whole = false;
		}
		if (!whole) {
			dest.delete();
			if (getTaskState() != TaskState.CANCEL) fail(CloudServer.ERR_IO);
			return;
		}
		cloud.setAttribute(dest, attribute);
		if (change(TaskState.SUCCEED)) listener.onUploadSucceed(cloud.info(appid, bucket, fileType, path));
	}

	private void fail(int code) {
		if (change(TaskState.FAILED)) listener.onUploadFailed(code, CloudServer.message(code));
	}
}
