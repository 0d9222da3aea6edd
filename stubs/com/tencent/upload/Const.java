// Stand-in for Tencent cloud upload (com.tencent.upload): the kinds of cloud storage.
package com.tencent.upload;

public class Const {
	public enum FileType {
		Photo, File
	}
}
