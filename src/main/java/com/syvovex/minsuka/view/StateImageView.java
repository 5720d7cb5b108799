/*
 * Dims the image to stateAlpha while it is pressed, focused or disabled, and restores full alpha
 * otherwise. The same alpha goes to an optional linked view so both react together.
 */
package com.syvovex.minsuka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StateImageView extends DXImageView {
	
	/**
	 * An optional view that mirrors this view's alpha. While null, only this view changes.
	 */
	private View relativeStateView = null;
	/**
	 * A new value takes effect only at the next drawable state change.
	 */
	private float stateAlpha = 0.5f;

	public StateImageView(Context context) {
		super(context);
	}
	
	public StateImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// This condition and the next are exact opposites, so exactly one branch runs per state
		// change.
		if (isPressed() || isFocused() || !isEnabled()) {
			setAlpha(stateAlpha);
			if (relativeStateView != null) {
				relativeStateView.setAlpha(stateAlpha);
			}
		}
		// An enabled view that is neither pressed nor focused returns to full alpha.
		if (!isPressed() && !isFocused() && isEnabled()) {
			setAlpha(1f);
			if (relativeStateView != null) {
				relativeStateView.setAlpha(1f);
			}
		} 
	}
	
	public void setRelativeStateView(View relativeStateView) {
		this.relativeStateView = relativeStateView;
	}
	
	public void setStateAlpha(float alpha) {
		this.stateAlpha = alpha;
	}
}
