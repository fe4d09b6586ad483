package callback

/**
 * Answer of VpnRestful.detectinfo, called on its background thread.
 */
interface DetectInfoCallback {
    /**
     * Raw reply body; parsing and any switch to the UI thread are the implementer's.
     */
    fun responseSuccess(body: String)

    fun responseFailed(error: String)
}
