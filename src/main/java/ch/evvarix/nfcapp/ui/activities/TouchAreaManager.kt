/*
 * Enlarges the tappable area of editable parameter values. Each editable SwitchableEditor is
 * grouped by Screen, and updateTouchAreas later installs a TouchDelegate on each editor's root
 * view that covers its edit view's bounds plus fixed insets. Editors must be registered before
 * updateTouchAreas is called for their screen, and clear drops every group.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.res.Resources
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ui.editor.SwitchableEditor

class TouchAreaManager(resources: Resources) {

    private val touchAreasByScreen: MutableMap<Screen, MutableList<SwitchableEditor<*>>> = mutableMapOf()
    /**
     * The left inset is 0, so the area never grows to the left; the other sides come from
     * dimensions read once, at construction.
     */
    private val touchAreaInsets = Rect(0,
                resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_top),
                resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_right),
                resources.getDimensionPixelSize(R.dimen.param_value_touch_area_increase_bottom)
            )

    fun clear() {
        touchAreasByScreen.clear()
    }

    fun updateTouchAreas(screen: Screen) {
        // Returns when nothing was registered for the screen or its list is empty.
        val switchableValues = touchAreasByScreen[screen] ?: return
        val rootView = switchableValues.firstOrNull()?.view ?: return
        // Posting defers the work to the view's message queue, so the bounds are read later
        // instead of during this call.
        rootView.post {
            updateTouchDelegates(switchableValues, this)
        }
    }

    fun registerSwitchableValue(
        screen: Screen,
        displayParameter: DisplayParameter,
        switchableValue: SwitchableEditor<*>,
    ) {
        // Non-editable parameters are never registered and so never get an enlarged area.
        if (displayParameter.editable.isEditable()) {
            val touchAreas = touchAreasByScreen.getOrPut(screen) { ArrayList() }
            touchAreas += switchableValue
        }
    }

    private fun updateTouchDelegates(touchAreas: List<SwitchableEditor<*>>, manager: TouchAreaManager) {
        for (touchArea in touchAreas) {
            val rootView = touchArea.view
            val valueView = touchArea.editView
            val delegateArea = Rect()
            valueView.getHitRect(delegateArea)
            // getHitRect is relative to the edit view's parent, so each ancestor's offset is added
            // until the root is reached; a hit rect with left 10 inside a parent at left 20 under
            // the root ends at left 30. The root must be an ancestor, or the cast fails at the top
            // of the hierarchy.
            var parent = valueView.parent as View
            while (parent != rootView) {
                delegateArea.offsetTo(delegateArea.left + parent.left,
                    delegateArea.top + parent.top)
                parent = parent.getParent() as View
            }
            delegateArea.left -= manager.touchAreaInsets.left
            delegateArea.top -= manager.touchAreaInsets.top
            delegateArea.right += manager.touchAreaInsets.right
            delegateArea.bottom += manager.touchAreaInsets.bottom
            // A view holds one TouchDelegate, so when editors share a root view the last one in
            // the list replaces the earlier ones.
            rootView.touchDelegate = TouchDelegate(delegateArea, valueView)
        }
    }
}
