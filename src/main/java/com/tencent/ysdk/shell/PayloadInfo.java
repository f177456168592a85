/*
 * A plain holder for a named string value with start and end times, exposed through getters and
 * setters that do no checks and derive nothing.
 */
package com.tencent.ysdk.shell;

public class PayloadInfo {
    public String name;
    public String value;
    public long startTime;
    public long endTime;

    public String getValue() {
        return this.value;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public long getStartTime() {
        return this.startTime;
    }

}
