/*
 * Persists and restores VPN connection state in VpnPrefs: the last server used, the last server
 * list, and the location captured while disconnected. Each setter has a matching getter under the
 * same key, and the getters return null or an empty list when nothing was stored. Lists go through
 * Gson. The single last server is written as its toString() text and read back with fastjson, so
 * that text must parse as a JSON object. freeAccount builds a fresh UserModel with fixed
 * credentials on every read.
 */
package com.lanterel.vpn.service

import android.content.Context
import android.text.TextUtils
import app.core.VpnPrefs
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanterel.vpn.model.CurrentIpModel
import com.lanterel.vpn.model.UserModel
import com.lanterel.vpn.model.VpnIpModel

object VpnService {
    private const val LAST_VPN = "last_vpn"     //保存上次连接的vpn信息
    private const val LAST_VPNLIST = "last_vpnlist"     //保存上次连接的vpn列表
    private const val REAL_LOCATION = "real_location"   // 未连接vpn时的真实位置信息
    val freeAccount: UserModel get() {
            val model = UserModel()
            model.email = "free.user@mail.example"
            model.password = "YOUR_PASSWORD"
            return model
        }

    fun getLastVpnIpList(context: Context): ArrayList<VpnIpModel> {
        val result = arrayListOf<VpnIpModel>()
        val jsonStr = VpnPrefs.getOrCreate(context).getString(LAST_VPNLIST, "")
        if (!jsonStr.isNullOrEmpty()) {
            // The stored JSON is a list of lists because setLastVpnIpList wraps its argument in an
            // outer list, and the loop below flattens it, so saving [a, b] stores [[a, b]] and
            // reads back [a, b].
            val type = object : TypeToken<ArrayList<ArrayList<VpnIpModel>>>() {}.type
            val lists = Gson().fromJson<ArrayList<ArrayList<VpnIpModel>>>(jsonStr, type)
            lists?.let {
                for (list in lists) {
                    result.addAll(list)
                }
            }
        }
        // A missing key, an empty string or a JSON null all give an empty list.
        return result
    }
    /**
     * 读取缓存中保存的上次连接的ip信息
     */
    fun getLastVpnIpModel(context: Context): VpnIpModel? {
        val jsonStr = VpnPrefs.getOrCreate(context).getString(LAST_VPN, "")
        return if (TextUtils.isEmpty(jsonStr)) {
            null
        } else {
            val jsonObject = JSON.parseObject(jsonStr)
            VpnIpModel.parseVpnIpModel(context, jsonObject, false)
        }
    }
    /**
     * 获取真实ip信息
     */
    fun getRealIpModel(context: Context) : CurrentIpModel? {
        val jsonStr = VpnPrefs.getOrCreate(context).getString(REAL_LOCATION, "")
        return if (TextUtils.isEmpty(jsonStr)) null else VpnIpModel.parseRealIpModels(context, jsonStr)
    }

    fun setLastVpnIpList(context: Context, list: ArrayList<VpnIpModel>) {
        val prefsEditor = VpnPrefs.getOrCreate(context).prefs.edit()
        val jsonStr = Gson().toJson(arrayListOf(list))
        prefsEditor.putString(LAST_VPNLIST, jsonStr)
        // commit() writes synchronously, so the list is stored before this returns.
        prefsEditor.commit()
    }

    fun setRealIpModel(context: Context, jsonStr: String?) {
        VpnPrefs.getOrCreate(context).putString(REAL_LOCATION, jsonStr)
    }
    /**
     * 保存vpn连接信息到缓存
     */
    fun setLastVpnIpModel(context: Context, vpnModel: VpnIpModel) {
        VpnPrefs.getOrCreate(context).putString(LAST_VPN, vpnModel.toString())
    }

}
