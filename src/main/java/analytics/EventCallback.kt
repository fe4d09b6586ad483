/*
 * Contract for receivers of a named event with its Bundle and string map.
 */
package analytics

import android.os.Bundle

interface EventCallback {
    /**
     *@param bundle (固情况自定义内容，相见Bundle)
     */
    fun onEvent(eventName: String?, bundle: Bundle?,hashMap: HashMap<String,String>?)

}
