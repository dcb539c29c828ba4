package com.elvovia.listeners;

/**
 * Receives connection results: recordings, programmes, channels,
 * request outcomes and I/O errors.
 *
 */
public interface ConnectionListener
{
	/**
	 * Implementations get one callback per result kind; a failed fetch arrives through
	 * connectionIOException with the URL instead of a data callback.
	 */
	public void recordingsArrayReceived(Recording[] arr);
	public void movieArrayReceived(Programme[] arr, String requestId, String channelId);
	public void channelArrayReceived(Channel[] arr);
	public void movieReceived(Programme movie, String date);
	public void setRecordingRequest(Boolean b, int id);
	public void loginRequest(Boolean logged_in);
	public void connectionIOException(String url);
}
