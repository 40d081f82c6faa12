/*
 * Builds two view animations. The first shakes a lock icon, fades it out, swaps it to the unlocked
 * drawable and fades it back in. The second shrinks, spins and fades a view away. The shake's end
 * listener starts the fade-out, whose end listener calls setImage, so the steps run strictly in
 * sequence. The lock image is held in a static field so that last step can reach it, and each new
 * call replaces it.
 */
package com.lanbezo.iloveyoga.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanbezo.iloveyoga.R;

public class UnlockAnimation {

  private static ImageView ivLock = null;

  public static void startLockAnimation(final ViewGroup container){

        // The lock image must be the first child of the first child of the container's first
        // child; any other layout throws ClassCastException or NullPointerException.
        ViewGroup g = (ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0);

		ivLock = (ImageView)g.getChildAt(0);

		// Shakes by a sixth of the image width to each side, for example 30 px either way for a
		// 180 px image. The view must already be laid out, otherwise its width is 0 and nothing
		// moves. Four reversing repeats give five 100 ms passes, 500 ms in all.
		TranslateAnimation ta = new TranslateAnimation(-( ivLock.getWidth() / 6 ), ivLock.getWidth() / 6, 0, 0);
		ta.setDuration(100);
		ta.setFillAfter(false);
		ta.setRepeatMode(Animation.REVERSE);
		ta.setRepeatCount(4);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(200);
				// Fill-after keeps the icon hidden until setImage fades in the new drawable.
				aa.setFillAfter(true);
				aa.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							setImage();
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
				ivLock.startAnimation(aa);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		ivLock.startAnimation(ta);
	}

  private static void setImage() {
		if (ivLock == null) return;

		ivLock.setImageResource(R.drawable.unlock);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(500);
		aa.setFillAfter(true);
		ivLock.startAnimation(aa);
	}

  public static Animation getAnimation(View vCourse){
    // Passing false lets each child keep its own interpolator, so only the scale accelerates. All
    // three run together for 1500 ms, and the fills leave the view shrunk to its center, turned
    // two full turns and transparent.
    AnimationSet as = new AnimationSet(false);
    as.setFillAfter(true);
    ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    sa.setDuration(1500);
    sa.setInterpolator(new AccelerateInterpolator(0.2f));
    sa.setFillAfter(true);
    as.addAnimation(sa);		
    RotateAnimation ra = new RotateAnimation(0, 360 * 2,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    ra.setDuration(1500);
    ra.setFillAfter(true);
    as.addAnimation(ra);
    AlphaAnimation aa = new AlphaAnimation(1, 0);
    aa.setDuration(1500);
    aa.setFillAfter(true);
    as.addAnimation(aa);

    return as;
  }
}
