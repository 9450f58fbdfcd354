// Stand-in for the GDT SDK interface AdData, written for this project's tests and example; not the real SDK.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();
}
