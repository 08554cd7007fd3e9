package com.taltador.buddyLibs;

public final class SessionState {
    int callCount = 0;

    private static SessionState instance = null;

    private SessionState() {
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static final synchronized SessionState getInstance() {
        // Create the instance on first use
        if (instance == null) {
            instance = new SessionState();
        }

        // Return the instance
        return instance;
    }
}
