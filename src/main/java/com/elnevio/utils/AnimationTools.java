/*
 * Builds view animations for two uses: vertical slides for top and bottom bars, and horizontal
 * slide-plus-fade pairs for page transitions. Every offset is RELATIVE_TO_SELF, a fraction of the
 * view's own size, so -1.0 means one full width or height in the negative direction. Bar slides
 * last 200 ms. The four fade variants share fadeTime and return an AnimationSet that runs a
 * translate and an alpha together.
 */
package com.elnevio.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 * 
 */
public class AnimationTools {

	public final static String TOP_BAR = "TOP";
	public final static String BOTTOM_BAR = "BOTTOM";

	public final static int TYPE_IN = 1;
	public final static int TYPE_OUT = -1;

	/**
	 * 800 ms for both the slide and the fade in all four transition methods, so changing it
	 * retimes every one.
	 */
	private static long fadeTime = 800;

	/**
	 * An unknown barPosition, or an animType other than TYPE_IN or TYPE_OUT, leaves both Y values
	 * at 0, so the animation moves nothing for 200 ms. Example: TOP_BAR with TYPE_OUT goes from 0
	 * to -1 and slides the bar up by its own height until it is off its top edge.
	 */
	public static Animation getBarTranslateAnimation(String barPosition, int animType) {
		float fromYValue = 0, toYValue = 0;
		if (TOP_BAR.equals(barPosition)) {
			if (TYPE_IN == animType) {
				fromYValue = -1.0f;
				toYValue = 0.0f;
			} else if (TYPE_OUT == animType) {
				fromYValue = 0.0f;
				toYValue = -1.0f;
			}
		} else if (BOTTOM_BAR.equals(barPosition)) {
			if (TYPE_IN == animType) {
				// Starts one height below the final position and rises into place.
				fromYValue = 1.0f;
				toYValue = 0.0f;
			} else if (TYPE_OUT == animType) {
				fromYValue = 0.0f;
				toYValue = 1.0f;
			}
		}

		TranslateAnimation translateAnimation = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
		        TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		translateAnimation.setDuration(200);

		return translateAnimation;
	}

	/**
	 * Moves X from 0 to minus one width while alpha falls from 1 to 0, so the view leaves to the
	 * left as it fades.
	 */
	public static Animation getFadeOutToLeftAnimation() {

		// out to left
		TranslateAnimation translateOut = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateOut.setDuration(fadeTime);
		AlphaAnimation alpha_out = new AlphaAnimation(1, 0);
		alpha_out.setDuration(fadeTime);
		
		// false lets each child keep its own interpolator instead of sharing one. Both children
		// have the same duration, so they start and end together.
		AnimationSet out = new AnimationSet(false);
		out.addAnimation(translateOut);
		out.addAnimation(alpha_out);
		
		return out;
	}
	
	/**
	 * Starts one width to the right and fully transparent, then ends in place and opaque.
	 */
	public static Animation getFadeInFromRightAnimation(){
		// in from right
		TranslateAnimation translateIn = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, 0f);
		translateIn.setDuration(fadeTime);
		
		AlphaAnimation alpha_in = new AlphaAnimation(0, 1);
		alpha_in.setDuration(fadeTime);
		
		AnimationSet in = new AnimationSet(false);
		in.addAnimation(translateIn);
		in.addAnimation(alpha_in);
		
		return in;
	}
	
	/**
	 * Mirror of getFadeOutToLeftAnimation: X ends at plus one width.
	 */
	public static Animation getFadeOutToRightAnimation(){
		// out to right
		TranslateAnimation translateOut = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateOut.setDuration(fadeTime);
		AlphaAnimation alpha_out = new AlphaAnimation(1, 0);
		alpha_out.setDuration(fadeTime);
		
		AnimationSet out = new AnimationSet(false);
		out.addAnimation(translateOut);
		out.addAnimation(alpha_out);
		
		return out;
		
	}
	
	/**
	 * Mirror of getFadeInFromRightAnimation: X starts at minus one width.
	 */
	public static Animation getFadeInFromLeftAnimation(){
		// in from left
		TranslateAnimation translateIn = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, 0,
		        TranslateAnimation.RELATIVE_TO_SELF, 0f);
		translateIn.setDuration(fadeTime);
		AlphaAnimation alpha_in = new AlphaAnimation(0, 1);
		alpha_in.setDuration(fadeTime);
		
		AnimationSet in = new AnimationSet(false);
		in.addAnimation(translateIn);
		in.addAnimation(alpha_in);
		
		return in;
	} 
}
