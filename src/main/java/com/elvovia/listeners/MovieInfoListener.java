package com.elvovia.listeners;

/**
 * Receives movie information or the error that occurred while fetching it.
 *
 */
public interface MovieInfoListener
{
	/**
	 * Exactly one of these callbacks signals the outcome of a single movie lookup; the three error
	 * kinds keep network, not-found and parse failures apart.
	 */
	public void movieInformationReceived(MovieInfo info);
	public void movieIOException(String url);
	public void movieNotFoundException(String text);
	public void movieJSONException(String text);
}
