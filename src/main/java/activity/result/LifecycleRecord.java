package activity.result;

import base.LifecycleRegistry;

import java.util.ArrayList;

/**
 * Жизненный цикл владельца и зарегистрированные на нём наблюдатели.
 */
public final class LifecycleRecord {

    /**
     * Жизненный цикл владельца.
     */
    public final LifecycleRegistry lifecycle;

    /**
     * Зарегистрированные наблюдатели.
     */
    public final ArrayList observers;

    public LifecycleRecord(LifecycleRegistry lifecycle
    ) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList<>();
    }
}
