package com.tencent.ysdk.hadeslib;

/**
 * Stand-in for the Hades library's report callback interface.
 */
public interface HadesListener {

    void doReport(String event, String data);
}
