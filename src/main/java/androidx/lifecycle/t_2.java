package androidx.lifecycle;

import java.util.ArrayList;

/** The activity's lifecycle: its current state ({@link #c_2}) and the observers told of each move. */
public final class t_2 {
    public m_2 c_2 = m_2.INITIALIZED;
    private final ArrayList<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onStateChanged(m_2 state);
    }

    public final void a(Observer observer) {
        observers.add(observer);
    }

    public final void remove(Observer observer) {
        observers.remove(observer);
    }

    public final void moveTo(m_2 state) {
        c_2 = state;
        for (Observer observer : new ArrayList<>(observers)) observer.onStateChanged(state);
    }
}
