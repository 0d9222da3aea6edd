package com.velvenia.sdo.utils;

/**
 * Result of a plugin call as reported to Unity. ERROR_FAIL_DETECT marks an upload that the
 * storage server refused after checking its content.
 */
public enum ErrorCode {
	/**
	 * Unity3DCallback sends name(), so renaming a constant changes the string the game receives.
	 */
	SUCCESS,
	ERROR_FAIL,
	ERROR_CANCEL,
	ERROR_FAIL_DETECT
}
