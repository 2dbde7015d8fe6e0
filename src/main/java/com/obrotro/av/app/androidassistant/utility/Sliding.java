package com.obrotro.av.app.androidassistant.utility;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Shows a ViewFlipper child with a horizontal slide.
 */
public class Sliding {
	private static final long DURATION = 300;

	/**
	 * Shows child view; the new page comes in from the right and the old one leaves to the left.
	 */
	public static void slideFromRightToLeft(int view, ViewFlipper flipper) {
		flipper.setInAnimation(slide(1f, 0f));
		flipper.setOutAnimation(slide(0f, -1f));
		flipper.setDisplayedChild(view);
	}

	/**
	 * Shows child view; the new page comes in from the left and the old one leaves to the right.
	 */
	public static void slideFromLeftToRight(int view, ViewFlipper flipper) {
		flipper.setInAnimation(slide(-1f, 0f));
		flipper.setOutAnimation(slide(0f, 1f));
		flipper.setDisplayedChild(view);
	}

	private static Animation slide(float fromX, float toX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		anim.setDuration(DURATION);
		return anim;
	}
}
