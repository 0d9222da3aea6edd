// Stand-in for Tencent cloud upload (com.tencent.upload): one object's directory entry (times in seconds).
package com.tencent.upload.task;

public class Dentry {
	public String name;
	public String sha;
	public String path;
	public String type;
	public String accessUrl;
	public String attribute;
	public long fileSize;
	public long fileLength;
	public long createTime;
	public long modifyTime;
}
