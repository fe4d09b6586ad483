package callback

/**
 * Answer of VpnRestful.registerdeviceInThread, called on its background thread: the reply body
 * when its code is 0, otherwise the body or the error.
 */
interface RegisterCallback {
    fun responseSuccess(body: String?)

    /**
     * The default does nothing, so implementers may handle success only.
     */
    fun responseFailed(error: String?) {}
}
