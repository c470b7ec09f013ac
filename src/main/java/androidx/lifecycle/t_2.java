package androidx.lifecycle;

import java.util.ArrayList;

/** The activity's lifecycle: its current state ({@link #c_2}) and the observers told of each move. */
public final class t_2 {
    public Lifecycle.State c_2 = Lifecycle.State.INITIALIZED;
    private final ArrayList<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onStateChanged(Lifecycle.State state);
    }

    public final void a(Observer observer) {
        observers.add(observer);
    }

    public final void remove(Observer observer) {
        observers.remove(observer);
    }

    public final void moveTo(Lifecycle.State state) {
        c_2 = state;
        for (Observer observer : new ArrayList<>(observers)) observer.onStateChanged(state);
    }
}
