/*
 * Holds the game-side method name used when a payment succeeds.
 */
package sdk.bridge.common.constant;

/**
 * Names of the game's methods that the bridge calls back.
 */
public class CallbackMethods {
    public static final String PAY_SUCCESS = "OnPaySuccess";
}
