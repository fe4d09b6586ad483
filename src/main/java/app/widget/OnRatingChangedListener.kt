/*
 * Receives the new rating as an Int each time it changes.
 */
package app.widget

interface OnRatingChangedListener {
    fun onRatingChanged(rating: Int)
}
