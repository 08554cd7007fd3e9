package com.taltador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyLibs.buddyLibService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.session.AppSession;
import com.stripe.android.Stripe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

/**
 * What the tests share: the stand-in backend, the call service, and the parts of Android that the
 * host (Robolectric) leaves to the test: starting services and activities, and waiting for
 * replies that arrive on other threads.
 */
public final class TestSupport {
    public static final String MOBILE = "447700900123";
    private static BackendServer backend;
    private static ServiceController<buddyLibService> service;

    static {
        // Retrofit hands replies to the main thread only on Android's VM, which it finds by name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The stand-in backend, reseeded, with the app pointed at it.
     */
    public static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        backend.reset();
        ApiConfig.baseHost = backend.url();
        new BuddyStore(app()).setApiUrl(backend.url());
        return backend;
    }

    /**
     * Stores the seeded account as sign-up does.
     */
    public static BuddyStore signIn() {
        BuddyStore store = new BuddyStore(app());
        store.setUsername(MOBILE);
        store.setAccountNo(backend == null ? "1001" : backend.accountId(MOBILE));
        store.setCountryCode("44");
        return store;
    }

    /**
     * Starts the call service, as Android does after startService.
     */
    public static void startCallService() {
        if (service == null) {
            service = Robolectric.buildService(buddyLibService.class).create().startCommand(0, 1);
        }
    }

    /**
     * Stops the call service if a test started it; tests call it when they end.
     */
    public static void stopCallService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /**
     * Starts every service the app asked for since the last call.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (buddyLibService.class.getName().equals(intent.getComponent().getClassName())) {
                startCallService();
            }
        }
    }

    /**
     * Opens the activity the given one started last, as Android would, and returns it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * network replies come from other threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app from its launcher, as a user does, and returns the screen it ends on. The
     * user allows the contacts when asked.
     */
    public static Activity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Launcher_1 launcher = Robolectric.buildActivity(Launcher_1.class).setup().get();
        waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The home screen of the signed-in seeded account, the call service running.
     */
    public static Home_4 openHome() {
        signIn();
        startCallService();
        Home_4 home = Robolectric.buildActivity(Home_4.class).setup().get();
        waitFor(() -> true);
        return home;
    }

    /**
     * Taps the row at the position of a laid-out RecyclerView, as a finger would.
     */
    public static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row at the position as the list shows it now, laid out on a phone-sized screen.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Puts back the app-wide state a test may have changed, so the next test starts as a fresh
     * install; tests call it when they end.
     */
    public static void reset() {
        stopCallService();
        Stripe.setTestToken(null);
        AppSession.reset();
        ApiConfig.porting = null;
        ApiConfig.portingNumber = "";
        ApiConfig.mobileNumber = "";
        ApiConfig.talkEntries.clear();
        ApiConfig.creditsPanelOpen = false;
        Launcher_1.contactList.clear();
    }

    /**
     * Points the app at a server that gives each request this answer, or first the answers the
     * caller enqueues; the caller shuts it down.
     */
    public static MockWebServer serverAnswering(MockResponse answer) throws IOException {
        MockWebServer server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(answer);
        server.setDispatcher(dispatcher);
        server.start();
        ApiConfig.baseHost = server.url("/").toString();
        new BuddyStore(app()).setApiUrl(ApiConfig.baseHost);
        return server;
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * The heading of the newest dialog that uses the app's common dialog layouts.
     */
    public static String dialogHeading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        TextView heading = dialog.findViewById(R.id.txtHeading);
        if (heading == null) {
            heading = dialog.findViewById(R.id.title);
        }
        return heading == null ? null : heading.getText().toString();
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtMessage);
        if (message == null) {
            message = dialog.findViewById(R.id.body);
        }
        return message.getText().toString();
    }
}
