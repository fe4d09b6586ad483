/*
 * Chainable wrapper that fills one Bundle; getBundle returns that same instance.
 */
package analytics

import android.os.Bundle

class BundleBuilder {
    private val bundle: Bundle = Bundle()

    fun putString(key: String, value: String) = apply {
        bundle.putString(key, value)
    }

    fun getBundle() = bundle

}
