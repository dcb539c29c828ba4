/*
 * Shows one broadcast programme as an inflated card: title, year, plot, genre, a rating ring, a
 * poster, a MyComp progress bar for the broadcast time, and keyword icons. Callers fill the card
 * through the setters after choosing a typeface, because each setter applies the typeface held at
 * that moment. The textLines counter starts at four and grows each time a row is hidden or the
 * title fits on one line. The plot's maximum line count is set from that counter. Title, country
 * and plot text are scanned for keywords that reveal themed icons.
 */
package com.elvovia.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.custom.Utils;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.listeners.Programme;
import com.elvovia.moviestvnl.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Card extends LinearLayout {
    private static final String TAG = Card.class.getSimpleName();
    /**
     * Maximum number of plot lines; starts at 4 and only grows, raised by setGenre, setRating and
     * checkTitleHeight.
     */
    private int textLines = 4;
    private String rating;

    /**
     * Each card keeps its own typeface, so setting it on one card leaves the others as they are.
     */
    private Typeface typeface;
    /**
     * refreshTimeIndicator reads this to compute total and current progress.
     */
    private Programme programme;

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.card_options, this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.setMargins(2, 0, 2, 6);
        setLayoutParams(params);

        initCard();
    }

    private void initCard() {
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.actor);
        titleView.setTypeface(typeface);
        titleView.setText(title);
        checkForSpecialMovie(title);
    }

    public void setYear(String year) {
        TextView yearView = (TextView) findViewById(R.id.year);
        yearView.setTypeface(typeface);
        yearView.setText(year);
    }

    public void setCountry(String country) {
        // The country is not displayed; it is only scanned for keyword icons.
        checkForSpecialMovie(country);
    }


    public void setPlot(String plot) {
        TextView plotView = (TextView) findViewById(R.id.plot);
        plotView.setTypeface(typeface);
        plotView.setText(plot);
        checkForSpecialMovie(plot);
    }

    public void setGenre(String genre) {
        TextView genreView = (TextView) findViewById(R.id.genres);
        genreView.setTypeface(typeface);
        // Comma lists become bullet-separated capitals: "Drama, Horror" becomes "DRAMA • HORROR".
        genreView.setText(genre.replaceAll(", ", " \u2022 ").toUpperCase());
        if( genre.equals("") ){
            genreView.setVisibility(View.GONE);
            // Give the plot the line freed by the hidden genre row
            textLines++;
            TextView description = (TextView) findViewById(R.id.plot);
            description.setMaxLines(textLines);
        } else {
            genreView.setVisibility(View.VISIBLE);
        }
    }

    public void setBroadcastInfo(String text, int total, int current, String extra_text) {
        TextView start = (TextView) findViewById(R.id.start);
        start.setText(text);
        start.setTypeface(typeface);

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        // The extra text view is cleared; the label passed in goes to the progress bar instead.
        textView1.setText("");

        MyComp progressbar = (MyComp) findViewById(R.id.myComp1);
        progressbar.setProgress(total, current);
        progressbar.setProgressLabel(extra_text);

        updateProgressBar(total, current);
    }

    public void setPoster(String imageUrl ) {
        ImageView iv = (ImageView) findViewById(R.id.imageView1);
        // Any failure while fetching or decoding is logged and leaves the image view and its
        // visibility as they were.
        try {
            iv.setImageDrawable(grabImageFromUrl(imageUrl));
            iv.setVisibility(View.VISIBLE);
        } catch (Exception e){
            Utils.debugMessage(TAG, "Error: Exception "+e.getMessage());

        }
    }

    private Drawable grabImageFromUrl(String urlString) throws MalformedURLException, IOException {
        // The content is cast to an InputStream and closed after decoding; createFromStream
        // returns null for data it can't decode.
        try (InputStream stream = (InputStream) new URL(urlString).getContent()) {
            return Drawable.createFromStream(stream, "src");
        }
    }

    public ImageView getPosterImageView() {
        return (ImageView) findViewById(R.id.imageView1);
    }

    public void setMovieStartTime( long start_time) {
        MyComp progressbar = (MyComp) findViewById(R.id.myComp1);
        progressbar.setStartTime(start_time);
    }

    public void setMovieStopTime( long stop_time) {
        MyComp progressbar = (MyComp) findViewById(R.id.myComp1);
        progressbar.setStopTime(stop_time);
    }

    private void updateProgressBar( int total, int current){
    }

    public void setTypeface(Typeface t) {
        typeface = t;
    }

    public void setFiltered(boolean f) {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewFiltered);
        if(f){
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the layout doesn't shift when the flag toggles.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgramme(Programme p) {
        this.programme = p;
    }

    public Programme getProgramme() {
        return programme;
    }
    
	public void checkTitleHeight(String title) {
		final TextView titleView = (TextView) findViewById(R.id.actor);
		// Posting defers the check until the title has been laid out, when getLineCount is known.
		titleView.post(new Runnable() {
		    public void run() {
		        // A single-line title leaves room for one more plot line
		        if(titleView.getLineCount() == 1){
		        	textLines++;
		        	TextView description = (TextView) findViewById(R.id.plot);
		        	description.setMaxLines(textLines);
		        }
		    }
		});
	}

	public void refreshTimeIndicator(){
		MyComp progressbar = (MyComp) findViewById(R.id.myComp1);
		// invalidate makes MyComp redraw for the current time; the programme must already have
		// been set through setProgramme.
		progressbar.invalidate();
		
		updateProgressBar( FilmTotaalUtils.getMovieTotalTime(this.programme)   , 
				FilmTotaalUtils.getMovieCurrentProgress(this.programme));
	}

	public void setRating(String rstring) {
		this.rating = rstring;
		TextView rating_view = (TextView) findViewById(R.id.textViewRating);
		TextView rating_text = (TextView) findViewById(R.id.rating);
		// A rating of "0" hides both rating views and raises textLines, which takes effect the
		// next time the plot's max lines are set.
		if( rstring.equals("0")){
			rating_view.setVisibility(View.GONE);
			rating_text.setVisibility(View.GONE);
	    	textLines++;
		} else {
			if( rstring.length() == 1){
				// A one-digit rating gets a decimal: "7" becomes "7.0".
				rstring = rstring + ".0";
			}
			rating_view.setText(rstring);
			
			float rating = 0.0f;
			// Text that can't be parsed leaves rating at 0, so no colored border is drawn.
			try {
				rating = Float.parseFloat(rstring);
			} catch( NumberFormatException nfe ){
				
			}
			if( rating > 0.0f) {
				int color;
				int alpha;
				// Bands run downward from 9: 7.5 fails the 9 and 8 checks and gets the #00CC99
				// ring, and anything above 0 but below 5 gets gray.
				if( rating >= 9.0f ) {
					// Yellow
					color = Color.parseColor("#FFFF00");
					alpha = Color.argb(111, 255, 255, 0); 
				} else {
					if( rating >= 8.0f ) {
						// Light Green
						color = Color.parseColor("#92D14F");
						alpha = Color.argb(111, 146, 209, 79); 
					} else {
						if( rating >= 7.0f ) {
							// Green
							color = Color.parseColor("#00CC99");
							alpha = Color.argb(111, 0, 204, 153); 
						} else {
							if( rating >= 6.0f ) {
								// Amazon Blue
								color = Color.parseColor("#01B0F1");
								alpha = Color.argb(111, 1, 176, 241); 
							} else {
								if( rating >= 5.0f ) {
									// Amazon Darker Blue
									color = Color.parseColor("#0071C1");
									alpha = Color.argb(111, 0, 113, 193); 
								} else {
									// Grayish
									color = Color.parseColor("#7D7D7D");
									alpha = Color.argb(111, 125, 125, 125); 
								}
							}
						}
					}
				}
				
				GradientDrawable gradientDrawable = new GradientDrawable();
				// An 8-pixel stroke in the band color with a large corner radius draws a rounded
				// ring around the rating.
				gradientDrawable.setCornerRadius(50.0f);
				gradientDrawable.setStroke(8, color);
				rating_view.setBackgroundDrawable( gradientDrawable );
			}
		}
	}

    private void checkForSpecialMovie(String info_text) {
        if( info_text == null ) return;
        // Matching ignores case and works by substring; this method only makes icons visible and
        // never hides them again.
        info_text = info_text.toLowerCase();
        // The leading space means a keyword matches only after a space, so text that begins with
        // "kerst" doesn't match.
        if( info_text.contains(" kerst") ||
        		info_text.contains(" christmas") || 
        		info_text.contains(" santa") ){
            View layout = findViewById(R.id.imageIconXmas);
            layout.setVisibility(View.VISIBLE);
        }
        if( info_text.contains("sprookje") ||
        		info_text.contains("er was eens")) {
            View layout = findViewById(R.id.imageIconFairytale);
            layout.setVisibility(View.VISIBLE);
        }
        if( info_text.contains("james bond")) {
            View layout = findViewById(R.id.imageIconJamesBond);
            layout.setVisibility(View.VISIBLE);
        }
        if( info_text.contains("nederland")) {
            View layout = findViewById(R.id.imageIconNL);
            layout.setVisibility(View.VISIBLE);
        }
    }


}
