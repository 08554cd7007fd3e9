/*
 * Stand-in for the Facebook SDK: where the results of its screens would go.
 */
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
