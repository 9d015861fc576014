package ir.dorsavik.radio

import ir.dorsavik.radio.backend.RadioBackend
import ir.dorsavik.radio.data.ApiClient
import java.net.URI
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

/**
 * Runs [block] with the backend down, as a lost connection leaves it, then starts it again on its
 * port. Inside a sandbox the one server is reached through the system class loader.
 */
fun withBackendDown(block: () -> Unit) {
    val backend = ClassLoader.getSystemClassLoader().loadClass(RadioBackend::class.java.name)
    val instance = backend.getField("INSTANCE").get(null)
    backend.getMethod("stop").invoke(instance)
    try {
        block()
    } finally {
        backend.getMethod("start", Int::class.javaPrimitiveType).invoke(instance, URI(ApiClient.baseUrl).port)
    }
}
