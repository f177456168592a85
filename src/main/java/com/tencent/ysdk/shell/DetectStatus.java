/*
 * Holds only UN_DETECT, so every status value is that one.
 */
package com.tencent.ysdk.shell;

/**
 * The state of a {@link CooldownFlag}'s detection; nothing in the tree names a state past "not
 * detected yet".
 */
public enum DetectStatus {
    UN_DETECT
}
