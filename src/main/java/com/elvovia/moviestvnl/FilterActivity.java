/*
 * Shows the user's saved programme filters as cards in a NowLayout, below a placeholder card whose
 * + button adds an empty card for input. onCreate points Storage at this activity's shared
 * preferences and turns the stored filters into cards. If the starting Intent carries a genres,
 * actors, writers or rating extra, onCreate also opens a prefilled card. Committing a card saves
 * it in Storage and registers it with ProgrammeFilter. Deleting a card removes it from both and
 * from the layout by its position.
 */
package com.elvovia.moviestvnl;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovia.components.Filter;
import com.elvovia.components.Placeholder;
import com.elvovia.custom.Utils;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;
import com.elvovia.listeners.Programme;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Activity-screen handling programme filters. 
 *
 */
public class FilterActivity extends AppCompatActivity implements OnClickListener
{
	private static final String TAG = FilterActivity.class.getSimpleName();
	/**
	 * Static, so all instances share it. onCreate loads it before any card is built, because every
	 * card is given this typeface.
	 */
	private static Typeface typeface;
	public static final String PREFS_NAME = "MyProgrammeFilters";
	/**
	 * Nothing in this class assigns it, so onCreate always takes the ad branch.
	 */
	private static boolean showAds = true;
	private AdView mAdView;
	private Placeholder topItem;
	private int yPos = 0;
	/**
	 * True while a card waits for input. While it is true, listHasChanged keeps the explanation
	 * hidden even with no stored filters. Every commit and cancel sets it back to false.
	 */
	private boolean filterCardInputMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		Utils.debugMessage(TAG, "-----------------------------------------------");
		Utils.debugMessage(TAG, "---              FilterActivity             ---");
		Utils.debugMessage(TAG, "-----------------------------------------------");
		
		// Clears the layout's starting children, so the placeholder card becomes child 0 and
		// filter cards follow it.
		removeDummyUI();
		
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setVisibility(View.GONE);

		// Advertisements
		mAdView = (AdView) findViewById(R.id.adView);
		if(showAds) {
			loadAdvertisements( R.string.ad_unit_id_filters );
		}
		else {
			findViewById(R.id.adViewContainer).setVisibility(View.GONE);
		}
			
		typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
		// Must come before any filter card is added: addFilterCard calls listHasChanged, which
		// uses topItem, and the placeholder has to take position 0.
		topItem = addPlaceholderCard("Favorieten filters", true);
		topItem.setInformation("U heeft nog geen filters. Druk op de + om filters voor uw favoriete films toe te voegen.");
		
		// Process any filters
		Storage.setSharedPreferences(getSharedPreferences(PREFS_NAME, 0));
		Storage.initStorage();
		ArrayList<Programme> savedTerms = Storage.getFilterData();
		Utils.debugMessage(TAG, "getFilterData=>"+savedTerms.size());
		for(int i=0;i<savedTerms.size();i++) {
			Programme item = savedTerms.get(i);
			Utils.debugMessage(TAG, "F"+i+" > '"+item.actors+";"+item.writers+";"+item.movieRating+";"+item.genres+";"+item.plot_simple+";");
			// A stored filter with all five fields empty gets no card. The index i is handed on,
			// but the delete button looks up its position again when it is pressed.
			if(item.actors.equals("") == false || item.genres.equals("") == false || 
			   item.writers.equals("") == false || item.movieRating.equals("") == false ||
			   item.plot_simple.equals("") == false) {
				addFilterCard(item.actors, item.genres, item.writers, item.movieRating, item.plot_simple, i, true, false);
			}
		}
		listHasChanged();
		
