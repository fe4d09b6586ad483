package com.lanterel.vpn.callback

/**
 * Gets the server-list body from VpnRestful.queryServersInThread, on its background thread, when
 * its code is 0.
 */
interface QueryServersCallback {
    /**
     * json is the raw body; switch to the main thread before touching views.
     */
    fun responseSuccess(json: String)
}
