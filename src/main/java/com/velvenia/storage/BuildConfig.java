package com.velvenia.storage;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
