package com.cydatro.metalsoldier.baidu;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
