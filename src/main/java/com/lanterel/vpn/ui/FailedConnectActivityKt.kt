/*
 * Builds and starts the intent for FailedConnectActivity.
 */
package com.lanterel.vpn.ui

import android.content.Context
import android.content.Intent
import com.lanterel.vpn.model.VpnIpModel

/** Opens FailedConnectActivity with the servers to offer. */
fun toFailedConnectActivity(context: Context, vpnIpModels: ArrayList<VpnIpModel>) {
    val intent = Intent(context, FailedConnectActivity::class.java)
    // The ArrayList goes in as a Serializable extra, read back with getSerializableExtra.
    intent.putExtra("VpnIpModels",vpnIpModels)
    context.startActivity(intent)
}
