package backend

import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.restful.VpnRestful
import com.minidev.vpn.R
import java.net.URI

object BackendInitializer {
    /**
     * Points the REST client and the Firebase callable functions at the backend named by the
     * backend_url resource.
     */
    fun initialize() {
        val url = VpnApplication.instance.getString(R.string.backend_url)
        VpnRestful.baseUrl = url
        val uri = URI(url)
        // URI.port is -1 when backend_url names no port, so the URL must carry one here.
        Firebase.functions.useEmulator(uri.host, uri.port)
    }
}
