/*
 * Toggles a backdrop menu when the navigation icon is clicked. onClick shows backdrop_navigation,
 * asks the activity for either the menu title or the normal toolbar, then reveal_or_conceal flips
 * backdropShown and animates the sheet's translationY down by backdrop_reveal_height or back to
 * zero. updateIcon then swaps between closeIcon and openIcon to match the new state. The toolbar
 * choice reads backdropShown before the toggle, so the first click, while the backdrop is hidden,
 * sets the menu title.
 */
package hu.raldavo.meteora;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class NavigationIconClickListener implements View.OnClickListener {

    private final AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator sheetAnimator;
    private Context context;
    private View sheet;
    private boolean backdropShown = false;
    private Interpolator interpolator;
    public Drawable openIcon;
    public Drawable closeIcon;
    public MetDroidActivity mda;
    private View backdrop_navigation;

    private int height;
    private int orig_page_id = -1;

    NavigationIconClickListener(Context context, View sheet, MetDroidActivity mda) {
        this(context, sheet, mda, null);
    }

    NavigationIconClickListener(Context context, View sheet, MetDroidActivity mda, Interpolator interpolator) {
        this(context, sheet, mda, interpolator, null, null, null);
    }

    /**
     * context must be an Activity, because the cast that reads the screen height throws otherwise.
     * The shorter constructors pass null icons, which turns icon swapping off.
     */
    NavigationIconClickListener(Context context, View sheet, MetDroidActivity mda, Interpolator interpolator,
                                Drawable openIcon, Drawable closeIcon, View backdrop_navigation) {
        this.context = context;
        this.sheet = sheet;
        this.interpolator = interpolator;
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        this.mda = mda;
        this.backdrop_navigation = backdrop_navigation;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
    }

    @Override
    public void onClick(View v) {

        if (backdrop_navigation != null) {
            backdrop_navigation.setVisibility(View.VISIBLE);
        }

        // backdropShown still holds the state before this click, as reveal_or_conceal toggles it
        // only afterwards.
        if (!backdropShown) {
            mda.clearMenuAndSetTitle(R.string.backdrop_title_menu);
        } else {
            mda.updateToolbar();
        }

        reveal_or_conceal();
        updateIcon(v);
    }

    public void reveal_or_conceal() {

        // Toggle shown state.
        backdropShown = !backdropShown;

        // Clear the animator set and all listeners.
        animatorSet.removeAllListeners();
        // Stops any animation still running from an earlier click, so a quick second click starts
        // from the sheet's current position instead of competing with it.
        animatorSet.end();
        animatorSet.cancel();
        if (sheetAnimator != null) {
            sheetAnimator.cancel();
        }

        // Animate the sheet to it's new position.
        int translateY = context.getResources().getDimensionPixelSize(R.dimen.backdrop_reveal_height);

        // This is where the magic happens to animate the sheet when the icon is pressed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(sheet, "translationY",
                backdropShown ? translateY : 0);
        animator.setDuration(500);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animatorSet.play(animator);
        sheetAnimator = animator;
        animator.start();
    }

    private void updateIcon(View v) {
        // Does nothing unless both icons were given; only then must the clicked view be an
        // ImageView.
        if (openIcon != null && closeIcon != null) {
            if (v instanceof ImageView) {
                if (backdropShown) {
                    ((ImageView) v).setImageDrawable(closeIcon);
                } else {
                    ((ImageView) v).setImageDrawable(openIcon);
                }

            } else {
                throw new IllegalArgumentException("updateIcon() must be called on an ImageView");
            }
        }
    }
}
