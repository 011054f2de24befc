package la.bible.catholique.viennenflagel;

import java.lang.ref.WeakReference;

import listeners.Listener;

/**
 * Wraps a listener in a weak reference
 */

public enum ListenerHolder {

    INSTANCE;

    public void holdListener(Listener input) {
        // The weak reference is not stored, so nothing is kept and the listener is left untouched.
        new WeakReference<>(input);
    }
}
