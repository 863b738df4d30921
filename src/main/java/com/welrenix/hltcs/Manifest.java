package com.welrenix.hltcs;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission string declared by the app manifest; the value carries the application id as its
     * prefix.
     */
    public static final String TT_PANGOLIN = "com.welrenix.hltcs.openadsdk.permission.TT_PANGOLIN";
  }
}
