// Stand-in for Tencent cloud upload (com.tencent.upload): deletes a file.
package com.tencent.upload.task.impl;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

public class ObjectDeleteTask extends ITask {
	public interface IListener {
		void onSuccess(CmdTaskRsp result);

		void onFailure(int ret, String msg);
	}

	private final String fileId;
	private final IListener listener;

	public ObjectDeleteTask(Const.FileType type, String bucket, String fileId, int flag, IListener listener) {
		super(type, bucket);
		this.fileId = fileId;
		this.listener = listener;
	}

	@Override
	public void run(String appid, CloudServer cloud) {
		int code = delete(appid, cloud, fileId);
		if (code == 0) {
			CmdTaskRsp rsp = new CmdTaskRsp();
			rsp.msg = CloudServer.message(0);
			listener.onSuccess(rsp);
		} else {
			listener.onFailure(code, CloudServer.message(code));
		}
	}
}
