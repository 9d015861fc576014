/*
 * Hands out one shared, thread-safe sequence of turn numbers.
 */
package ir.dorsavik.radio.ui.player

import java.util.concurrent.atomic.AtomicInteger

internal object AdTurnController {
    private val counter = AtomicInteger(0)

    fun nextTurn(): Int {
        // Returns the value before incrementing, so calls yield 0, 1, 2.
        return counter.getAndIncrement()
    }
}
