package activity.result;

import androidx.lifecycle.t_2;

import java.util.ArrayList;

/**
 * Жизненный цикл владельца и зарегистрированные на нём наблюдатели.
 */
public final class LifecycleRecord {

    /**
     * Жизненный цикл владельца.
     */
    public final t_2 lifecycle;

    /**
     * Зарегистрированные наблюдатели.
     */
    public final ArrayList observers;

    public LifecycleRecord(t_2 lifecycle
    ) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList<>();
    }
}
