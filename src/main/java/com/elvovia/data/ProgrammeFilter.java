/*
 * Keeps one process-wide list of Programme objects used as filter templates and tests programmes
 * against them. A programme is filtered when at least one template matches on every field that
 * template fills in. Actors, genres, writers and plot match by case-insensitive word containment,
 * while rating matches when the programme's rating is at least the template's. Static methods add
 * templates, remove them by 1-based number, clear the list and log it.
 */
package com.elvovia.data;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.Programme;

import java.util.ArrayList;

public class ProgrammeFilter {
	private static final String TAG = ProgrammeFilter.class.getSimpleName();

	private static ArrayList<Programme> filters;
	
	static {
		filters = new ArrayList<Programme>();
	}
	
	public static void addFilter(Programme programme) {
		filters.add(programme);
	}
	
	public static boolean isFiltered(Programme p) {	
		boolean isFiltered = false;
		
		for (int i = 0 ; i < filters.size() ; i++) {
			boolean isFilteredActors     = (hasFilter(filters.get(i).actors)   	? executeFilter(filters.get(i).actors, p.actors) : true);
			boolean isFilteredGenres 	 = (hasFilter(filters.get(i).genres)    ? executeFilter(filters.get(i).genres, p.genres) : true);
			boolean isFilteredWriters 	 = (hasFilter(filters.get(i).writers) 	? executeFilter(filters.get(i).writers, p.writers) : true);
			// The rating test is skipped when the programme's rating is empty; otherwise both
			// values must parse as floats. Example: a template of "7" and a programme of "7.5"
			// pass.
			boolean isFilteredRating 	 = (hasFilter(filters.get(i).movieRating) && !p.movieRating.equals("")  ? (Float.parseFloat(p.movieRating) >= Float.parseFloat(filters.get(i).movieRating)) : true);
			boolean isFilteredPlotSimple = (hasFilter(filters.get(i).plot_simple) 	? executeFilter(filters.get(i).plot_simple, p.plot_simple) : true);
			
			if (isFilteredActors && isFilteredGenres && isFilteredWriters && isFilteredRating && isFilteredPlotSimple) {
				isFiltered = true;
				break;
			}
		}
		
		return isFiltered;
	}
	
	
	private static boolean executeFilter(String what, String where) {
		boolean result = true;
		// Comma-separated lists become space-separated words, so "Pitt, Jolie" requires both
		// "Pitt" and "Jolie" to appear somewhere in the target text.
		what = what.replace(", ", " ");
		String [] whatArray = what.trim().split(" ");
		
		for(String w : whatArray){
			if (!where.toLowerCase().contains(w.toLowerCase())) {
				result = false;
			}
		}
		
		
		return result;
	}
	
	
	private static boolean hasFilter(String s) {
		return (s != null && !s.equals("") ? true : false);
	}
	
	public static int getFiltersLength() {
		return filters.size();
	}
	
	
	public static void deleteFilter(int deleteNumber) {
		Utils.debugMessage(TAG, "deleteFilter(" + deleteNumber + ")");
		// Numbers are 1-based, so deleteFilter(1) removes index 0; an out-of-range number throws
		// from ArrayList.remove.
		filters.remove((deleteNumber - 1));
		Utils.debugMessage(TAG, "filters.size=" + filters.size());
	}
	
	public static void resetFilters() {
		Utils.debugMessage(TAG, "resetFilters()");
		filters.clear();
	}
	

	public static void printFilters() {
		Utils.debugMessage(TAG, "-------------printFilters-------------");
		for (int i = 0 ; i < filters.size() ; i++) {
			Utils.debugMessage(TAG, "Filter(" + i + ")=" + filters.get(i).actors + ";" + filters.get(i).writers + ";" + filters.get(i).movieRating + ";" + filters.get(i).genres + ";" + filters.get(i).plot_simple + ";");
		}
		
	}
	
}
