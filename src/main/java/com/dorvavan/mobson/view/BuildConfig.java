package com.dorvavan.mobson.view;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
