package com.privalio.mian;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
