package solvivan.org.homeba_cn

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until the condition holds (network answers arrive on other threads). */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline uses the wall clock, because idle() does not move real time.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Posted work runs first, so a result posted from a network thread can meet the condition
        // on this pass.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        // Other threads get time to post before the next pass.
        Thread.sleep(10)
    }
}

/** Lets the main looper's clock run on (Handler.postDelayed). */
fun idleFor(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
