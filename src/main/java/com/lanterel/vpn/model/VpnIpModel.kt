/*
 * Holds one VPN server entry and builds these entries from the server API's JSON.
 * parseVpnCountryModels checks the response code and puts the fastest server first. It then calls
 * parseAllCountry for a fixed list of country keys, and each of those calls builds entries through
 * parseVpnIpModel. parseRealIpModels reads the client's own address and location into a
 * CurrentIpModel. A parse failure for the fastest server or for one country is caught and reported
 * as an analytics event, so the rest of the list still builds.
 */
package com.lanterel.vpn.model

import android.content.Context
import analytics.AnalyticsReporter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.minidev.vpn.R
import p0.AdLogger

class VpnIpModel : BaseModel() {
    var ip: String? = null
    var port: Int = 0
    var password: String? = null
    var method: String? = null
    var countryCode: String? = null
    var countryName: String? = null
    var city: String? = null
    var version: String? = null
    var attr: String? = null
    var http_proxy_port: Int = 0
    /**
     * Both coordinates stay at 0.0 when the server JSON has no latitude or longitude.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0

    /**
     * Identity is the ip and port pair only: entries with the same address and port are equal even
     * if country, password or method differ, and a subclass instance never matches because
     * javaClass must be the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as VpnIpModel

        // Null-safe ip comparison: two null ips match, one null ip does not.
        if (if (ip != null) ip != that.ip else that.ip != null) return false
        return port == that.port
    }

    /**
     * Uses the same two fields as equals, so equal entries hash alike; for example a null ip with
     * port 443 gives 31*0+443 = 443.
     */
    override fun hashCode(): Int {
        var result = if (ip != null) ip!!.hashCode() else 0
        result = 31 * result + port
        return result
    }

    /**
     * Writes the JSON key names that parseVpnIpModel reads (country_code, latitude, longitude
     * rather than the property names), password included, so this text can be parsed back into an
     * entry with the same ip and port.
     */
    override fun toString(): String {
        val json = JSONObject()
        json["ip"] = ip
        json["port"] = port
        json["password"] = password
        json["method"] = method
        json["country_code"] = countryCode
        json["country_name"] = countryName
        json["city"] = city
        json["version"] = version
        json["attr"] = attr
        json["http_proxy_port"] = http_proxy_port
        json["latitude"] = lat
        json["longitude"] = lon
        return json.toString()
    }

    companion object {

        /**
         * Reads the array stored under countryName and parses each element as a non-default
         * server. Any exception, including a null dataJson or a missing or malformed element, ends
         * the loop and is reported, but entries parsed before it are kept; for example if the
         * third of five servers throws, the result holds the first two.
         */
        fun parseAllCountry(context: Context, dataJson: JSONObject?, countryName: String?): ArrayList<VpnIpModel> {
            val vpnModelList = ArrayList<VpnIpModel>()
            try {
                val servers = dataJson!!.getJSONArray(countryName)
                val serverCount = servers.size
                for (j in 0 until serverCount) {
                    val vpnJson = servers.getJSONObject(j)
                    vpnModelList.add(parseVpnIpModel(context, vpnJson, false))
                }
            } catch (e: Exception) {
                // countryName must be non-null here, or the error path itself throws.
                AnalyticsReporter.trackEvent("query_servers_country_exception", "key", countryName!!)
            }

            return vpnModelList
        }

        /**
         * Returns a CurrentIpModel that keeps its defaults unless the response parses and its code
         * is 0; the data object's country_code value is stored in countryName and client_ip in ip.
         */
        fun parseRealIpModels(context: Context?, response: String?): CurrentIpModel {
            val baseJson = JSON.parseObject(response)
            val curIpModel = CurrentIpModel()
            if (baseJson != null) {
                val code = baseJson.getIntValue("code")
                if (code == 0) {
                    val dataJson = baseJson.getJSONObject("data")

                    curIpModel.countryName = dataJson.getString("country_code")
                    // A missing latitude or longitude reads as 0.0.
                    curIpModel.lat = dataJson.getDoubleValue("latitude")
                    curIpModel.lon = dataJson.getDoubleValue("longitude")
                    curIpModel.ip = dataJson.getString("client_ip")
                }
            }
            return curIpModel
        }

        /**
         * Returns null when the response does not parse or its code is not 0. Otherwise it returns
         * the fastest server, if it parsed, followed by each country's servers in the order of the
         * calls below. Duplicates are not removed, so the fastest server can appear again under
         * its own country.
         */
        fun parseVpnCountryModels(context: Context, response: String?): ArrayList<VpnIpModel>? {
            val baseJson = JSON.parseObject(response)
            var vpnCountryModelList: ArrayList<VpnIpModel>? = ArrayList()

            if (baseJson != null && baseJson.getIntValue("code") == 0) {
                AnalyticsReporter.trackEvent("query_servers_ok")
                val dataJson = baseJson.getJSONObject("data")

                AdLogger.debug(dataJson.toString())

                // If fastest_server is missing or malformed, parseVpnIpModel throws, the
                // default-server event is reported, and the list holds country servers only.
                val fastestJson = dataJson.getJSONObject("fastest_server")
                val vpnModelList = ArrayList<VpnIpModel>()
                try {
                    vpnModelList.add(parseVpnIpModel(context, fastestJson, false))
                    vpnCountryModelList!!.addAll(vpnModelList)
                } catch (e: Exception) {
                    AnalyticsReporter.trackEvent("query_servers_default_exception")
                }

                // A null country_servers object, or a key missing from it, costs only that
                // country's entries plus one exception event for that key.
                val countrysJson = dataJson.getJSONObject("country_servers")
                // These calls set the order of the list after the fastest server; a country not
                // listed here is never read even if the response contains it.
                var countryList = parseAllCountry(context, countrysJson, "US")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "DE")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "AT")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "AU")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "BR")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "CA")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "CN")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "ES")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "FR")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "GB")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "HK")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "IN")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "JP")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "KR")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "NL")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "PL")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "RU")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "SG")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "LT")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "LU")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "NO")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }

                countryList = parseAllCountry(context, countrysJson, "RO")
                if (countryList != null && countryList.size > 0) {
                    vpnCountryModelList!!.addAll(countryList)
                }
            } else {
                AnalyticsReporter.trackEvent("query_servers_mnull")
                // Null here, unlike an empty list, tells callers the request itself failed rather
                // than returning no usable servers.
                vpnCountryModelList = null
            }

            return vpnCountryModelList
        }

        /**
         * Copies each field from vpnJson; absent integer and double fields read as 0 and 0.0. With
         * isDefault true the country name comes from the localized default-server title instead of
         * country_name; both callers in this class pass false.
         */
        fun parseVpnIpModel(context: Context, vpnJson: JSONObject, isDefault: Boolean): VpnIpModel {
            val model = VpnIpModel()

            model.ip = vpnJson.getString("ip")
            model.port = vpnJson.getIntValue("port")
            model.password = vpnJson.getString("password")
            model.method = vpnJson.getString("method")
            model.countryCode = vpnJson.getString("country_code")

            if (isDefault) {
                model.countryName = context.resources.getString(R.string.main_text_default_server_title)
            } else {
                model.countryName = vpnJson.getString("country_name")
            }

            model.city = vpnJson.getString("city")
            model.version = vpnJson.getString("version")
            model.attr = vpnJson.getString("attr")
            model.http_proxy_port = vpnJson.getIntValue("http_proxy_port")
            model.lat = vpnJson.getDoubleValue("latitude")
            model.lon = vpnJson.getDoubleValue("longitude")

            return model
        }
    }

}
