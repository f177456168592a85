/*
 * Keeps one module per name and runs each module's initModule exactly once.
 */
package com.tencent.ysdk.shell;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shell's modules by name; {@link #register} runs each module's initModule.
 */
public class ModuleRegistry {

    private static final ModuleRegistry instance = new ModuleRegistry();

    private final Map<String, ModuleBase> modules = new LinkedHashMap<>();

    public static ModuleRegistry getInstance() {
        return instance;
    }

    public synchronized void register(ModuleBase module) {
        // A duplicate name is ignored: the first module stays, and the second is neither stored
        // nor initialised.
        if (!modules.containsKey(module.name)) {
            modules.put(module.name, module);
            module.initModule();
        }
    }

    public synchronized ModuleBase getModule(String name) {
        return modules.get(name);
    }
}
