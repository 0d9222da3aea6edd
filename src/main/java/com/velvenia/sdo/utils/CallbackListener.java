/*
 * Single-method callback that hands one result of type T back.
 */
package com.velvenia.sdo.utils;

public interface CallbackListener<T>
{
	void callback(T result);
}
