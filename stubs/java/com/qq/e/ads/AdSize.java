/*
 * Stand-in (stubs/) for the GDT ad SDK, which is an ad service and is not rebuilt.
 */
package com.qq.e.ads;

public enum AdSize {
    BANNER
}
