/*
 * Wraps one SharedPreferences instance that setSharedPreferences supplies; it must be set before
 * any other method runs, because every read and write goes through it. Programme filters live in
 * memory as a JSON object holding a "filters" array. addFilter and removeFilter change only that
 * object, initStorage loads it from the "filters" key and commitStorage writes it back.
 * getFilterData turns the array into Programme templates for matching. Most other methods read or
 * write one preference key each, committing every write synchronously.
 */
package com.elvovia.data;

import android.content.SharedPreferences;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.Programme;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage {

    public static final String TAG = "Storage";

	public static final String PREFS_NAME = "MyProgrammeFilters";
	
	/**
	 * Reused list that getFilterData returns; it is cleared and refilled on each call, so a
	 * reference returned earlier changes too.
	 */
	private static ArrayList<Programme> filterData;
	private static String filterArrayString="";
	/**
	 * In-memory filter state, set by initStorage or resetStorage; addFilter, getFilterData and
	 * commitStorage depend on one of them having run first.
	 */
	private static JSONObject filterArrayObject;
    /**
     * Set only by initStorage, not by resetStorage.
     */
    private static boolean initialised = false;
    /**
     * Gates writeSystemOutput; it is false here, so those console prints stay off.
     */
    private static boolean writeSystemOutput = false;
	
	static {
		filterData = new ArrayList<Programme>();
	}
	
	private static SharedPreferences storage;
	
	public static void setSharedPreferences(SharedPreferences sharedPref) {
		storage = sharedPref;
	}

	public static void initStorage() {
        Utils.debugMessage(TAG, "initStorage");
        // When nothing is stored, the default is an empty filter array and a "global1" field of
        // "0". If parsing fails, the exception is only printed and filterArrayObject keeps its
        // earlier value.
        filterArrayString = storage.getString("filters", "{\"filters\":[],\"global1\":\"0\"}");
		try {
			filterArrayObject = new JSONObject(filterArrayString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Utils.debugMessage(TAG, "data: " + filterArrayObject.toString());
        initialised = true;
	}

    /**
     * Replaces the in-memory filter state with the empty default without touching
     * SharedPreferences; only a later commitStorage persists the change.
     */
    public static void resetStorage() {
        Utils.debugMessage(TAG, "resetStorage");
        filterArrayString   =   "{\"filters\":[],\"global1\":\"0\"}";
        try {
            filterArrayObject = new JSONObject(filterArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.debugMessage(TAG, "resetStorage data: " + filterArrayObject.toString());
    }

	/**
	 * Appends one filter object to the in-memory array; nothing is saved until commitStorage. Each
	 * value passes through String.valueOf, so a null argument is stored as the text "null". Genre
	 * comes before director in the parameters.
	 */
	public static void addFilter(String actor, String genre, String director, String rating, String plot) {
        Utils.debugMessage(TAG, "addFilter('" + actor + "', '" + director + "', '" + genre + "', '" + rating + "', '" + plot + "')");
		try {
			JSONArray filters = filterArrayObject.getJSONArray("filters");
			// built with put() so quotes in the values are escaped
			JSONObject newData = new JSONObject();
			// "no" is the 1-based position at insertion time, such as 3 for the third filter;
			// getFilterData never reads it.
			newData.put("no", filters.length() + 1);
			newData.put("actor", String.valueOf(actor));
			newData.put("director", String.valueOf(director));
			newData.put("genre", String.valueOf(genre));
			newData.put("rating", String.valueOf(rating));
			newData.put("plot", String.valueOf(plot));
			
			filters.put(newData);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
	}
	
	/**
	 * Builds one Programme per stored filter, skipping empty strings so the matching Programme
	 * field keeps its default. The JSON "director" value goes into writers, which ProgrammeFilter
	 * compares against a programme's writers. A JSONException stops the loop and returns the
	 * programmes built so far.
	 */
	public static ArrayList<Programme> getFilterData() {
	
		try {
			JSONArray filters = filterArrayObject.getJSONArray("filters");
			filterData.clear();
			
			for(int i = 0 ; i < filters.length() ; i++) {
				Programme p = new Programme();
				
				String actor = filters.getJSONObject(i).getString("actor");
				if (!actor.equals("")) {
					p.setActors(actor);
				}
				
				String director = filters.getJSONObject(i).getString("director");
				if (!director.equals("")) {
					p.setWriters(director);
				}
				
				String genre = filters.getJSONObject(i).getString("genre");
				if (!genre.equals("")) {
					p.setGenres(genre);
				}
				
				String rating = filters.getJSONObject(i).getString("rating");
				if (!rating.equals("")) {
					p.setRating(rating);
				}
				
				String plot = filters.getJSONObject(i).getString("plot");
				if (!plot.equals("")) {
					p.setPlotSimple(plot);
				}
				
				filterData.add(p);
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return filterData;
	}
	
	public static SharedPreferences getStore() {
		return storage;
	}

	/**
	 * Serialises the whole in-memory object, including "global1", under the "filters" key;
	 * commit() writes synchronously.
	 */
	public static void commitStorage() {
        Utils.debugMessage(TAG, "commitStorage data: " + filterArrayObject.toString());
		SharedPreferences.Editor editor = getStore().edit();
		editor.putString("filters", filterArrayObject.toString());
		editor.commit();
        Utils.debugMessage(TAG, "data STORED!");
	}

	/**
	 * Rebuilds the array without the entry at the 1-based deleteNumber, renumbering "no" on the
	 * entries that remain. Example: with three filters, removeFilter(2) re-adds entries 1 and 3 as
	 * numbers 1 and 2. An out-of-range number removes nothing. Any "global1" value is replaced by
	 * the default "0".
	 */
	public static void removeFilter(int deleteNumber) {
        Utils.debugMessage(TAG, "removeFilter(" + deleteNumber + ")");
		try {
			JSONArray filters = filterArrayObject.getJSONArray("filters");
			// Has to come after fetching the old array: resetStorage swaps in a new object, so the
			// loop still reads the old entries.
			Storage.resetStorage();
								
			for(int i = 0 ; i <  filters.length() ; i++) {									               
				String a = filters.getJSONObject(i).getString("actor");
				String d = filters.getJSONObject(i).getString("director");
				String g = filters.getJSONObject(i).getString("genre");
				String r = filters.getJSONObject(i).getString("rating");
				String p = filters.getJSONObject(i).getString("plot");
				
				if (i != (deleteNumber - 1)) {
					// addFilter takes genre before director, hence the a, g, d argument order.
					Storage.addFilter(a, g, d, r, p);
				}
			}	
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

    /**
     * Cached listing text under "MoviesTodayXML"; returns an empty string when it was never
     * stored.
     */
    public static String getMoviesTodayXML() {
        return storage.getString("MoviesTodayXML", "");
    }

    public static void setMoviesTodayXML(String moviesTodayXML) {
        SharedPreferences.Editor editor = getStore().edit();
        editor.putString("MoviesTodayXML", moviesTodayXML);
        editor.commit();
    }

    /**
     * Per-movie entries share the "movie_data_" key prefix, followed by the id.
     */
    public static void deleteMovieData(String id) {
        Utils.debugMessage(TAG, "deleteMovieData('" + id + "')");
        System.out.println("deleteMovieData('" + id + "')");
        SharedPreferences.Editor editor = storage.edit();
        editor.remove("movie_data_" + id);
        editor.commit();
    }

    public static void setMovieData(String id, String movieInfoData) {
        Utils.debugMessage(TAG, "setMovieData('" + id + "', '" + movieInfoData + "')");
        writeSystemOutput("setMovieData('" + id + "', '" + movieInfoData + "')");
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("movie_data_" + id, movieInfoData);
        editor.commit();
    }


    /**
     * Returns the marker "???", not an empty string, when no entry exists for this id.
     */
    public static String getMovieData(String requestId) {
        Utils.debugMessage(TAG, "getMovieData('" + requestId + "')");
        writeSystemOutput("getMovieData('" + requestId + "')");
        return storage.getString("movie_data_" + requestId, "???");
    }

    /**
     * The retry date is kept exactly as the given text; getRetryDate returns an empty string after
     * deleteRetryDate or before any set.
     */
    public static void setRetryDate(String retryDate) {
        Utils.debugMessage(TAG, "setRetryDate('" + retryDate + "')");
        writeSystemOutput("setRetryDate('" + retryDate + "')");
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("retryRequest", retryDate);
        editor.commit();
    }

    public static String getRetryDate() {
        return storage.getString("retryRequest", "");
    }

    public static void deleteRetryDate() {
        Utils.debugMessage(TAG, "deleteRetryDate()");
        SharedPreferences.Editor editor = storage.edit();
        editor.remove("retryRequest");
        editor.commit();
    }

    public static boolean isInitialised() {
        return Storage.initialised;
    }

    /**
     * Stores the date as its millisecond count in text, under one key per app version.
     */
    public static void setFirstTimeUse(String appVersion, Date today) {
        Utils.debugMessage(TAG, "setFirstTimeUse("+appVersion+","+today.toString()+")");
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("FirstTimeUse_" + appVersion, "" + today.getTime());
        editor.commit();
    }

    public static boolean isFirstTimeUse(String appVersion) {
        // Treated as first use when no timestamp is stored for this version.
        boolean value = storage.getString("FirstTimeUse_" + appVersion, "").equals("");
        Utils.debugMessage(TAG, "isFirstTimeUse(" + appVersion + ") = " + value);
        return value;
    }

    /**
     * When nothing is stored, the default is the current time, so a version with no record reports
     * now as its first use. A stored value that isn't numeric makes Long.valueOf throw
     * NumberFormatException.
     */
    public static Date getFirstTimeUse(String appVersion) {
        String value = storage.getString("FirstTimeUse_" + appVersion, "" + new Date().getTime());
        Utils.debugMessage(TAG, "getFirstTimeUse() = " + value);
        return new Date(Long.valueOf(value));
    }

    public static void setDataProcessedDate() {
        Utils.systemOutPrintln("setDataProcessedDate()");
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("DataProcessedDate", "" + new Date().getTime());
        editor.commit();
    }

    public static String getDataProcessed() {
        return storage.getString("DataProcessedDate", "");
    }

    /**
     * Whole hours since setDataProcessedDate, truncated, so 119 minutes gives 1. Returns -1 when
     * nothing is stored or the value fails to parse.
     */
    public static long getDataProcessedHours() {
        try {
            Date d = new Date();
            String value = getDataProcessed();
            if (!value.equals("")) {
                long valueLong = Long.parseLong(value);
                d.setTime(valueLong);
                Date currentDate = new Date();
                long diffMillis = currentDate.getTime() - d.getTime();
                return diffMillis / 1000 / 60 / 60;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses the value the same way as getDataProcessedHours but returns the stored moment itself,
     * or null when the value is absent or unparseable.
     */
    public static Date getDataProcessedDate() {
        try {
            Date d = new Date();
            String value = getDataProcessed();
            if (!value.equals("")) {
                long valueLong = Long.parseLong(value);
                d.setTime(valueLong);
                return d;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Kept as an int; getNrOfNotifications reads 0 when the count was never set.
     */
    public static void setNrOfNotifications(int aantal) {
        Utils.debugMessage(TAG, "setNrOfNotifications("+aantal+")");
        SharedPreferences.Editor editor = storage.edit();
        editor.putInt("NrOfNotifications", aantal);
        editor.commit();
    }

    public static int getNrOfNotifications() {
        return storage.getInt("NrOfNotifications", 0);
    }

    private static void writeSystemOutput(String text) {
        if (Storage.writeSystemOutput) System.out.println(text);
    }

    /**
     * Each key gets its own "PermissionGranted_" entry, and isPermissionGranted returns false for
     * keys never set.
     */
    public static void setPermissionGranted(String key, boolean value) {
        Utils.debugMessage(TAG, "setPermissionGranted('"+key+"', "+value+")");
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean("PermissionGranted_" + key, value);
        editor.commit();
    }

    public static boolean isPermissionGranted(String key) {
        return storage.getBoolean("PermissionGranted_" + key, false);
    }

    public static String getInitialInstalledAppVersion() {
        return storage.getString("initialAppVersion", "");
    }

    public static void saveInitialInstalledAppVersion(String versionName) {
        Utils.debugMessage(TAG, "saveInitialInstalledAppVersion("+versionName+")");
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("initialAppVersion", versionName);
        editor.commit();
    }

    /**
     * A one-way flag: this class only ever sets it to true and never clears it.
     */
    public static void userPresentedReviewPanel() {
        Utils.debugMessage(TAG, "userPresentedReviewPanel()");
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean("userPresentedReviewPanel", true);
        editor.commit();
    }

    public static boolean isReviewPanelPresented() {
        return storage.getBoolean("userPresentedReviewPanel", false);
    }

    /**
     * Today's and tomorrow's filtered listings use separate keys, "movieDataToday" and
     * "movieDataTomorrow", and each reads back as an empty string when unset.
     */
    public static void setFilteredMoviesToday(String data) {
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("movieDataToday", data);
        editor.commit();
    }

    public static void setFilteredMoviesTomorrow(String data) {
        SharedPreferences.Editor editor = storage.edit();
        editor.putString("movieDataTomorrow", data);
        editor.commit();
    }

    public static String getFilteredMoviesToday() {
        return storage.getString("movieDataToday", "");
    }

    public static String getFilteredMoviesTomorrow() {
        return storage.getString("movieDataTomorrow", "");
    }
}
