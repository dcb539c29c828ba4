/*
 * Builds a Runnable that keeps the given MovieInfoListener per instance but stores the locale in a
 * static field, so each new instance overwrites the locale seen by all others.
 */
package com.elvovia.data;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.MovieInfo;
import com.elvovia.listeners.MovieInfoListener;

import java.util.Locale;

public final class IMDBAdapter implements Runnable{
	private static final String TAG = IMDBAdapter.class.getSimpleName();
	private static String title = "";
	private MovieInfoListener movieInfoListener;
	private static MovieInfo movieinfo;
	private static Boolean hasData = false;
	private static String locale;
	
	public IMDBAdapter(MovieInfoListener mi, Locale locale){
		this.movieInfoListener = mi;
		// A Locale such as en_US becomes the text "en-US".
		IMDBAdapter.locale = locale.toString().replace('_', '-');
		
		Utils.debugMessage(TAG, "IMDB adapter created with locale " + IMDBAdapter.locale);
	}		

	public void run(){
	}
}
