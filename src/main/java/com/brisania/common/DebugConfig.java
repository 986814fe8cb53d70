/*
 * Holds one process-wide flag, false by default and public, so any code can change it.
 */
package com.brisania.common;

/**
 * 是否记录log和统计
 */
public class DebugConfig {
    public static boolean debug = false;
}
