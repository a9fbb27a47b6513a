/*
 * Keeps up to a fixed number of objects in an array used as a stack. release and releaseUnique
 * push at index size, and acquire pops the most recently pushed item or returns null when empty.
 * The constructors differ only in capacity (a caller-given maxSize, or 256); acquire behaves the
 * same in both modes.
 */
package app.pool

import core.Poolable

class ObjectPool {
    fun acquire(): Any? {
        return when (mode) {
            0 -> {
                val s = size
                if (s <= 0) {
                    null
                } else {
                    val v = items[s - 1]
                    // Clearing the slot drops the pool's reference to the object it hands out.
                    items[s - 1] = null
                    size -= 1
                    v
                }
            }
            else -> {
                val s = size
                if (s > 0) {
                    val last = s - 1
                    val v = items[last]
                    items[last] = null
                    size = last
                    v
                } else null
            }
        }
    }

    /**
     * When the pool is full, the instance is silently dropped.
     */
    fun release(instance: Poolable?) {
        val s = size
        if (s < items.size) {
            items[s] = instance
            size = s + 1
        }
    }

    /**
     * Scans only the live slots for the same reference and throws if it finds one. It returns
     * false instead of storing when the pool is full.
     */
    fun releaseUnique(instance: Any): Boolean {
        var i = 0
        val count = size
        while (i < count) {
            if (items[i] === instance) throw IllegalStateException("Already in the pool!")
            i++
        }
        val s = size
        return if (s < items.size) {
            items[s] = instance
            size = s + 1
            true
        } else false
    }

    val mode: Int

    constructor(maxSize: Int) {
        this.mode = 0
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        items = arrayOfNulls<Any>(maxSize)
    }

    constructor() {
        this.mode = 1
        items = arrayOfNulls<Any>(256)
    }

    var size: Int = 0

    val items: Array<Any?>
}
