/*
 * At the end of a fade-out, sets the view GONE and clears the view's animator listener, so later
 * animations run without it.
 */
package com.syvovex.minsuka.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class goAnimatorListener extends AnimatorListenerAdapter {
	
	private DXImageView imageView;
	
	public goAnimatorListener(DXImageView imageView)
	{
		this.imageView = imageView;
	}
	
	@Override
	public void onAnimationEnd(Animator an) {
		imageView.go();
		imageView.animate().setListener(null);
	}
}
