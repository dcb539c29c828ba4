/*
 * Runs the app's main screen, a scrolling list of movie cards for today and tomorrow. onCreate
 * records device, version and first-use data in Storage, decides on the in-app review prompt,
 * loads ads, restores programme filters and asks for storage permission. Each onResume either
 * fetches the lists again through FilmTotaalUtils or re-applies filters and time indicators to the
 * cards already in NowLayout. A fetch calls back into movieArrayReceived, first for today and then
 * for tomorrow; once tomorrow's list arrives, the view scrolls to a title passed in the launching
 * intent. A Timer created in onResume refreshes the time indicators, and onStop trims the image
 * cache and resets the background alarm.
 */
package com.elvovia.moviestvnl;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.elvovia.alarm.SampleAlarmNotificationReceiver;
import com.elvovia.alarm.SampleAlarmReceiver;
import com.elvovia.components.Card;
import com.elvovia.components.Placeholder;
import com.elvovia.custom.FileCache;
import com.elvovia.custom.ImageLoader;
import com.elvovia.custom.Utils;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;
import com.elvovia.listeners.Channel;
import com.elvovia.listeners.ConnectionListener;
import com.elvovia.listeners.MovieInfo;
import com.elvovia.listeners.MovieInfoListener;
import com.elvovia.listeners.Programme;
import com.elvovia.listeners.Recording;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for FilmTotaalUtils movie data and as the click handler for every movie
 * card it builds.
 */
