/*
 * Copies the calls reported by getCalls into a new ArrayList, giving callers a resizable list
 * whose changes do not touch the core's array.
 */
package com.taltador.buddySupportMods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public final class CallUtils {

    public static final List<LinphoneCall> getActiveCalls(LinphoneCore core) {
        List<LinphoneCall> calls = new ArrayList<LinphoneCall>(Arrays.asList(core.getCalls()));
        return calls;
    }
}
