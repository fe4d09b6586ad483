// Stand-in for Firebase Remote Config's defaults parser: reads an xml resource of the form
// <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap> into a map.
package com.google.firebase.remoteconfig.internal

import android.content.Context
import android.util.Log
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

object DefaultsXmlParser {
    /** Malformed xml gives the entries read before the fault, and a log line. */
    @JvmStatic
    fun getDefaultsFromXml(context: Context, resourceId: Int): Map<String, String> {
        val defaults = HashMap<String, String>()
        try {
            context.resources.getXml(resourceId).use { parser ->
                var tag: String? = null
                var key: String? = null
                var value: String? = null
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    when (event) {
                        XmlPullParser.START_TAG -> tag = parser.name
                        XmlPullParser.TEXT -> when (tag) {
                            "key" -> key = parser.text
                            "value" -> value = parser.text
                        }
                        XmlPullParser.END_TAG -> {
                            if (parser.name == "entry") {
                                if (key != null && value != null) defaults[key!!] = value!!
                                key = null
                                value = null
                            }
                            tag = null
                        }
                    }
                    event = parser.next()
                }
            }
        } catch (e: XmlPullParserException) {
            Log.e("DefaultsXmlParser", "Encountered an error while parsing the defaults XML file.", e)
        } catch (e: IOException) {
            Log.e("DefaultsXmlParser", "Encountered an error while parsing the defaults XML file.", e)
        }
        return defaults
    }
}
