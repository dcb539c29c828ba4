/*
 * Holds one programme listing as public mutable fields, filled through setters. Start and stop
 * times arrive as numeric tick strings; the time setters parse them and turn them into display
 * text through Utils. FilterActivity also uses this class to carry a filter's criteria: actors,
 * genres, director (in writers), rating and plot.
 */
package com.elvovia.listeners;

import com.elvovia.custom.Utils;

/**
 * Container for programme information.
 *
 */
public class Programme {
	public String title = "", episodeTitle = "";
	public String poster = "";
	public String plot_simple, release_date, year, writers, url, actors, genres;
	public String id, serviceId, startTime, stopTime, callSign, startDate, startDateShort, endDate;
	public long start, stop;
	public String broadcaster, channelId;
	public long duration;
	public String mime_type;
	public String broadcaster_id, directors, country;
	public String movieRating;
	
	/**
	 * Every text field except broadcaster_id gets an empty string here, and episodeTitle gets one
	 * at its declaration. So the equals checks in setStartTime and setStopTime never meet a null.
	 */
	public Programme() {
		plot_simple = release_date = "";
		title = "";
		poster = "";
		year = writers = url = actors = genres = broadcaster = "";
		start = stop = 0;
		id = serviceId = startTime = stopTime = callSign = startDate = startDateShort = endDate = "";
		channelId = mime_type = directors = country = movieRating = "";
	}
	public void setTitle(String val) {
		title = val;
	}
	public void setPoster(String val) {
		poster = val;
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
	public void setGenres(String val) {
		genres = val;
	}
	public void setId(String val) {
		id = val;
	}
	public void setServiceId(String val, String service) {
		serviceId = val;
		broadcaster = service;
	}
	/**
	 * Long.parseLong throws NumberFormatException on a value that is not numeric, before any field
	 * changes. Duration is computed only once both formatted times are non-empty, so the order of
	 * the two setters does not matter: with start 1000 and stop 4600, whichever setter runs second
	 * sets duration to 3600.
	 */
	public void setStartTime(String val) {
		start = Long.parseLong(val);
		startTime = Utils.convertTimeFromTicks(val);
		startDate = Utils.convertDateFromTicks(val);
		startDateShort = ""+Utils.convertShortDateFromTicks(val, "nl");
		
		if(startTime.equals("") == false && stopTime.equals("") == false) {
			// Calculate duration for EPG items
			duration = stop - start;
		}
	}
	public void setStopTime(String val) {
		stop = Long.parseLong(val);
		stopTime = Utils.convertTimeFromTicks(val);
		endDate = Utils.convertDateFromTicks(val);
		
		if(startTime.equals("") == false && stopTime.equals("") == false) {
			// Calculate duration for EPG items
			duration = stop - start;
		}
	}
	/**
	 * Replaces only startDate; start, startTime, startDateShort and duration keep their values.
	 */
	public void setStartDate(String val) {
		startDate = Utils.convertDateFromTicks(val);
	}
	public void setEpisodeTitle(String title) {
		episodeTitle = title;
	}
	public void setCallSign(String val) {
		callSign = val;
	}
	public void setChannelId(String val) {
		channelId = val;
	}
	
	@Override
	public String toString() {
		return "{'id':'"+id+"','title':'"+title+"','start':'"+start+"', 'starttime':'"+startTime+"', 'stoptime':'"+stopTime+"', 'poster':'"+poster+"'}";
	}
	public void setMimeType(String val) {
		mime_type = val;
	}
	public void setCountry(String val) {
		country = val;
	}
	public void setRating(String val) {
		movieRating = val;
	}
}
