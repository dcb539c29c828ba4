/*
 * Holds the details of one film and its broadcast as public mutable fields, which callers fill in
 * one at a time through plain setters or by direct assignment. The constructor puts empty strings
 * into most text fields, so readers can call equals on them without a null check, and it sets the
 * two long timestamps to zero.
 */
package com.elvovia.listeners;

/**
 * Container for movie information
 *
 */
public class MovieInfo {
	public String title, subtitle, poster, filming_locations,plot_simple,release_date,year,writers,url,actors,directors,genres,broadcaster,broadcaster_id;
	public String starttime, endtime;
	public String rating, broadcast_date, broadcast_date_short;
	public String broadcast_end_date;
	public long start, stop;
	public String id, scheduled, channel_id, movie_country;

	/**
	 * Two text fields, directors and broadcaster_id, get no value here and stay null until
	 * setDirectors or setBroadCasterId runs. scheduled starts as the text "false", not as a
	 * boolean.
	 */
	public MovieInfo() {
		scheduled = "false";
		starttime = endtime = "";
		movie_country = title = "";
		poster = filming_locations = plot_simple = release_date = "";
		year = writers = url = actors = genres = broadcaster = "";
		subtitle = "";
		rating = id = channel_id = "";
		broadcast_date = broadcast_date_short = "";
		broadcast_end_date = "";
		start = stop = 0;
	}
	public void setTitle(String val) {
		title = val;
	}
	public void setPoster(String val) {
		poster = val;
	}
	public void setFilmingLocations(String val) {
		filming_locations = val;
	}
	public void setPlotSimple(String val) {
		plot_simple = val;
	}
	public void setReleaseDate(String val) {
		release_date = val;
	}
	public void setYear(String val) {
		year = val;
	}
	public void setWriters(String val) {
		writers = val;
	}
	public void setUrl(String val) {
		url = val;
	}
	public void setActors(String val) {
		actors = val;
	}
	public void setDirectors(String val) {
		directors = val;
	}
	public void setGenres(String val) {
		genres = val;
	}
	public void setBroadCaster(String val) {
		broadcaster = val;
	}
	public void setBroadCasterId(String val) {
		broadcaster_id = val;
	}
	public void setStarttime(String val) {
		starttime = val;
	}
	public void setEndtime(String val) {
		endtime = val;
	}
	public void setBroadcastDate(String val) {
		broadcast_date = val;
	}
	public void setBroadcastShortDate(String val) {
		broadcast_date_short = val;
	}
	public void setBroadcastEndDate(String val) {
		broadcast_end_date = val;
	}
	public void setStart(long val) {
		start = val;
	}
	public void setStop(long val) {
		stop = val;
	}
	@Override
	public String toString() {
		// Builds a summary in JSON style, with single quotes around five fields. Values are joined
		// as they are, without escaping, and a field that is null shows as null.
		return "MovieInfo={'title':'"+title+"','broadcaster':'"+broadcaster+"','starttime':'"+starttime+"','broadcast_date':'"+broadcast_date+"', 'poster':'"+poster+"'}";
	}
	public void setRating(String val) {
		rating = val;
	}
	public void setId(String val) {
		id = val;
	}
	public void setChannelId(String val) {
		channel_id = val;
	}
	public void setCountry(String country) {
		movie_country = country;
	}
}
