/*
 * Exposes the package's custom push permission name as a constant for code that declares or checks
 * it.
 */
package com.cydatro.metalsoldier.baidu;

public final class Manifest {
  public static final class permission {
    public static final String baidu="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.cydatro.metalsoldier.baidu";
  }
}
