package app.lp.insight.ui.view

import android.view.View

open class CubeTransformer : BasePageTransformer {
    private val cameraDistanceFactor: Int

    /**
     * Create a new CubeTransformer
     *
     * @param cameraDistanceFactor camera distance as a multiple of the page width (default = 20)
     */
    constructor(cameraDistanceFactor: Int) {
        this.cameraDistanceFactor = cameraDistanceFactor
    }

    /** Create a new CubeTransformer with a default camera distance factor of 20  */
    constructor() {
        cameraDistanceFactor = 20
    }

    public override val isReverseDirection: Boolean
        get() = true

    override fun applyTransform(page: View, position: Float) {
        page.cameraDistance = (page.width * cameraDistanceFactor).toFloat()
        page.pivotX = if (position < 0) {
            page.width.toFloat()
        } else {
            0f
        }
        page.pivotY = page.height * 0.5f
        page.rotationY = 90f * position
    }
}
