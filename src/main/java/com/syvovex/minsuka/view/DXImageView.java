/*
 * An ImageView that fades itself out or in over 300 ms. The go listener sets the view GONE when
 * the fade-out ends. The show listener makes it VISIBLE as the fade-in starts, so the rising alpha
 * can be seen.
 */
package com.syvovex.minsuka.view;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DXImageView extends ImageView 
{
	/**
	 * Both listeners are created once per view and reused by every animGo and animShow call.
	 */
	private AnimatorListenerAdapter animGoListener = new goAnimatorListener(this);
	private AnimatorListenerAdapter animShowListener = new showAnimatorListener(this);
	
	public DXImageView(Context context)
	{
		super(context);
	}
	
	public DXImageView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public void animGo()
	{
		animate().alpha(0.f).setDuration(300L).setListener(animGoListener).start();
	}
	
	public void animShow()
	{
		animate().alpha(1.f).setDuration(300L).setListener(animShowListener).start();
	}
	
	public void go()
	{
		if (getVisibility() != View.GONE)
		{
			setVisibility(GONE);
		}
	}
	
	public void hide()
	{
		if (getVisibility() != View.INVISIBLE)
		{
			setVisibility(INVISIBLE);
		}
	}

	public void show()
	{
		if (getVisibility() != View.VISIBLE)
		{
			setVisibility(VISIBLE);
		}
	}
}
