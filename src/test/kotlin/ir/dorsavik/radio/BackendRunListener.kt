package ir.dorsavik.radio

import ir.dorsavik.radio.backend.RadioBackend
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Starts the backend stand-in before the first test and points the app at it with radio.baseUrl.
 * It runs outside Robolectric's sandboxes, so the ApiClient of every sandbox reads the property
 * when RadioApp first touches it, and all of them talk to this one server.
 */
class BackendRunListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        System.setProperty("radio.baseUrl", RadioBackend.start())
    }
}
