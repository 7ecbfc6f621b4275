package app.lp.insight.ui.view

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Abstract base class for view pager page transformations.
 *
 * Positions are clamped to [-1, 1] before the page is reset and transformed.
 */
abstract class BasePageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        var newPosition = position

        newPosition = clampPosition(newPosition)

        resetPage(page, newPosition)

        // Call the abstract method to apply final page transformation
        applyTransform(page, newPosition)
        applyExtraTransform(page, newPosition)
    }

    private fun clampPosition(position: Float): Float {
        var newPosition = position
        if (newPosition < -1) {
            newPosition = -1f
        } else if (newPosition > 1) {
            newPosition = 1f
        }
        return newPosition
    }

    protected abstract fun applyTransform(page: View, position: Float)

    protected abstract val isReverseDirection: Boolean
    protected open fun isFadeEnabled(): Boolean {
        return true
    }

    /**
     * Override this method to add custom transformations
     */
    protected open fun applyExtraTransform(page: View, position: Float) {}

    protected open fun resetPage(page: View, position: Float) {
        val horizontalOffset = if (this.isReverseDirection) 0f else (page.width * -position)
        page.rotationX = 0f
        page.rotationY = 0f
        page.rotation = 0f
        page.scaleX = 1f
        page.scaleY = 1f
        page.pivotX = 0f
        page.pivotY = 0f
        page.translationY = 0f
        page.translationX = horizontalOffset

        // It's also possible to nullify the fade out by deactivating the fade transition.
        if (isFadeEnabled()) {
            // Fade the page relative to its size.
            page.alpha = if (position <= -1f || position >= 1f) {
                0f
            } else {
                1f
            }
            page.isEnabled = false
        } else {
            page.isEnabled = true
            page.alpha = 1f
        }
    }
}