		removeProgressBar();
		
		
		/******************************************************************
		 * 
		 * If extra is set, pass this information to filter...
		 * 
		 *****************************************************************/
		Bundle extras = getIntent().getExtras();
		// Only the first key found, in the order genres, actors, writers, rating, is used. With
		// demo set to true the prefilled card opens in input mode, so the user still has to commit
		// it.
		if(extras != null) {
			if(extras.containsKey("genres")) {
				Utils.debugMessage(TAG, "genres='"+extras.getString("genres")+"'");
				addFilterCard("", extras.getString("genres"), "", "", "", 0, true, true);
			}
			else if(extras.containsKey("actors")) {
				Utils.debugMessage(TAG, "actors='"+extras.getString("actors")+"'");
				addFilterCard(extras.getString("actors"), "", "", "", "", 0, true, true);
			}
			else if(extras.containsKey("writers")) {
				Utils.debugMessage(TAG, "writers='"+extras.getString("writers")+"'");
				addFilterCard("", "", extras.getString("writers"), "", "", 0, true, true);
			}
			else if(extras.containsKey("rating")) {
				Utils.debugMessage(TAG, "rating='"+extras.getString("rating")+"'");
				addFilterCard("", "", "", extras.getString("rating"), "", 0, true, true);
			}
		}
		Utils.debugMessage(TAG, "onCreate done");
	}
	
	/************************************************
	 * Load advertisement...
	 ***********************************************/
	private void loadAdvertisements(int res_id) {
		// Banners
		AdView adWide = (AdView) findViewById(R.id.adView);
		adWide.setVisibility(View.GONE);
		AdView adSmart = (AdView) findViewById(R.id.adViewFilter);
		adSmart.setVisibility(View.VISIBLE);
		adSmart.loadAd(new AdRequest.Builder()
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.addTestDevice("2D86A80A77E3DC1BF6CBAFC6CE7EADF7")
		    .addTestDevice("06259F999B4DFDF12BD0FD7173B35286")
		    .addTestDevice("2A45A8D072FFF93AF65C26539DB5EDB3")
		    .addTestDevice("50AEFE1A725AD6D29BC14679293B4134")
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build());
	}
	
	/** Remove the views the layout starts with **/
	private void removeDummyUI() {
		NowLayout mainLayout = (NowLayout) findViewById(R.id.NowLayout1);
		mainLayout.removeAllViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void removeProgressBar() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		if(pb != null) {
			pb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one filter card and adds it at the end of the layout. Each label gets a flag that is
	 * true when its value is empty. The card opens in input mode when all five values are empty or
	 * demo is true; otherwise it shows the stored values.
	 */
	private void addFilterCard(String actor, String genre, String director, String rating, String plot, final int i, Boolean allow_delete, final boolean demo) {
		final NowLayout mainLayout = (NowLayout) findViewById(R.id.NowLayout1);
		final Filter filterLayout = (Filter) getLayoutInflater().inflate(R.layout.filter, null); 
		filterLayout.setTypeface(typeface);
		filterLayout.setActor("Acteur/Actrice: ", actor, (actor.equals("") == true));
		filterLayout.setGenre("Genre: ", genre, (genre.equals("") == true));
		filterLayout.setDirector("Regisseur: ", director, (director.equals("") == true));
		filterLayout.setRating("Waardering: ", rating, (rating.equals("") == true));
		filterLayout.setPlot("Plot: ", plot, (plot.equals("") == true));
		filterLayout.showButton(allow_delete);
		if(allow_delete == true) {
			filterLayout.getButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is the card's child position in the NowLayout, reached by climbing
					// three parents from the button, so it relies on the filter layout nesting the
					// button exactly that deep. Because the placeholder sits at position 0, the
					// first filter card has index 1.
					int i = getIndexOf((Filter) v.getParent().getParent().getParent());
					Utils.debugMessage(TAG, "Delete filter: "+i);
					deleteFilter(i);
				}
			});
		}
		
		if((actor.equals("") == true && genre.equals("") == true && director.equals("") == true && rating.equals("") == true && plot.equals("") == true) || demo == true) {
			filterCardInputMode = true;
			filterLayout.setInputMode(true, new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// Commit button
						String inputActor = filterLayout.getActorInput();
						String inputGenre = filterLayout.getGenreInput();
						String inputDirector = filterLayout.getDirectorInput();
						String inputRating = filterLayout.getRatingInput();
						// Plot, actor, genre and director are trimmed, but rating is not. Then one
						// trailing comma is cut from actor, genre and director, so "drama, "
						// becomes "drama".
						String inputPlot = filterLayout.getPlotInput().trim();
						inputActor = inputActor.trim();
						inputGenre = inputGenre.trim();
						inputDirector = inputDirector.trim();
						
						if(inputGenre.endsWith(",") == true) inputGenre = inputGenre.substring(0, inputGenre.length()-1);
						if(inputActor.endsWith(",") == true) inputActor = inputActor.substring(0, inputActor.length()-1);
						if(inputDirector.endsWith(",") == true) inputDirector = inputDirector.substring(0, inputDirector.length()-1);
							
						// A commit with all five inputs empty acts like cancel: the card is
						// dropped and nothing is stored.
						if(inputActor.equals("") == true && inputGenre.equals("") == true && inputDirector.equals("") == true && inputRating.equals("") == true  && inputPlot.equals("") == true) {
							filterCardInputMode = false;
							
							// Nothing entered, drop the card
							removeFilter(filterLayout);
						}
						else {
							Utils.debugMessage(TAG, "Adding filter...");
							filterCardInputMode = false;
							
							// Update the filter
							filterLayout.setActor("Acteur/Actrice: ", inputActor, (inputActor.equals("") == true));
							filterLayout.setGenre("Genre: ", inputGenre, (inputGenre.equals("") == true));
							filterLayout.setDirector("Regisseur: ", inputDirector, (inputDirector.equals("") == true));
							filterLayout.setRating("Waardering: ", inputRating, (inputRating.equals("") == true));
							filterLayout.setPlot("Plot: ", inputPlot, (inputPlot.equals("") == true));
							// Allow removal
							filterLayout.showButton(true);
							
							// Store the data
							Storage.addFilter(inputActor, inputGenre, inputDirector, inputRating, inputPlot);
							Storage.commitStorage();
							
							// Match with programmes
							Programme prog = new Programme();
							prog.setActors(inputActor);
							prog.setGenres(inputGenre);
							// The director input goes into the writers field, which matches how
							// onCreate reads writers back into the director row.
							prog.setWriters(inputDirector);
							prog.setRating(inputRating);
							prog.setPlotSimple(inputPlot);
							ProgrammeFilter.addFilter(prog);
							removeExplanationText();
							
							// This path does not call listHasChanged; the explanation was already
							// cleared just above.
							filterLayout.setInputMode(false, null, null);
						}
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v)	{
						// Reset before removeFilter, because its listHasChanged call can bring the
						// explanation back only when no card is in input mode.
						filterCardInputMode = false;
						
						// Cancel button
						removeFilter(filterLayout);
					}
				});
		}
		mainLayout.addView(filterLayout);
		listHasChanged();
	}
	
	private int getIndexOf(Filter v) {
		NowLayout mainLayout = (NowLayout)findViewById(R.id.NowLayout1);
		return mainLayout.indexOfChild(v);
	}
	
	/**
	 * Removes only the view and leaves Storage and ProgrammeFilter as they are; it is used for
	 * cards that were never committed.
	 */
	private void removeFilter(Filter v) {
		NowLayout mainLayout = (NowLayout)findViewById(R.id.NowLayout1);
		mainLayout.removeView(v);
		listHasChanged();
	}

	/**
	 * The same position is passed to ProgrammeFilter, to Storage and to removeViewAt. The storage
	 * change is committed before the view is removed.
	 */
	private void deleteFilter(int i) {
		// Delete the data
		ProgrammeFilter.deleteFilter(i);
		Storage.removeFilter(i);
		Storage.commitStorage();
		
		NowLayout mainLayout = (NowLayout)findViewById(R.id.NowLayout1);
		mainLayout.removeViewAt(i);
		listHasChanged();
	}
	
	/**
	 * Shows the explanation when ProgrammeFilter holds no filters and no card is waiting for
	 * input, and clears it otherwise.
	 */
	private void listHasChanged() {
		Utils.debugMessage(TAG, "listHasChanged: "+ProgrammeFilter.getFiltersLength() +", input:"+filterCardInputMode);
		ProgrammeFilter.printFilters();
		if(ProgrammeFilter.getFiltersLength() == 0 && filterCardInputMode == false) {
			// Top element
			topItem.setInformation("U heeft nog geen filters. Druk op de + om filters voor uw favoriete films toe te voegen.");
		}
		else {
			removeExplanationText();
		}
	}

	/**
	 * Adds a titled card. When allow_add is true, its button appends a blank filter card, which
	 * opens in input mode because every value is empty.
	 */
	private Placeholder addPlaceholderCard(String name, Boolean allow_add) {
		final NowLayout mainLayout = (NowLayout) findViewById(R.id.NowLayout1);
		Placeholder addLayout = (Placeholder) getLayoutInflater().inflate(R.layout.placeholdercard, null); 
		addLayout.setTypeface(typeface);
		addLayout.setTitle(name);
		addLayout.showButton(allow_add);
		if(allow_add == true) {
			addLayout.getButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addEmptyFilterCard();
				}
			});
		}
		mainLayout.addView(addLayout);
		return addLayout;
	}

	/**
	 * Adds a card that only shows information, with an empty title, no button and font size 16.
	 */
	private void addTextCard(String name) {
		final NowLayout mainLayout = (NowLayout) findViewById(R.id.NowLayout1);
		Placeholder addLayout = (Placeholder) getLayoutInflater().inflate(R.layout.placeholdercard, null); 
		addLayout.setTypeface(typeface);
		addLayout.setInformation(name);
		addLayout.setFontSize(16.0f);
		addLayout.showButton(false);
		addLayout.setTitle("");
		mainLayout.addView(addLayout);
	}

	/** Add empty filter **/
	private void addEmptyFilterCard() {
		addFilterCard("","","","","", 0, true, false);
		removeExplanationText();
	}

	/** Remove top explanation **/
	private void removeExplanationText() {
		Utils.debugMessage(TAG, "removeExplanationText");
		topItem.setInformation("");
	}
	
	@Override
	public void onClick(View v) {
		Utils.debugMessage(TAG, "Id: "+v.getTag());
		Intent sectionIntent = new Intent(this, SectionsActivity.class);
		sectionIntent.putExtra("id", v.getTag().toString());
		startActivity(sectionIntent);
	}

}
