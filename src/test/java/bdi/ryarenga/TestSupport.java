package bdi.ryarenga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bdi.ryarenga.adapters.Utils;

import backend.Backend;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start command share: the backend stand-in, and waiting for the app.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the backend stand-in (with the sample data when asked), points the app at it and logs
     * amani in.
     */
    public static Backend startBackend(boolean sample) throws Exception {
        syncClock();
        Backend backend = new Backend();
        if (sample) {
            backend.seed(Paths.get("stubs/backend/sample.json"));
        }
        backend.start();
        Utils.HOST = backend.host();
        Utils.HOST_MEDIA = backend.hostMedia();
        Utils.getSession(RuntimeEnvironment.getApplication()).login("amani", "amani@example.org", "", "");
        return backend;
    }

    /**
     * Sets Robolectric's clock, which the app reads, to this machine's, which the JDK reads.
     */
    public static void syncClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The row at a position of a list, scrolled into view and laid out.
     */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
