/*
 * ScrollView whose touch scrolling can be switched off and which scrolls a fixed extra distance
 * whenever it brings a child rectangle on screen. The offset lengthens the distance computed by
 * ScrollView in the same direction.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ConfigurableScrollView extends ScrollView {

    private int scrollOffset = 0;
    private boolean scrollable = true;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Example: super returns -120 and the offset is 40, so the direction is -1 and the delta
        // becomes (40 + 120) * -1 = -160. A delta of 0 has direction 0 and stays 0 whatever the
        // offset.
        int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        if (scrollOffset != 0){
            // extend the scroll distance by the offset, keeping the direction
            int direction = (int) Math.signum(delta);
            delta = (scrollOffset+Math.abs(delta)) * direction;
        }
        return delta;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it returns false without calling super, so touch drags do not scroll;
        // programmatic scroll calls are unaffected.
        return scrollable && super.onTouchEvent(event);
    }

    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setScrollOffset(int y){
        scrollOffset = y;
    }
}
