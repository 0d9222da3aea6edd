// Stand-in for Tencent cloud upload (com.tencent.upload): a file's directory entry.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

public class ObjectStatTask extends ITask {
	public interface IListener {
		void onSuccess(CmdTaskRsp result);

		void onFailure(int ret, String msg);
	}

	private final String fileId;
	private final IListener listener;

	public ObjectStatTask(Const.FileType type, String bucket, String fileId, int flag, IListener listener) {
		super(type, bucket);
		this.fileId = fileId;
		this.listener = listener;
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		int code = check(cloud, cloud.object(appid, bucket, fileId));
		if (code != 0) {
			listener.onFailure(code, CloudServer.message(code));
			return;
		}
		CmdTaskRsp rsp = new CmdTaskRsp();
		rsp.msg = CloudServer.message(0);
		rsp.inode = cloud.dentry(appid, bucket, fileType, fileId);
		listener.onSuccess(rsp);
	}
}
