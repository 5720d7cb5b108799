/*
 * Stand-in for the sortlistview library (com.example.sortlistview), which no package registry
 * serves: only the members this app calls.
 */
package com.example.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvovex.minsuka.R;

/** The letter bar beside the list: touching a letter tells the listener. */
public class SideBar extends View {

	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** The letter being touched, -1 when none. */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int singleHeight = getHeight() / b.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF8A00") : Color.parseColor("#666666"));
			float x = getWidth() / 2 - paint.measureText(b[i]) / 2;
			canvas.drawText(b[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int c = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			if (c != choose && c >= 0 && c < b.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
			}
		}
		invalidate();
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
