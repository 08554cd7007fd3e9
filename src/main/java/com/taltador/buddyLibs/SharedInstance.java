package com.taltador.buddyLibs;

public final class SharedInstance {
    private static SharedInstance instance = null;

    private SharedInstance() {
    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized SharedInstance getInstance() {
        // Create the instance on first use
        if (instance == null) {
            instance = new SharedInstance();
        }

        // Return the instance
        return instance;
    }
}
