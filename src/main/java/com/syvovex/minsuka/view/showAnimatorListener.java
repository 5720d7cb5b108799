/*
 * Makes the view VISIBLE when a fade-in starts, so the fade is seen, and clears the view's
 * animator listener when the fade ends.
 */
package com.syvovex.minsuka.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class showAnimatorListener extends AnimatorListenerAdapter {

	private DXImageView imageView;
	
	public showAnimatorListener(DXImageView imageView)
	{
		this.imageView = imageView;
	}
	
	@Override
	public void onAnimationEnd(Animator an) {
		imageView.animate().setListener(null);
	}
	
	@Override
	public void onAnimationStart(Animator an) {
		imageView.show();
	}
}