public class MainActivity extends AppCompatActivity implements ConnectionListener, MovieInfoListener,
		View.OnClickListener {
	/**
	 * Name of the private SharedPreferences file handed to Storage in onCreate before any Storage
	 * read.
	 */
	public static final String PREFS_NAME = "MyProgrammeFilters";
    private static final String TAG = MainActivity.class.getSimpleName();
	public ImageLoader imageLoader;

	/**
	 * Title to scroll to after loading; the empty string means no scroll is wanted.
	 */
	private String mScrollToTitle = "";
	/**
	 * Date string of the lists currently shown, set after a fetch starts and compared in onResume
	 * to decide whether to reload.
	 */
	private String todayDateIdentifier = "";
	/**
	 * Recreated in every onResume and cancelled in onPause and onStop, because a cancelled Timer
	 * cannot schedule new tasks.
	 */
	private Timer myTimer;
	/**
	 * Only written and logged; no decision in this class reads it.
	 */
	private boolean paused;

	private final String VERSION_20 = "2.0";
	private final String VERSION_201 = "2.0.1";
	/**
	 * Version key for the first-use date and for the review-prompt comparison against the
	 * initially installed version.
	 */
	private String currentAppVersion = VERSION_201;
	/**
	 * Passed to Utils at the start of onCreate, so every later Utils.isTestMode call sees it.
	 */
	private static boolean testMode = false;
	private static boolean showAds = true;
	/**
	 * Static, loaded once per onCreate from assets and applied to every placeholder and movie
	 * card.
	 */
	private static Typeface typeface;
	/**
	 * Request code that ties onRequestPermissionsResult to the request made in checkPermissions.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first, because the test-mode branches below and in the helpers read it through
		// Utils.
		Utils.setTestMode(testMode);
		setContentView(R.layout.main);

        Utils.debugMessage(TAG, "***********************************************");
        Utils.debugMessage(TAG, "***             TV MOVIES NOW               ***");
        Utils.debugMessage(TAG, "***********************************************");

        Utils.debugMessage(TAG, "-- APP VERSION: " + currentAppVersion);
        Utils.debugMessage(TAG, "-- SDK VERSION: " + Build.VERSION.SDK_INT);
        Utils.debugMessage(TAG, "-- BRAND: " + Build.BRAND);
        Utils.debugMessage(TAG, "-- DEVICE: " + Build.DEVICE);
        Utils.debugMessage(TAG, "-- MODEL: " + Build.MODEL);

		// The hashed, upper-cased Android ID is stored in Utils before the isDeveloperPhone checks
		// that follow.
		String deviceId = Utils.md5(Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
		Utils.setDeviceID(deviceId);

        Utils.debugMessage(TAG, "-- deviceId: '" + deviceId + "' (developer: " + Utils.isDeveloperPhone() + ")");

		// Initialize the shared preferences
		Storage.setSharedPreferences(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));

		// --> read stored data for application data
		Storage.initStorage();
		///////////////////////////////////////////////////////////////////////////////////////

		if (Utils.isTestMode() || Utils.isDeveloperPhone())
			Storage.saveInitialInstalledAppVersion("dev");

		// The first-use date is recorded once per app version, so daysUsed counts from the first
		// launch of this version.
		if (Storage.isFirstTimeUse(currentAppVersion))
			Storage.setFirstTimeUse(currentAppVersion, new Date());

		// On the very first launch the current version is saved as the initial one and the review
		// check is skipped for that run.
		if (Storage.getInitialInstalledAppVersion().equals("")) {
			Storage.saveInitialInstalledAppVersion(currentAppVersion);
		} else {
			String oldVersion = Storage.getInitialInstalledAppVersion();
			Date firstUse = Storage.getFirstTimeUse(currentAppVersion);

			Utils.debugMessage(TAG, "firstUse for " + currentAppVersion + " = " + firstUse.toString());

			Date now = new Date();
			// Whole days since first use of this version, truncated: 7 days 23 hours gives 7.
			long daysUsed = (now.getTime() - firstUse.getTime()) / (1000 * 60 * 60 * 24);

			Utils.debugMessage(TAG, "Version " + currentAppVersion + " days used = " + daysUsed);

			// Release devices pass their real history. Test and developer devices pass values that
			// meet every condition, except the Android version check, to exercise the review flow.
			if (!Utils.isTestMode() && !Utils.isDeveloperPhone()) {
				checkForReviewPanel(oldVersion, currentAppVersion, Storage.isReviewPanelPresented(), daysUsed);
			} else {
				checkForReviewPanel("1","2", false, 8);
			}
		}

		// In test mode a toast shows how long ago Storage last recorded processed data.
		if (Utils.isTestMode()) {
			Date latest = Storage.getDataProcessedDate();
			if (latest != null) {
				Date now = new Date();
                Date diff = new Date();
				diff.setTime(now.getTime() - latest.getTime());
				Toast.makeText(this, "DEVELOPMENT background service= " + diff.getHours() + "h " + diff.getMinutes()
						+ "m ago", Toast.LENGTH_LONG).show();
			}
		}

		Utils.debugMessage(TAG, "Show ads: " + showAds);
		// showAds is a compile-time switch: false hides the whole ad container and loads no ad.
		if (!showAds) {
			findViewById(R.id.adViewContainer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
			loadAdvertisements(R.string.ad_unit_id_main);
		}

		// Initialize filters
		///////////////////////////////////////////////////////////////////////////////////////
		ProgrammeFilter.resetFilters();
		// The filters saved in Storage are loaded one by one into ProgrammeFilter after the reset,
		// and onResume and movieArrayReceived query them to mark cards.
		ArrayList<Programme> currentFilters = Storage.getFilterData();

		for (int i = 0; i < currentFilters.size(); i++)
			ProgrammeFilter.addFilter(currentFilters.get(i));

		// Clear the current UI
		///////////////////////////////////////////////////////////////////////////////////////
		removeDummyUI();

		// Prepare image loader
		///////////////////////////////////////////////////////////////////////////////////////
		imageLoader = new ImageLoader(getApplicationContext());

		// Obtain selected title from the intent (for scrolling to the item)
		///////////////////////////////////////////////////////////////////////////////////////
		Bundle extras = getIntent().getExtras();
		// Only stores the title here; scrolling waits for doneProcessing once tomorrow's list is
		// loaded, because the cards do not exist yet.
		if (extras != null) {
			if (extras.containsKey("title")) {
                Utils.debugMessage(TAG, "scrollTitle='" + extras.getString("title") + "'");

				// Only scroll to title after initialization is done
				mScrollToTitle = extras.getString("title");
			}
		}

		// Reset data for response handling on today's movie data
		///////////////////////////////////////////////////////////////////////////////////////
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		// Reset before the first onResume asks FilmTotaalUtils whether today's data is over or
		// expired.
		FilmTotaalUtils.clearTodayId();

		Utils.debugMessage(TAG, "onCreate done");

		// Asked last, so the image loader exists when onRequestPermissionsResult replaces it.
		checkPermissions();
	}

	/**
	 * Shows the Play in-app review at most once. It needs all of these: the initial version
	 * differs from the current one, the panel was not shown before, at least 7 days of use, and
	 * Android 5.0 or later. Example: initial "2.0", current "2.0.1", 9 days, not shown before,
	 * gives a review request; a user who first installed "2.0.1" never gets one, because the
	 * versions match.
	 */
	private void checkForReviewPanel(String oldVersion, String currentAppVersion, boolean userPresentedReviewPanel,
			long daysUsed) {
		if (!oldVersion.equals(currentAppVersion)) {
			if (!userPresentedReviewPanel && daysUsed >= 7 &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Utils.debugMessage(TAG, ">= Build.VERSION_CODES.LOLLIPOP -> review module");
				// The flag is stored before the asynchronous request, so it is set even when the
				// request or the flow fails.
				Storage.userPresentedReviewPanel();

				// Create manager instance
				final ReviewManager manager;

				// In test mode the fake manager completes the flow without contacting the Play
				// Store.
				if (Utils.isTestMode()) {
					manager = new FakeReviewManager(this);
				} else {
					manager = ReviewManagerFactory.create(this);
				}

				// Set request to retrieve ReviewInfo object
				Task<ReviewInfo> request = manager.requestReviewFlow();

				// The request completes asynchronously; only on success is the flow launched, and
				// the launch result is only logged.
				request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
					@Override
					public void onComplete(Task<ReviewInfo> task) {
						Utils.debugMessage(TAG, "task.isSuccessful() = " + task.isSuccessful());
						if (task.isSuccessful()) {
							// We got the ReviewInfo object
							ReviewInfo reviewInfo = task.getResult();

							Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
							flow.addOnCompleteListener(new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> taskReview) {
									Utils.debugMessage(TAG, "taskReview.isSuccessful() = " + taskReview.isSuccessful());
								}
							});
						} else {
							// There was some problem, log the error.
                            Utils.debugMessage(TAG, "ReviewManager: There was some problem");
						}
					}
				});
			}
		}
	}

	/**
	 * Sets a test notification alarm for the start of the next minute, for example 14:37:45
	 * becomes 14:38:00. At minute 59 the value 60 is normalized by Date into the next hour. The
	 * stored movie data key is the id, shortened time and channel joined by underscores, matching
	 * the values given to setAlarm.
	 */
	private void executeTests() {
        Utils.debugMessage(TAG, "Set tests...");

		Date d = new Date();
		int hour = d.getHours();
		int min = d.getMinutes() + 1; // add 1 min
		int sec = 0;

        Utils.systemOutPrintln("now = " + d.toString() + " -> " + hour + ":" + min + ":" + sec);

		d.setHours(hour); d.setMinutes(min); d.setSeconds(sec);
		long shortenedTime = Utils.convertLongFromDate(d);
        Utils.systemOutPrintln("d = " + d.toString() + " -> " + shortenedTime);

		SampleAlarmNotificationReceiver alarm = new SampleAlarmNotificationReceiver();
		alarm.setAlarm(this, d, 0, "0103776", "" + shortenedTime, "NED1", 0);

		Storage.setMovieData("0103776" + "_" + shortenedTime + "_" + "NED1",
				"TEST;Dit is een test notificatie...;https://www.filmtotaal.nl/images/covers/10ourrq69o.jpg;");
	}

	/**
	 * Asks only on Android 6.0 and later, where runtime permissions exist, and only while the system
	 * does not hold the grant, so a grant revoked in the settings is asked for again.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the storage request code is handled; any other code falls through and does nothing.
		switch (requestCode) {
			// A granted result is remembered in storage; later launches check the system's own grant.
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Utils.debugMessage(TAG, "Reload the posters!");
					// A grant is recorded in Storage and the image loader is rebuilt, so posters
					// requested before the grant load again.
					Storage.setPermissionGranted("WRITE_EXTERNAL_STORAGE", true);

					// Initialize the image loader again, the permission arrived after the first initialization
					imageLoader = new ImageLoader(getApplicationContext());

					// In case the image cache was unavailable before
					NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);
					// Goes through every child and re-requests the poster for each Card;
					// placeholder headers fail the instanceof test and are skipped.
					for (int i = 0; i < nowLayout.getChildCount(); i++) {
						try {
							if (nowLayout.getChildAt(i) instanceof Card) {
								Card card = (Card) nowLayout.getChildAt(i);

								Utils.debugMessage(TAG, "Reload poster: " + card.getProgramme().poster);
								final ImageView header = card.getPosterImageView();
								imageLoader.DisplayImage(card.getProgramme().poster, header);
							}
						} catch (ClassCastException cce) {
							continue;
						}
					}


				} else {

					// permission denied
					Toast.makeText(this, "Films op TV heeft toegang nodig om de filmposters weer te kunnen geven.",
							Toast.LENGTH_LONG).show();
				}
				return;
		}
	}

	/**
	 * Hides the filter-screen ad view and loads the main banner. The listed devices and the
	 * emulator are registered as test devices, so they get test ads. The adUnitId argument does
	 * not reach the request.
	 */
	private void loadAdvertisements(int adUnitId) {
		AdView adView = (AdView) findViewById(R.id.adView);

		final AdView adViewFilters = (AdView) findViewById(R.id.adViewFilter);
		adViewFilters.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("2D86A80A77E3DC1BF6CBAFC6CE7EADF7")
				.addTestDevice("06259F999B4DFDF12BD0FD7173B35286")
				.addTestDevice("2A45A8D072FFF93AF65C26539DB5EDB3")
				.addTestDevice("50AEFE1A725AD6D29BC14679293B4134")
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@SuppressWarnings("unused")
	private void loadLocalAdvertisements() {
		// Shows the in-house ad button; the click handler reads the package name from the button
		// tag, which loadLocalAd must have set.
		findViewById(R.id.localAdViewContainer).setVisibility(View.VISIBLE);

		ImageButton imageButtonLocalAd =  findViewById(R.id.imageButtonLocalAd);
		imageButtonLocalAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = v.getTag().toString();
				Utils.debugMessage(TAG, "Click local add with tag='" + packageName + "'");

				// The campaign and referrer values are already percent-encoded, because they are
				// nested inside the referrer parameter of the store URL.
				String campaign = "%26utm_campaign%3Dtvmovies%20" + currentAppVersion;

				String referrer = "&referrer=utm_source%3Dapplication%26utm_medium%3Dbanner%26utm_term%3Dadclick" +
						campaign + "%26anid%3Dadmob";

				Utils.debugMessage(TAG, "Opening browser 'https://play.google.com/store/apps/details?id="
						+ packageName + referrer + "'");

				// The store URL is sent as a web search query, so whichever app handles
				// ACTION_WEB_SEARCH opens it.
				Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
				intent.putExtra(SearchManager.QUERY, "https://play.google.com/store/apps/details?id="
						+ packageName + referrer);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unused")
	private void loadLocalAd(int resource, String packageName){
		ImageButton imageButtonLocalAd =  findViewById(R.id.imageButtonLocalAd);
		imageButtonLocalAd.setBackgroundResource(resource);

		// Embed package name as tag
		imageButtonLocalAd.setTag(packageName);
	}

	// Timer method
	private void TimerMethod() {
		// This method is called directly by the timer
		// and runs in the same thread as the timer.
		// We call the method that will work with the UI
		// through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Runs on the UI thread and updates the time indicator of every child whose class is exactly
	 * Card; placeholder headers are skipped.
	 */
	private final Runnable Timer_Tick = new Runnable() {
		public void run() {

			// This method runs in the same thread as the UI.
			NowLayout cardContainer = (NowLayout) findViewById(R.id.NowLayout1);

			// Refresh time indicators
			for (int i = 0; i < cardContainer.getChildCount(); i++) {
				if (cardContainer.getChildAt(i).getClass().getSimpleName().equals("Card")) {
					Card c = ((Card) cardContainer.getChildAt(i));
					c.refreshTimeIndicator();
				}
			}
		}
	};

	/**
	 * Returns a new task on each call, because a TimerTask that has been scheduled once cannot be
	 * scheduled again on the new Timer.
	 */
	private TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		};
	}

	/**
	 * Used when the activity already exists and gets a new intent; the cards are already present,
	 * so the scroll happens right away instead of after loading.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        Utils.debugMessage(TAG, "onNewIntent");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("title")) {
                Utils.debugMessage(TAG, "scrollTitle='" + extras.getString("title") + "'");

				mScrollToTitle = extras.getString("title");

				// The activity is already loaded, so scroll to the selected item
				doneProcessing(getCardIndexForTitle(mScrollToTitle));
			}
		}
	}

	/**
	 * Returns the child index in NowLayout, counting placeholders, of the first Card whose
	 * programme title equals the given title, or -1. Example: children [Vandaag header, card A,
	 * card B] and B's title give 2. doneProcessing uses the index directly with getChildAt.
	 */
	private int getCardIndexForTitle(String title) {
		NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);

		for (int i = 0; i < nowLayout.getChildCount(); i++) {
			if (nowLayout.getChildAt(i).getClass().getSimpleName().equals("Card")) {

				// If title is not found, continue searching...
				if (((Card) nowLayout.getChildAt(i)).getProgramme().title.equals(title)) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Removes every child from NowLayout; used in onCreate and before a reload, so the old cards
	 * and headers are not shown twice.
	 */
	private void removeDummyUI() {
		NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);
		nowLayout.removeAllViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
        Utils.debugMessage(TAG, "onPause");

		System.out.println("App is paused");

		paused = true;

		// Stops the 30-second refresh while the screen is in the background; onResume creates a
		// new Timer.
		myTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

        Utils.debugMessage(TAG, "onResume");
        Utils.debugMessage(TAG, "todayDateIdentifier = '" + todayDateIdentifier + "'");

		paused = false;

		// check if today is already in use and the date is the same as today
		if (FilmTotaalUtils.isTodayIsOver() || FilmTotaalUtils.todayDateHasExpired(todayDateIdentifier)) {
            // Reload path: the cards are cleared and the progress bar shown, then the today
            // request starts a chain that movieArrayReceived continues with tomorrow.
            Utils.debugMessage(TAG, "TodayIsOver -> refreshing results!");

			removeDummyUI();
			showProgressBar();

			// Registers this activity with FilmTotaalUtils before the fetch, so the results arrive
			// in movieArrayReceived.
			FilmTotaalUtils.initMovieAdapter(this);
			FilmTotaalUtils.getMoviesToday();
			todayDateIdentifier = FilmTotaalUtils.getTodayString(0);

		} else {

			// Check for filters
			int filterLength = ProgrammeFilter.getFiltersLength();
            Utils.debugMessage(TAG, "filterLength=" + filterLength);

			// No reload needed: the filters may have changed in FilterActivity, so each Card's
			// filtered state and time indicator are brought up to date.
			NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);
			for (int i = 0; i < nowLayout.getChildCount(); i++) {
				if (nowLayout.getChildAt(i).getClass().getSimpleName().equals("Card")) {
					Card c = ((Card) nowLayout.getChildAt(i));

					c.setFiltered(ProgrammeFilter.isFiltered(c.getProgramme()));
					c.refreshTimeIndicator();
				}
			}
		}

		myTimer = new Timer();

		// create timer task
		TimerTask timerTask = getTimerTask();

		// refresh the time indicators every 30 seconds
		myTimer.schedule(timerTask, 30 * 1000, 30 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        Utils.debugMessage(TAG, "onDestroy, paused=" + paused);
	}

	@Override
	public void onStop() {
		super.onStop();
        Utils.debugMessage(TAG, "onStop, paused=" + paused);

		// Cancels the Timer as well, and trims old files from the image cache.
		myTimer.cancel();
		clearCache();

		checkForAlarm();
	}

	/**
	 * The alarm is cancelled first and set again only when at least one filter exists, so with
	 * zero filters it stays cancelled.
	 */
	private void checkForAlarm() {
		// Alarm
		int filterLength = ProgrammeFilter.getFiltersLength();

		SampleAlarmReceiver alarm = new SampleAlarmReceiver();
		alarm.cancelAlarm(this);

		if (filterLength > 0)
			alarm.setAlarm(this);
	}

	@SuppressWarnings("unused")
	private void stopAlarms() {
		SampleAlarmReceiver alarm = new SampleAlarmReceiver();
		alarm.cancelAlarm(this);
	}

	private void clearCache() {
		FileCache cache = new FileCache(this);
		cache.clearOldCache();
	}

	/**
	 * Scrolls only when a title was requested and a matching card was found. The scroll is posted
	 * to the ScrollView, so it runs after the current UI work that added the cards. The card's top
	 * is offset by 10 so a small margin shows above it. This activity is then unregistered from
	 * FilmTotaalUtils.
	 */
	private void doneProcessing(final int currentCardIndex) {
        Utils.debugMessage(TAG, "mScrollToTitle='" + mScrollToTitle + "', index:" + currentCardIndex);

		if (currentCardIndex != -1 && !mScrollToTitle.equals("")) {
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView2);
			scrollView.post(new Runnable() {
				public void run() {
					NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);
					int top = nowLayout.getChildAt(currentCardIndex).getTop();

                    Utils.debugMessage(TAG, "nowLayout.childs: " + nowLayout.getChildCount());
                    Utils.debugMessage(TAG, "Scrolling to: '" + mScrollToTitle + "': " + top);

					scrollView.scrollTo(0, top - 10);
				}
			});
		}

		// cleanup
		FilmTotaalUtils.removeListener(this);
	}

	/**
	 * Hides the loading indicator and its text and shows the shadow image; showProgressBar does
	 * the opposite.
	 */
	private void removeProgressBar() {
		ProgressBar pg = (ProgressBar) findViewById(R.id.progressBar1);
		if (pg != null)
			pg.setVisibility(View.GONE);

		TextView tv = ((TextView) findViewById(R.id.textView1));
		if (tv != null)
			tv.setVisibility(View.GONE);

		findViewById(R.id.imageViewShadow).setVisibility(View.VISIBLE);
	}

	private void showProgressBar() {
		ProgressBar pg = (ProgressBar) findViewById(R.id.progressBar1);
		if (pg != null)
			pg.setVisibility(View.VISIBLE);

		TextView tv = ((TextView) findViewById(R.id.textView1));
		if (tv != null)
			tv.setVisibility(View.VISIBLE);

		findViewById(R.id.imageViewShadow).setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds a section header card. The "today" header gets a star button that opens FilterActivity.
	 * In test mode, tapping the "Vandaag" header switches between dark and light night mode: from
	 * NO or AUTO_TIME it goes to YES, and from any other mode to NO.
	 */
	private void addPlaceholderCard(String title, Boolean today) {
		NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);
		Placeholder card = (Placeholder) getLayoutInflater().inflate(R.layout.placeholdercard, null);
		card.setTypeface(typeface);
		card.setTitle(title);
		card.showButton(today);

		if (today) {
			// Set image
			card.getButton().setImageResource(R.drawable.button_star);
			card.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, FilterActivity.class);
					startActivity(intent);
				}
			});
		}

		if(Utils.isTestMode()) {
			if (title.equals("Vandaag")) {
				card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int mode = AppCompatDelegate.getDefaultNightMode();
                        Utils.debugMessage(TAG, "Vandaag clicked! mode=" + mode);


						if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_AUTO_TIME) {
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
							Toast.makeText(getApplicationContext(), "Dark mode activated!", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(getApplicationContext(), "Dark mode off...", Toast.LENGTH_SHORT).show();
							AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
						}
					}
				});
			}
		}

		nowLayout.addView(card);
	}

	/**
	 * Builds one movie card and appends it to NowLayout. The enabled layout is used while
	 * totalTime minus progress is zero or more. For example, totalTime 120 with progress 130 gives
	 * -10, which selects the disabled layout. The tag is the movie id and start joined by "_", and
	 * onClick passes it on as the "id" extra.
	 */
	private void addTVCard(final String movieId, String title, String plot, String theme, String posterURL,
			String timestamp, Programme programme, boolean isFiltered, Programme currentProgramme) {
		// Get access to the card container
		NowLayout nowLayout = (NowLayout) findViewById(R.id.NowLayout1);

		int totalTime = FilmTotaalUtils.getMovieTotalTime(programme);
		int progress = FilmTotaalUtils.getMovieCurrentProgress(programme);
		String progressTime = FilmTotaalUtils.getMovieProgressLabel(programme);

		Card card;
		if (totalTime - progress >= 0)
			card = (Card) getLayoutInflater().inflate(R.layout.tvcard, null);
		else
			card = (Card) getLayoutInflater().inflate(R.layout.tvcard_disabled, null);
		// The card keeps currentProgramme; title lookup, filter refresh and poster reload later
		// read it through getProgramme.
		card.setProgramme(currentProgramme);

		card.setTypeface(typeface);
		card.setTitle(title);
		card.setYear(programme.year + ", " + programme.country);
		card.setCountry(programme.country);
		card.setPlot(plot);
		card.setGenre(theme);
		card.setRating(currentProgramme.movieRating);

        Utils.debugMessage(TAG, title + " '" + theme + "' --> progress: " + progress + " (total:" + totalTime + ") --> "
				+ progressTime);
		card.setMovieStartTime(programme.start);
		card.setMovieStopTime(programme.stop);
		card.setBroadcastInfo(timestamp, totalTime, progress, progressTime);

		ImageView header = card.getPosterImageView();
		imageLoader.DisplayImage(posterURL, header);

		card.setFiltered(isFiltered);
		card.checkTitleHeight(title);
		card.setTag(movieId + "_" + programme.start);
		card.setOnClickListener(this);

		nowLayout.addView(card);
	}

	@Override
	public void movieInformationReceived(MovieInfo details) {

        Utils.debugMessage(TAG, "movieInformationReceived");
	}

	@Override
	public void connectionIOException(final String error) {

        Utils.debugMessage(TAG, "connectionIOException");

		runOnUiThread(new Runnable() {
			public void run() {
				removeProgressBar();

				TextView tv = ((TextView) findViewById(R.id.textView1));
				tv.setText(R.string.check_connection);

				TextView tvError = (TextView) findViewById(R.id.textViewError);
				tvError.setText(error);
				findViewById(R.id.textViewError).setVisibility(View.VISIBLE);

				findViewById(R.id.textView1).setVisibility(View.VISIBLE);
				findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		});
	}

	/**
	 * These listener callbacks are part of the implemented interfaces; this screen does nothing
	 * with their input.
	 */
	@Override
	public void movieIOException(String error) {

	}

	@Override
	public void movieJSONException(String error) {

	}

	@Override
	public void movieNotFoundException(String error) {

	}

	@Override
	public void movieArrayReceived(final Programme[] movies, final String identifier, String channelId) {

        Utils.debugMessage(TAG, "movieArrayReceived('" + identifier + "') movies.length:" + movies.length);

        Utils.debugMessage(TAG, "------------------------------------");


        runOnUiThread(new Runnable() {

			public void run() {
				// set results for airings
				if (identifier.equals("Movies today"))
					addPlaceholderCard("Vandaag", true);
				else if (identifier.equals("Movies tomorrow"))
					addPlaceholderCard("Morgen", false);

				for (int i = 0; i < movies.length; i++) {
					if (movies[i] != null) {
						addTVCard(
								movies[i].id,
								movies[i].title,
								movies[i].plot_simple,
								movies[i].genres,
								movies[i].poster,
								movies[i].startDateShort + " " + movies[i].startTime + "-" + movies[i].stopTime + ", "
										+ movies[i].broadcaster, movies[i],
								ProgrammeFilter.isFiltered(movies[i]), movies[i]);
					} else {
						Utils.debugMessage(TAG, "Programme " + i + " is null");
					}
				}

				// Hidden after the first batch, so today's cards show while tomorrow's are still
				// being fetched.
				removeProgressBar();

				if (identifier.equals("Movies today")) {
					// Continue by processing tomorrow's movies
					FilmTotaalUtils.getMoviesTomorrow();
				} else if (identifier.equals("Movies tomorrow")) {
					// done!
                    Utils.debugMessage(TAG, "done processing request ");
                    Utils.debugMessage(TAG, "------------------------------------");

					doneProcessing(getCardIndexForTitle(mScrollToTitle));
				}
			}
		});
	}

	@Override
	public void channelArrayReceived(Channel[] newRecordings) {
	}

	@Override
	public void recordingsArrayReceived(Recording[] newRecording) {

	}

	@Override
	public void loginRequest(Boolean error) {

	}

	@Override
	public void movieReceived(Programme movie, String type) {

	}

	@Override
	public void setRecordingRequest(Boolean error, int type) {

	}

	@Override
	public void onClick(View v) {

        Utils.debugMessage(TAG, "Open item ID: '" + v.getTag().toString() + "'");

		Intent intent = new Intent(this, SectionsActivity.class);
		intent.putExtra("id", v.getTag().toString());
		startActivity(intent);
	}

}
