package com.parse

/** Robolectric makes a new Application, which initialises Parse again, for every test. */
object ParseTestReset {
    fun reset() {
        // Its connectivity listener was never registered here, so its shutdown would fail.
        Parse.eventuallyQueue = null
        Parse.destroy()
    }
}
