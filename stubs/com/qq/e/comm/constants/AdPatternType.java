// Stand-in for the GDT SDK class AdPatternType, written for this project's tests and example; not the real SDK.
package com.qq.e.comm.constants;

public class AdPatternType {
    public static final int NATIVE_IMAGE = 1;
    public static final int NATIVE_VIDEO = 2;
}
