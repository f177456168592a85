/*
 * Serves as base class and as one shared map from stage class to its single instance. create must
 * run before get for a class, since get returns null for a class never created. context is set per
 * stage by the stage's own setter.
 */
package com.game.hotupdate.core.update.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the update stages, and the register of the stage made for each stage class: create
 * makes a stage and keeps it, get returns the one kept.
 */
public class StageFactory {
    public static Map<Class<?>, StageFactory> stages = new HashMap<Class<?>, StageFactory>();
    public Context context;

    public static <T extends StageFactory> T create(Class<T> type) {
        try {
            // newInstance needs a public no-argument constructor; any failure becomes an
            // IllegalStateException named after the class.
            T stage = type.newInstance();
            stages.put(type, stage);
            return stage;
        } catch (Exception e) {
            throw new IllegalStateException(type.getName(), e);
        }
    }

    public static <T extends StageFactory> T get(Class<T> type) {
        // cast of a missing entry returns null instead of throwing.
        return type.cast(stages.get(type));
    }
}
