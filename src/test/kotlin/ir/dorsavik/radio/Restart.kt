package ir.dorsavik.radio

/**
 * Makes a store forget the preferences it opened, as a new process would, so that its next
 * init reads what an earlier run saved.
 */
fun forgetPreferences(store: Any) {
    store.javaClass.getDeclaredField("prefs").apply { isAccessible = true }.set(store, null)
}
