/*
 * Picks and caches the shell module. getModule asks ModuleSelector in a fixed order and returns
 * the first matching module, falling back to the default one. getCommonModule does not consult the
 * selector. Every getter keys the shared moduleCache by the class name of the module it creates,
 * so once a module exists, later calls return the cached instance instead of a new one.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

public class ModuleFactory {

    /**
     * Cache keys taken from Class.getName, so each key is the fully qualified name of the module
     * class stored under it.
     */
    public static final String firstModuleClassName = FirstShellModule.class.getName();
    public static final String secondModuleClassName = SecondShellModule.class.getName();
    public static final String thirdModuleClassName = ThirdShellModule.class.getName();
    public static final String fourthModuleClassName = FourthShellModule.class.getName();
    public static final String fifthModuleClassName = FifthShellModule.class.getName();
    public static final String defaultModuleClassName = DefaultShellModule.class.getName();
    public static final String commonModuleClassName = CommonShellModule.class.getName();

    /**
     * Raw map from module class name to instance, shared by all getters. Nothing here removes
     * entries, so a cached module stays for as long as the class is loaded.
     */
    public static Map moduleCache = new HashMap();

    /**
     * Order matters: when several selector checks are true, the earliest wins. For example,
     * useSecond and useFourth both true gives the second module. The default module's caching is
     * written inline here instead of in its own getter.
     */
    public static ShellModule getModule() {
        if (ModuleSelector.useFirst()) {
            return getFirstModule();
        } else if (ModuleSelector.useSecond()) {
            return getSecondModule();
        } else if (ModuleSelector.useThird()) {
            return getThirdModule();
        } else if (ModuleSelector.useFourth()) {
            return getFourthModule();
        } else if (ModuleSelector.useFifth()) {
            return getFifthModule();
        } else {
            if (moduleCache.containsKey(defaultModuleClassName)) {
                return (ShellModule) moduleCache.get(defaultModuleClassName);
            } else {
                ShellModule module = new DefaultShellModule();
                moduleCache.put(defaultModuleClassName, module);
                return module;
            }
        }
    }

    /**
     * getModule never returns this module, so callers must ask for the common module separately.
     */
    public static ShellModule getCommonModule() {
        if (moduleCache.containsKey(commonModuleClassName)) {
            return (ShellModule) moduleCache.get(commonModuleClassName);
        } else {
            ShellModule module = new CommonShellModule();
            moduleCache.put(commonModuleClassName, module);
            return module;
        }
    }

    /**
     * Each numbered getter uses the same check-then-create pattern. A direct call therefore
     * creates and caches that module even when the selector would not pick it.
     */
    public static ShellModule getFirstModule() {
        if (moduleCache.containsKey(firstModuleClassName)) {
            return (ShellModule) moduleCache.get(firstModuleClassName);
        } else {
            ShellModule module = new FirstShellModule();
            moduleCache.put(firstModuleClassName, module);
            return module;
        }
    }

    public static ShellModule getSecondModule() {
        if (moduleCache.containsKey(secondModuleClassName)) {
            return (ShellModule) moduleCache.get(secondModuleClassName);
        } else {
            ShellModule module = new SecondShellModule();
            moduleCache.put(secondModuleClassName, module);
            return module;
        }
    }

    public static ShellModule getThirdModule() {
        if (moduleCache.containsKey(thirdModuleClassName)) {
            return (ShellModule) moduleCache.get(thirdModuleClassName);
        } else {
            ShellModule module = new ThirdShellModule();
            moduleCache.put(thirdModuleClassName, module);
            return module;
        }
    }

    public static ShellModule getFourthModule() {
        if (moduleCache.containsKey(fourthModuleClassName)) {
            return (ShellModule) moduleCache.get(fourthModuleClassName);
        } else {
            ShellModule module = new FourthShellModule();
            moduleCache.put(fourthModuleClassName, module);
            return module;
        }
    }

    public static ShellModule getFifthModule() {
        if (moduleCache.containsKey(fifthModuleClassName)) {
            return (ShellModule) moduleCache.get(fifthModuleClassName);
        } else {
            ShellModule module = new FifthShellModule();
            moduleCache.put(fifthModuleClassName, module);
            return module;
        }
    }
}
