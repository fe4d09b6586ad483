package callback

/**
 * Answer of VpnRestful.detectinfo, called on its background thread.
 */
interface DetectInfoCallback {
    fun responseSuccess(key: String)

    fun responseFailed(key: String)
}
