/*
 * Lists the categories that a report event is filed under.
 */
package com.tencent.ysdk.shell;

/**
 * The category a report event is filed under: a plain event, a click or a view shown.
 */
public enum LoginCategory {
    Default,
    Click,
    Show
}
