package app.random

import C5.a_2
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Provides the [ThreadLocalRandom] of the current thread.
 */
class ThreadLocalRandomProvider : a_2() {
    /**
     * Returns the calling thread's generator, so the result must not be shared across threads.
     */
    override fun c(): Random {
        return ThreadLocalRandom.current()
    }
}
