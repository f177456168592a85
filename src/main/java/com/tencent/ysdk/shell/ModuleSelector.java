/*
 * Provides five module-choice flags for the factory, each fixed to false.
 */
package com.tencent.ysdk.shell;

/**
 * Which of {@link ModuleFactory}'s modules to use. Nothing in the tree says what a selector reads,
 * so none is chosen and the factory uses its default module.
 */
public class ModuleSelector {

    public static boolean useFirst() {
        return false;
    }

    public static boolean useSecond() {
        return false;
    }

    public static boolean useThird() {
        return false;
    }

    public static boolean useFourth() {
        return false;
    }

    public static boolean useFifth() {
        return false;
    }
}
