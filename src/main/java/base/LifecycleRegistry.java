/*
 * Keeps the activity's current lifecycle state and tells each registered observer of every move,
 * even a move to the state it is already in.
 */
package base;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

/** The activity's lifecycle: its current state ({@link #currentState}) and the observers told of each move. */
public final class LifecycleRegistry {
    public Lifecycle.State currentState = Lifecycle.State.INITIALIZED;
    private final ArrayList<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onStateChanged(Lifecycle.State state);
    }

    public final void addObserver(Observer observer) {
        observers.add(observer);
    }

    public final void remove(Observer observer) {
        observers.remove(observer);
    }

    public final void moveTo(Lifecycle.State state) {
        currentState = state;
        // Looping over a copy lets an observer add or remove observers during notification without
        // a ConcurrentModificationException.
        for (Observer observer : new ArrayList<>(observers)) observer.onStateChanged(state);
    }
}
