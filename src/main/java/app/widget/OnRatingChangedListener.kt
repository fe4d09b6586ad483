package app.widget

interface OnRatingChangedListener {
    fun onRatingChanged(i: Int)
}
