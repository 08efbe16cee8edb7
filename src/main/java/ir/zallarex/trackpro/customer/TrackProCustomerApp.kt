package ir.zallarex.trackpro.customer

import android.app.Application
import ir.zallarex.trackpro.customer.data.SessionStore
import java.io.File
import org.osmdroid.config.Configuration

class TrackProCustomerApp : Application() {
    lateinit var sessionStore: SessionStore
        private set

    override fun onCreate() {
        super.onCreate()
        sessionStore = SessionStore(this)
        // osmdroid needs a user agent and writable base and tile-cache folders before any MapView.
        Configuration.getInstance().apply {
            userAgentValue = packageName
            osmdroidBasePath = File(cacheDir, "osmdroid")
            osmdroidTileCache = File(cacheDir, "osmdroid/tiles")
        }
    }
}
