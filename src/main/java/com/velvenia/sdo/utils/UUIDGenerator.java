package com.velvenia.sdo.utils;

import java.util.UUID;

public class UUIDGenerator {
	/** A random UUID without its dashes: 32 lower-case hex characters. */
	public static String getUUID32() {
		// The 36-character form loses its four dashes, leaving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
