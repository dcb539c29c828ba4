/*
 * A vertical LinearLayout that, on its first layout pass, animates the children visible on screen,
 * switching between slide_up_left and slide_up_right. Both constructors register the layout
 * listener. onGlobalLayout unregisters it at once, so the animation runs only once, and children
 * added after that pass appear without it.
 */
package com.elvovia.moviestvnl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.elvovia.custom.Utils;

/**
 * Vary the animation based on the position/oddness
 *
 */
public class NowLayout extends LinearLayout implements OnGlobalLayoutListener
{
	private static final String TAG = NowLayout.class.getSimpleName();
	
	public NowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);   
		initLayoutObserver();
	}   
	   
	public NowLayout(Context context) {
		super(context);   
		initLayoutObserver();
	}
	
	private void initLayoutObserver()
	{
		setOrientation(LinearLayout.VERTICAL);
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout()
	{
		ViewTreeObserver obs = getViewTreeObserver();
		// Removed first so this runs only once. For children 0, 1 and 2 the animations are left,
		// right, left.
		obs.removeGlobalOnLayoutListener(this);
		
		// Activate animation on the items in this layout
		DisplayMetrics  display = getContext().getResources().getDisplayMetrics();
		int screenH = display.heightPixels;
		
		boolean toggle = false;
		int MAX = getChildCount();
		for(int i=0;i<MAX;i++) {
			View child = getChildAt(i);
			
			// Stop at the first item below the screen
			int[] locOnscreen = new int[2];
			child.getLocationOnScreen(locOnscreen);
			// Children are stacked top to bottom, so once one starts below the screen height,
			// every later one does too. A child whose top is exactly at the height is still
			// animated.
			if(locOnscreen[1] > screenH) {
				Utils.debugMessage(TAG, "Break at:"+i);
				break;
			}
			
			if(toggle == false) {
				child.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_left));
				toggle = true;
			}
			else {
				child.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_right));
				toggle = false;
			}
		}
	}
}
