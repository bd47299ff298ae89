package com.bralatro.user;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
