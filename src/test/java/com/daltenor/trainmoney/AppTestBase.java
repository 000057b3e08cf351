package com.daltenor.trainmoney;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltenor.trainmoney.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Base of the app's tests: Robolectric creates MyApp from the manifest, the backend stand-in runs on
 * loopback (one per test JVM) and the JVM's http proxy points at it, and the session singleton and the
 * default event bus are dropped so each test starts from its own fresh preferences and subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The server is kept in a static field and started once, then reused by every later test.
        // Users and balances therefore carry over between tests, which is why each test registers
        // its own device id.
        if (server == null) {
            server = BackendServer.start();
        }
        // Re-pointed before every test, because a test may aim the proxy elsewhere and then fail
        // before restoring it.
        server.useAsProxy();
        server.setAdSwitch(false);
        // Clears the private static "instance" by reflection, so the next getInstance builds a
        // fresh session. The field name must match UserSession.
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops the default bus, so subscribers a failed test left registered get no events from
        // later tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 20 s wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the looper clock 50 ms, so delayed main-thread work falls due far
            // faster than real time.
            idle(50);
            try {
                // A short real pause gives background request threads time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock by the given time, running what falls due. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
