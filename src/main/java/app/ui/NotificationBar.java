package app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.R;

/**
 * A notification bar which can notify the user
 * @file      NotificationBar.java
 */
public class NotificationBar implements Runnable, View.OnClickListener
     {
    //---------------------------------------------------------------------------------------------
    // Member declarations
    //---------------------------------------------------------------------------------------------
    /** The notification bar container root */
    private final View              container;
    /** The Icon shown to the left of the notification bar */
    private final ImageView         iconLeft;
    /** The Text shown in the notification bar */
    private final TextView          text;
    /** The action button shown in the notification bar */
    private final ImageView         actionIcon;
    /** The resulting {@link Runnable} for the {@link #actionIcon} */
    private Runnable                action;
    /** The current background color */
    private int                    backgroundColor;
    /** The current Foreground color */
    private int                    foregroundColor;
    /** The animation for flashing the notification bar */
    private final ObjectAnimator    animator;

    //---------------------------------------------------------------------------------------------
    // Construction and Lifecycle methods (onCreate, etc.)
    //---------------------------------------------------------------------------------------------

    /**
     * Constructor
     * @param view The parent view
     * @param containerID the container Id
     */
    public NotificationBar(View view, int containerID){
        // The three children are looked up inside the container, so they must be its descendants;
        // otherwise findViewById returns null and the lines below throw.
        container = view.findViewById(containerID);
        iconLeft = container.findViewById(R.id.notification_icon_left);
        text = container.findViewById(R.id.notificationText);
        actionIcon = container.findViewById(R.id.notification_action_right);
        actionIcon.setOnClickListener(this);
        // The default action is this object's run(), so a click hides the bar until setAction
        // replaces it.
        action = this;

        int colorBg = ContextCompat.getColor(view.getContext(), R.color.notificationbar_bg);
        ContextCompat.getColor(view.getContext(), R.color.notificationbar_bg);
        int colorFg = ContextCompat.getColor(view.getContext(), R.color.notificationbar_fg);

        setBackground(colorBg);
        backgroundColor = colorBg;
        foregroundColor = colorFg;
        // Animates the container's backgroundColor property; ArgbEvaluator blends the packed
        // colours channel by channel instead of as plain integers.
        animator = ObjectAnimator.ofInt(container, "backgroundColor", colorBg, colorFg);
        animator.setDuration(500);
        animator.setEvaluator(new ArgbEvaluator());
        // One repeat in REVERSE mode goes from background to highlight and back, so the bar ends
        // on its background colour. At 500 ms a leg, a flash lasts 1000 ms.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    //---------------------------------------------------------------------------------------------
    // Local methods
    //---------------------------------------------------------------------------------------------

    /**
     * Set a single view visible
     * @param view The view to set the visibility
     * @param visible The visibility to set
     */
    private void setViewVisible(final View view, final boolean visible) {
         // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
         int visibility = visible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    /**
     * Flash the notification bar
     */
    public void flash() {
        // A hidden bar is not animated.
        if (isHidden()) {
            return;
        }
        // Values are set again on each flash, so changes from setBackground and setFlashTiming
        // take effect on the next flash.
        animator.setIntValues(backgroundColor, foregroundColor);
        animator.start();
    }

    /**
     * Hide the notification
     */
    public void hide() {
        setViewVisible(container, false);
    }

    /**
     * Check if the notification bar is currently hidden
     *
     * @return true if it is hidden
     */
    public boolean isHidden() {
        // Both INVISIBLE and GONE count as hidden.
        return container.getVisibility() != View.VISIBLE;
    }

    /**
     * onClick Handling for the {@link #actionIcon}
     * @param viewId The id of the clicked view (unused)
     */
    public void performAction(int viewId) {
         // A null action falls back to hiding the bar.
         Runnable r = action;
        if (r != null) {
            r.run();
        } else {
            hide();
        }
    }

    /**
     * Set the Icon of the {@link #actionIcon} and the task to run when it is clicked
     * @param icon R.Drawable of the icon to show, 0 hides the action button
     * @param action The task to perform when the iconis clicked
     */
    public void setAction(int icon, Runnable action) {
        // Visibility follows the icon id: 0 hides the button, but the action is still stored.
        actionIcon.setImageResource(icon);
        this.action = action;
        setViewVisible(actionIcon, icon != 0);
    }

    /**
     * Set the notification background color
     * @param color The Color to set as background
     */
    public void setBackground(final int color) {
        container.setBackgroundColor(color);
        // Kept so flash() starts from and returns to this colour.
        backgroundColor = color;
    }

    /**
     * Set the timing for flash of the notification bar
     *
     * @param duration The ration in ms
     * @param color    The highlight color for the flash
     */
    public void setFlashTiming(final int duration, final int color) {
        // The duration applies to each leg, so the whole flash takes twice as long; the colour is
        // used from the next flash().
        foregroundColor = color;
        animator.setDuration(duration);
    }

    /**
     * Set the notification text
     * @param res R.string of the string resource
     */
    public void setTextRes(int res) {
        text.setText(res);
    }

    /**
     * Show the notification bar
     */
    public void show() {
        setViewVisible(container, true);
    }

    /**
     * Set notificaiton text and show the notification bar
     * @param res Notification text res (see {@link #setTextRes(int)}
     */
    public void showMessage(int res) {
        setTextRes(res);
        show();
    }

    //---------------------------------------------------------------------------------------------
    // Class implementations (onClick(), iterators), etc.
    //---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        performAction(v.getId());
    }

    @Override
    public void run() {
        hide();
    }

}
