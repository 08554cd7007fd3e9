/*
 * Stand-in for the Linphone media-stream logger: joins its arguments and hands them to Android's
 * log.
 */
package org.linphone.mediastream;

public final class Log {
    private Log() {
    }

    public static void d(Object... objects) {
        android.util.Log.d("Linphone", join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e("Linphone", join(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder text = new StringBuilder();
        for (Object object : objects) {
            text.append(object);
        }
        return text.toString();
    }
}
