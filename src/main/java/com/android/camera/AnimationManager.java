package com.android.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The animations of the camera's menus.
 */
public class AnimationManager {
    private static final int FILTER_MENU_ANIMATION_DURATION = 300;

    /**
     * Slides a menu up from its own height below into place, or back down.
     */
    public void startFilterMenuAnimation(View view, boolean show) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, show ? 1.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, show ? 0.0f : 1.0f);
        animation.setDuration(FILTER_MENU_ANIMATION_DURATION);
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
