/*
 * Ties an Android CancellationSignal to the value returned by g_2.b: cancelling the signal passes
 * that value to cancelJob, and a non-null argument to its G callback cancels the signal.
 */
package app.coroutines

import Z6.K_2
import Z6.g_2
import Z6.u0_2
import android.os.CancellationSignal

fun K_2.awaitCancellable(signal: CancellationSignal, block: suspend K_2.() -> Unit): u0_2 =
        launchCancellable(signal, block)

private fun K_2.launchCancellable(
        signal: CancellationSignal, block: suspend K_2.() -> Unit
): u0_2 {
    val job = g_2.b(this, null, null, block, 3, null)
    job.G(
            {
                if (it != null) {
                    signal.cancel()
                }
            }
    )

    signal.setOnCancelListener { cancelJob(job) }

    return job
}

private fun cancelJob(job: u0_2) {
    u0_2.a_2.a(job, null, 1, null)
}
