/*
 * Stand-in for Google Play services tasks (a host service this machine lacks).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
