/*
 * Stand-in for the Linphone SIP engine (a device library, not rebuilt here): an in-memory core
 * with no network. The project README lists it.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
