// Stand-in for Tencent cloud upload (com.tencent.upload): an object's id, url and facts
// (extendInfo: file_md5, file_size, and for photos photo_width, photo_height, file_type).
package com.tencent.upload.task.data;

import java.util.HashMap;
import java.util.Map;

public class FileInfo {
	public String fileId;
	public String url;
	public Map<String, String> extendInfo = new HashMap<>();
}
