package com.tencent.ysdk.module.icon;

/**
 * A message's control over the floating icon's bubble, carried by MsgItem.
 */
public interface IBubbleCommand {
}
