/*
 * Shows TV films for today and tomorrow as swipeable detail pages, opening at the film whose id
 * and start time match the "id" extra. onCreate (and onResume when the lists are gone) starts a
 * load through FilmTotaalUtils with this activity as listener. movieArrayReceived stores today's
 * list, asks for tomorrow's, and grows the pager count by each list's length. Each fragment page
 * reads the shared static arrays and typeface by position and fills its views. Its buttons and
 * text fields launch search intents or the filter screen. Today's list must arrive before
 * tomorrow's, and the code only requests tomorrow after today has been handled.
 */
package com.elvovia.moviestvnl;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvovia.components.RatingNumber;
import com.elvovia.custom.Utils;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.listeners.Channel;
import com.elvovia.listeners.ConnectionListener;
import com.elvovia.listeners.MovieInfo;
import com.elvovia.listeners.MovieInfoListener;
import com.elvovia.listeners.Programme;
import com.elvovia.listeners.Recording;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SectionsActivity extends AppCompatActivity implements ConnectionListener, MovieInfoListener {
	
	private static final String TAG = SectionsActivity.class.getSimpleName();

    /**
     * The {@link FragmentStatePagerAdapter} that provides a fragment
     * for each of the movies of today and tomorrow.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    
    /**
     * Kept static so the static fragment class can build toasts and intents without its own
     * activity reference.
     */
    private static Context context;
    /**
     * Today's films. Null means nothing is loaded yet, which is what onResume checks before
     * reloading.
     */
    private static Programme[] tvProgrammes;
    /**
     * Tomorrow's films. Page positions at or past today's length index into this array after
     * subtracting that length.
     */
    private static Programme[] tvProgrammesTomorrow;
    /**
     * Loaded once in onCreate and applied to every text view of each page.
     */
    private static Typeface typeface;
    /**
     * Written by every fragment in onCreateView, so it holds the last page built, which can be a
     * neighbour the pager created ahead of time rather than the page on screen.
     */
    protected static int current_position = 0;
	/**
	 * With this value false, onCreate hides the ad container instead of calling
	 * loadAdvertisements.
	 */
	private static boolean showAds = false;

    /**
     * Page count returned by the adapter's getCount. It is set to today's length, then increased
     * by tomorrow's length.
     */
    private int totalSections = 0;
    /**
     * Compared against each film's id and start joined with "_".
     */
    private String current_selection_id = "";
    /**
     * Page to jump to. For a film in tomorrow's list it is offset by today's length.
     */
    private int current_selection_index = 0;
    /**
     * Once true, later lists are not searched again.
     */
    boolean found = false;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.sections);		
		
        context = getApplicationContext();
        
        // The adapter is set once the movies have been received.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        totalSections = 0;
		Utils.debugMessage(TAG, "-----------------------------------------------");
		Utils.debugMessage(TAG, "---            SectionsActivity             ---");
		Utils.debugMessage(TAG, "-----------------------------------------------");
		
        // id of the programme to show first
        current_selection_id = getIntent().getExtras().getString("id");
		Utils.debugMessage(TAG, "current_selection_id=" + current_selection_id);
        found = false;
        
        // create FilmTotaal object
		FilmTotaalUtils.initMovieAdapter(this); 
		// The activity was passed to initMovieAdapter, and the lists come back through
		// movieArrayReceived, so the pager stays empty until then.
		FilmTotaalUtils.getMoviesToday();


		// A single font instance shared by all pages through the static field.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		if (showAds) {
			loadAdvertisements(R.string.ad_unit_id_sections);
		} else {
			findViewById(R.id.adViewContainer).setVisibility(View.GONE); 
		}
    }

    
	/****************************************************************************************************************************
	 * ADVERTISING
	 ****************************************************************************************************************************/


	private void loadAdvertisements(int id) {
		AdView adView = (AdView) findViewById(R.id.adView);
		// Marks the listed device ids and the emulator as test devices before building the
		// request.
		AdRequest request = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.addTestDevice("2D86A80A77E3DC1BF6CBAFC6CE7EADF7")
		.addTestDevice("06259F999B4DFDF12BD0FD7173B35286")
		.addTestDevice("2A45A8D072FFF93AF65C26539DB5EDB3")
		.addTestDevice("50AEFE1A725AD6D29BC14679293B4134")
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
		adView.loadAd(request);
	}


	/**
	 * A non-null today list means the pages still have data, so nothing is reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (tvProgrammes != null) {
			return;
		}
		
		if (context != null) {
			Toast.makeText(context, "De films worden opnieuw geladen...", Toast.LENGTH_LONG).show();
		}
		
		// Detaching the adapter empties the pager, and a null adapter later tells
		// movieArrayReceived to build a fresh one.
		if (mSectionsPagerAdapter != null) {
			mViewPager.setAdapter(null);
			mSectionsPagerAdapter.notifyDataSetChanged();
		}

		// When this returns true no new request is started, although the toast and the pager reset
		// above have already run.
		if (FilmTotaalUtils.inProgress()) {
	        Utils.debugMessage(TAG, "Already in progress, skipping onResume reload...");
			return;  
		}
		
        // Same reset and load sequence as onCreate, so count and search start over.
        totalSections = 0;
        found = false;
        
        // create FilmTotaal object
		FilmTotaalUtils.initMovieAdapter(this); 
		FilmTotaalUtils.getMoviesToday();
	}

    
    private void setPoster(final ImageView poster, final Drawable drawable) {
    	// Posts the image change to the UI thread, the only thread allowed to touch views.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				poster.setImageDrawable(drawable);
		        
			}
		});
    }
    
	/**
	 * A fragment showing the details of a single movie.
	 */
	public static class DummySectionFragment extends Fragment {
	    /**
	     * The fragment argument representing the section number for a fragment.
	     */
	    public static final String ARG_SECTION_NUMBER = "section_number";
	
	    /**
	     * Fragments need a public no-argument constructor so the system can recreate them; the
	     * page number comes from the arguments bundle.
	     */
	    public DummySectionFragment() {
	        super();
	    }
	
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View rootView = inflater.inflate(R.layout.screen_movie_covers, container, false);
	
	        // The adapter stores position plus one, so one is subtracted here to get back a
	        // zero-based page index.
	        current_position = getArguments().getInt(ARG_SECTION_NUMBER) - 1;
	        
	        Programme programme = null;
	        try {
		        // Picks today's array when the index fits, otherwise tomorrow's with today's
		        // length subtracted. For example, with 5 films today, index 7 gives tomorrow[2].
		        // If today's array is null, indexing it throws and the catch below yields null.
		        if (tvProgrammes == null || current_position < tvProgrammes.length) { 
		        	programme = tvProgrammes[current_position];
		        } else if (tvProgrammesTomorrow != null && current_position - tvProgrammes.length < tvProgrammesTomorrow.length) {
		        	programme = tvProgrammesTomorrow[current_position - tvProgrammes.length];
		        } else {
	        		// The index lies past both lists, so the programme stays null.
	        		Toast.makeText(context, "Helaas, er is geen film gevonden!", Toast.LENGTH_LONG).show();
		        }
		        
	        } catch (ArrayIndexOutOfBoundsException e) {
	        	Utils.printStackTrace(TAG, e);
	        	programme = null;
	        } catch (NullPointerException e) {
	        	Utils.printStackTrace(TAG, e);
	        	programme = null;
	        }
	        
	        // Without a programme the hosting activity is closed and no view is returned.
	        if (programme == null) {
		        Utils.debugMessage(TAG, "Requested programme does not exist in SectionsActivity");
				getActivity().finish();
				return null;
	        }
			
	        TextView statusText = (TextView) rootView.findViewById(R.id.statusText);
	        TextView titleText  = (TextView) rootView.findViewById(R.id.titleText);
	        TextView smallText  = (TextView) rootView.findViewById(R.id.smallText);
	        TextView smallText2 = (TextView) rootView.findViewById(R.id.smallText2);
	        TextView smallTextLabel = (TextView) rootView.findViewById(R.id.smallTextLabel);
	        TextView smallTextLabel2 = (TextView) rootView.findViewById(R.id.smallTextLabel2);
	        TextView textDate   = (TextView) rootView.findViewById(R.id.textDate);
	        TextView textBroadcaster   = (TextView) rootView.findViewById(R.id.textBroadcaster);
	        TextView textGenres   = (TextView) rootView.findViewById(R.id.textGenres);
	        TextView textYear   = (TextView) rootView.findViewById(R.id.textYear);
	        TextView ratingTextSmall = (TextView) rootView.findViewById(R.id.ratingTextSmall);
	        Button buttonGoogle = (Button) rootView.findViewById(R.id.button3);
	        Button buttonIMDB = (Button) rootView.findViewById(R.id.button4);
	        Button buttonYouTube = (Button) rootView.findViewById(R.id.button5);
	        ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView1);
	        RatingNumber imdbView = (RatingNumber)rootView.findViewById(R.id.ratingComp);
	        
        	// Each button keeps its query in its tag. Google and YouTube use the title, while IMDb
        	// uses the programme id.
        	buttonGoogle.setTag(programme.title);
        	buttonGoogle.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View view) {
    	        	searchGoogle("" + view.getTag());
    			}
    		});
        	buttonIMDB.setTag(programme.id);
        	buttonIMDB.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View view) {
    	        	searchIMDB("" + view.getTag());
    			}
    		});
        	buttonYouTube.setTag(programme.title);
        	buttonYouTube.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View view) {
    	        	searchYouTube("" + view.getTag());
    			}
    		});
	        
	        titleText.setText(programme.title);
	        statusText.setText(programme.plot_simple);

	        // Comma-separated lists are shown with bullets, for example "Drama, Thriller" becomes
	        // "DRAMA • THRILLER". An empty string hides the view through setText.
	        setText(textGenres, (programme.genres.replaceAll(", ", " \u2022 ")).toUpperCase(),"");
	        setText(smallText, (programme.actors.replaceAll(", ", " \u2022 ")),"");
	        setText(smallText2, (programme.writers.replaceAll(", ", " \u2022 ")),"");
	        // The captions for actors and writers disappear together with their empty lists.
	        smallTextLabel.setVisibility(programme.actors.equals("") ? View.GONE : View.VISIBLE);
	        smallTextLabel2.setVisibility(programme.writers.equals("") ? View.GONE : View.VISIBLE);
	        textDate.setText(programme.startDateShort + " " + programme.startTime + "-" + programme.stopTime);	        
	        textBroadcaster.setText(programme.broadcaster);	        
	        // The country is appended only when present, giving for example "1994, USA".
	        if (programme.country.equals("")) {
	        	textYear.setText(programme.year);
	        } else {
	        	textYear.setText(programme.year +", "+ programme.country);
	        }	        
	        ratingTextSmall.setText("(rating: "+programme.movieRating+")");
	        imdbView.setValue(programme.movieRating);
	        if (programme.movieRating.equals("0")) {
	        	imdbView.setVisibility(View.GONE);
	        }
	        
	        ratingTextSmall.setVisibility(View.GONE);
	        
	        titleText.setTypeface(typeface);
	        statusText.setTypeface(typeface);
	        textGenres.setTypeface(typeface);
	        smallText.setTypeface(typeface);
	        smallText2.setTypeface(typeface);
	        smallText2.setTypeface(typeface);
	        textDate.setTypeface(typeface);
	        textBroadcaster.setTypeface(typeface);
	        textYear.setTypeface(typeface);
	        ratingTextSmall.setTypeface(typeface);
	        
	        // Each tap opens the filter with the field name as extra key and the shown text as
	        // value. For genres that text is the uppercased form.
	        textGenres.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		TextView t = (TextView) v;
	        		Utils.debugMessage(TAG, "onClick genres:'" + t.getText() + "'");
	        		showPrefilledFilter("genres", t.getText());
	        	}
	        });
	        smallText.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		TextView t = (TextView) v;
	        		Utils.debugMessage(TAG, "onClick actors:'" + t.getText() + "'");
	        		
	        		String text = "" + t.getText();
	        		
	        		showPrefilledFilter("actors", text);
	        	}
	        });
	        smallText2.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		TextView t = (TextView) v;
	        		
	        		String text = "" + t.getText();
	        		
	        		Utils.debugMessage(TAG, "onClick writers:'" + t.getText() + "'->'" + text + "'");
	        		showPrefilledFilter("writers", text);
	        	}
	        });
	        
	        // broadcaster + genre images
			try {  
				ImageView imageView2 = (ImageView) rootView.findViewById(R.id.imageBroadcaster);
	            // The drawable name comes from the broadcaster, lowercased with spaces turned into
	            // underscores, so "RTL 4" looks up "rtl_4". getIdentifier returns 0 when no such
	            // drawable exists, and the image is then hidden.
	            String imageUri = programme.broadcaster.toLowerCase().replaceAll(" ", "_");
	            int imageResource = getResources().getIdentifier(imageUri, "drawable", getContext().getPackageName());
	            if (imageResource == 0) { 
					imageView2.setVisibility(View.GONE);
	            	System.out.println("broadcaster image: '" + imageUri + "' -> " + imageResource);
	            }
	            
				imageView2.setImageResource(imageResource);
				
				LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.genreImages);
				ll.setVisibility(View.VISIBLE);
				// The genre row is cleared before icons are added, so only this programme's genres
				// appear.
				ll.removeAllViews();
	            
				String[] genres = programme.genres.split(",");
				
				if (genres.length == 0) {
					ll.setVisibility(View.INVISIBLE);
				}
	            
	            // Converts 24 dp to pixels for the current screen density so icons keep the same
	            // physical size.
	            int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
	            
	            for (int i = 0; i < genres.length; i++) {

	            	ImageView image = new ImageView(getContext()); 
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size); 
					// The 16 right margin is in raw pixels, not dp.
					layoutParams.setMargins(0, 0, 16, 0);
					image.setLayoutParams(layoutParams); 
					
		            // Each genre maps to "genre_" plus its trimmed, lowercased name with hyphens
		            // as underscores, for example " Sci-Fi" becomes "genre_sci_fi". Only names
		            // that resolve to a drawable are added.
		            String genreImageUri = ("genre_" + (genres[i].trim()).toLowerCase()).replaceAll("-","_");
		            int imageResourceGenre = getResources().getIdentifier(genreImageUri, "drawable", getContext().getPackageName());

					image.setImageResource(imageResourceGenre);
					
					if (imageResourceGenre != 0) {
						ll.addView(image);
					} else {
	            	    System.out.println("Genre image: '" + genreImageUri + "' -> " + imageResourceGenre);
					}
        		}
	            
			} catch (Exception e) {
				// Any failure while setting the images is printed, and the page is still returned
				// with its text filled.
				e.printStackTrace();
			}
			
	        return rootView;
	    }

	    private void showPrefilledFilter(String type, CharSequence prefilledValue) {
			Intent intent = new Intent(context, FilterActivity.class);
			// The page joins the names with bullets; the filter gets them back joined with ", ",
			// as the film's fields hold them.
			intent.putExtra(type, prefilledValue.toString().replace(" \u2022 ", ", "));
			startActivity(intent);
		}
	    
	    /**
	     * All callers pass an empty label, so the text is shown as is. Empty text hides the view
	     * instead of showing a blank line.
	     */
	    private void setText(TextView textView, String text, String label) {
	    	if (text.equals("")) {
	    		textView.setVisibility(View.GONE);
	    	} else {
	    		textView.setText(label + text);
	        	textView.setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    /**
	     * Fetches the image on a new thread. On IOException the trace is printed and the poster is
	     * left unchanged.
	     */
	    private void loadPoster(final ImageView poster, final String url) {
	    	Utils.debugMessage(TAG, "loadPoster:'"+ url +"'");
	    	// load image poster in new thread
	    	new Thread(new Runnable() {
	    	    @Override
                public void run() {
	    	        try {
	    	            Drawable drawable = grabImageFromUrl(url);
	    	   			poster.setImageDrawable(drawable);
	    	        } catch (IOException e) {
	    	            e.printStackTrace();
	    	        }
	    	    }
	    	}).start();
	    }
	    
	    private Drawable grabImageFromUrl(String url) throws MalformedURLException, IOException {
	        // The URL content is cast to an InputStream and decoded into a Drawable.
	        return Drawable.createFromStream((InputStream) new URL(url).getContent(), "src");
	    }
	    
	    /**
	     * Fallback for the other searches. It shows a toast when no app handles a web search.
	     */
	    private void searchWeb(String query) {
    		
    		try {
    			Intent webIntent = new Intent(Intent.ACTION_WEB_SEARCH);
    			webIntent.putExtra(SearchManager.QUERY, query);
    			startActivity(webIntent);
		    			
    		} catch (ActivityNotFoundException e) {
	        	Toast.makeText(context, "Er kan niet via web gezocht worden naar deze film", Toast.LENGTH_LONG).show();
    		}
    	}
    	
    	/**
    	 * Aims the search at the YouTube app. If that app is missing, it falls back to a web
    	 * search prefixed with "youtube ".
    	 */
    	private void searchYouTube(String query) {
    		
    		try {
    			final Intent intentApp = new Intent(Intent.ACTION_SEARCH);
    			intentApp.setPackage("com.google.android.youtube");
    			intentApp.putExtra(SearchManager.QUERY, query);
    			intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intentApp);
		    			
    		} catch (ActivityNotFoundException e) {
    			// App not installed.. so using web...
    	    	searchWeb("youtube "+ query);
    		}
    	}
    	
    	/**
    	 * Aims the web search at the Google search app, and otherwise at any app that handles web
    	 * searches.
    	 */
    	private void searchGoogle(String query) {
    		
    		try {
    			final Intent intentApp = new Intent(Intent.ACTION_WEB_SEARCH);
    			intentApp.setPackage("com.google.android.googlequicksearchbox");
    			intentApp.putExtra(SearchManager.QUERY, query);
    			startActivity(intentApp);
    		}
    		
    		catch (ActivityNotFoundException e) {
    	    	searchWeb(query);
    		}
    	}

    	private void searchIMDB(String query) {
    		
    		try {
    			
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			
    			// The programme id is prefixed with "tt" to form the title page address on the
    			// mobile IMDb site, so the id is expected to be the numeric part only.
    			intent.setData(Uri.parse("http://m.imdb.com/title/tt"+ query +"/" ));
        		startActivity(intent);
        		
    		} catch (ActivityNotFoundException e) {
    	    	// Without a browser the address itself is passed as the web search query.
    	    	searchWeb("http://m.imdb.com/title/tt"+ query +"/");
    		}
    	}
	}
	
	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
	
	    /**
	     * This inner class is not static, so getCount reads the activity's current totalSections.
	     */
	    public SectionsPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        // getItem is called to instantiate the fragment for the given page.
	        // Return a DummySectionFragment with the page number as its lone argument.
	        Fragment fragment = new DummySectionFragment();
	        Bundle args = new Bundle();
	        // Stored one-based; the fragment subtracts one again.
	        args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
	        fragment.setArguments(args);
	        return fragment;
	    }
	
	    @Override
	    public int getCount() {
	        return totalSections;
	    }
	
	    @Override
	    public CharSequence getPageTitle(int position) {

	        // Titles stay empty until both lists are present.
	        if (tvProgrammes == null || tvProgrammesTomorrow == null) {
		        return "";
	        }

	        try {
	        	// For example, with 5 films today, position 5 maps to tomorrow[0].
	        	if (position >= tvProgrammes.length) {
		        	return tvProgrammesTomorrow[position - tvProgrammes.length].title;
		        } else {
		        	return tvProgrammes[position].title;
		        }
	        } catch (ArrayIndexOutOfBoundsException e) {
	        	Utils.printStackTrace(TAG, e);
	        }
	        return "";
	    }
	    
	    @Override
	    public Parcelable saveState() {
	         // Returning null means no fragment state is kept, so pages are rebuilt from their
	         // position arguments alone.
	         return null;
	    }

	}
	
	@Override
	public void movieArrayReceived(Programme[] movies, String requestId, String channelId) {
        Utils.debugMessage(TAG, "movieArrayReceived() id: '"+ requestId +"' movies.length:"+ movies.length);
        
        // The request id decides which list this is; "Movies today" resets the page count, any
        // other id adds to it, so today must arrive before tomorrow or the count is wrong.
        if (requestId.equals("Movies today")) {
        	totalSections = movies.length;
        	tvProgrammes = movies;
        } else {
        	totalSections += movies.length;
        	tvProgrammesTomorrow = movies;
        }
        
        
        Utils.debugMessage(TAG, "--tvProgrammes: "+ tvProgrammes);
        Utils.debugMessage(TAG, "--tvProgrammesTomorrow: "+ tvProgrammesTomorrow);
        
        Utils.debugMessage(TAG, "totalSections: "+ totalSections);
        
		// The adapter is built only when the pager has none, on first load or after onResume
		// detached it. Tomorrow's list only triggers a data change.
		if (mViewPager.getAdapter() == null) {
	        Utils.debugMessage(TAG, "creating pager...");
	        // create sections adapter
	        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	        
	        // initial set
	        mViewPager = (ViewPager) findViewById(R.id.pager);
	        Utils.debugMessage(TAG, "mViewPager.setAdapter(mSectionsPagerAdapter)");

        	// Pager changes go through runOnUiThread, which runs them on the UI thread whichever
        	// thread delivered the list. The two posted runnables run in order, so the adapter is
        	// set before the data change is announced.
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        mViewPager.setAdapter(mSectionsPagerAdapter);
				}});
        }
        
        // notify change
        Utils.debugMessage(TAG, "mSectionsPagerAdapter.notifyDataSetChanged();");
        	
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        mSectionsPagerAdapter.notifyDataSetChanged();
			}});
		if (!found) {
			// search the list that was just received
			for (int i = 0; i < movies.length; i++) {
		        Utils.debugMessage(TAG, "-- "+ i +" '"+ (movies[i].id + "_" + movies[i].start) +"' == '"+ current_selection_id +"' --> "+ ((movies[i].id + "_" + movies[i].start).equals(current_selection_id)));
	        
				// The match key is the film id, "_" and its start, for example id "12" starting
				// "2030" gives "12_2030".
				if ((movies[i].id + "_" + movies[i].start).equals(current_selection_id)) {
					current_selection_index = i;
					found = true;
					break;
				}
			}
			// not found in today, perhaps available tomorrow
			if (requestId.equals("Movies tomorrow") && found) {
		        Utils.debugMessage(TAG, "-- found in tomorrow");
				// A match in tomorrow's list becomes a pager index after today's pages, for
				// example 10 films today and tomorrow index 3 gives page 13.
				current_selection_index += tvProgrammes.length;
			}
	        Utils.debugMessage(TAG, "id='"+ requestId +"' found:"+found+" --> setCurrentItem "+current_selection_index);
		}
        
        // jump to selected item...
        if (totalSections > 0 && found && requestId.equals("Movies tomorrow")) {
	        Utils.debugMessage(TAG, "--> jumping to selected item (index:"+ current_selection_index +")");

	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        mViewPager.setCurrentItem(current_selection_index);
				}});
        }
        
        // When neither list matched, the pager stays at the first page and the user is told why.
        if (!found && requestId.equals("Movies tomorrow") && context != null) {
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        Toast.makeText(context, "Geselecteerde film is niet meer beschikbaar, de eerste wordt getoond.", Toast.LENGTH_LONG).show();
				}});
        }
        
        if (requestId.equals("Movies today")) {
        	// Tomorrow is requested only after today has been stored and counted, which keeps the
        	// order the count logic depends on.
        	FilmTotaalUtils.getMoviesTomorrow();
        }
	}

	/**
	 * The callbacks below are required by the listener interfaces but do nothing on this screen;
	 * only list arrivals drive it.
	 */
	@Override
	public void movieReceived(Programme movie, String date) {}
	
	
	@Override
	public void movieInformationReceived(MovieInfo info) {}


	@Override
	public void movieJSONException(String text) {}
	
	
	@Override
	public void movieIOException(String url) {}


	@Override
	public void movieNotFoundException(String text) {}

	@Override
	public void channelArrayReceived(Channel[] arr) {}

	@Override
	public void connectionIOException(String message) {
		Utils.debugMessage(TAG, "connectionIOException");
	}

	@Override
	public void loginRequest(Boolean logged_in) {}

	@Override
	public void recordingsArrayReceived(Recording[] arr) {}

	@Override
	public void setRecordingRequest(Boolean b, int id) {}
	
}
