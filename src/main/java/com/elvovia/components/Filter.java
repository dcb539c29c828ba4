/*
 * Displays and edits the criteria of a filter held as a Programme: actor, genre, director, rating
 * and plot. The view has a display container of label-plus-value texts and an edit container of
 * input fields, and it starts in display mode. setInputMode switches between the two containers
 * and wires the save and cancel buttons. Each setter fills both the display text and the matching
 * input, so edit mode opens with the current values, and the get...Input methods read back what
 * the user typed.
 */
package com.elvovia.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovia.listeners.Programme;
import com.elvovia.moviestvnl.R;

public class Filter extends LinearLayout {

    /**
     * Each Filter keeps its own typeface.
     */
    private Typeface typeface;
    private Programme filter;
    /**
     * A fixed list offered by the genre field's autocomplete; it only suggests entries, so other
     * text can still be typed.
     */
    private String[] genres = {
            "Actie",
            "Animatie",
            "Avontuur",
            "Biografie",
            "Documentaire",
            "Drama",
            "Familiefilm",
            "Fantasy",
            "Foreign",
            "Historisch",
            "Horror",
            "Komedie",
            "Misdaad",
            "Muziek",
            "Mystery",
            "Romantiek",
            "Thriller",
            "Sci-Fi",
            "Sport",
            "Western",
    };

    public Filter(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.filter_options, this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout editFilterContainer = (LinearLayout) findViewById(R.id.editFilterContainer);
        // The input fields start hidden, so the view opens in display mode.
        editFilterContainer.setVisibility(View.GONE);

        MultiAutoCompleteTextView multiAutoCompleteTextView;
        multiAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.editTextGenre);
        multiAutoCompleteTextView.setAdapter(new ArrayAdapter<>(context, R.layout.simple_list_item_autocomplete, genres));
        // A threshold of 1 shows suggestions after one character, and the comma tokenizer lets
        // several genres be picked, each completion followed by a comma and a space.
        multiAutoCompleteTextView.setThreshold(1);
        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        initCard();
    }

    private void initCard() {
    }

    public void setTypeface(Typeface t) {
        typeface = t;
    }

    public void setProgramme(Programme p) {
        this.filter = p;
    }

    public Programme getProgramme() {
        return filter;
    }

    public void setActor(String label, String value, boolean hide_me ) {
        TextView actor = (TextView) findViewById(R.id.actor);
        actor.setTypeface(typeface);
        // Label and value are joined with no separator, so the label must carry its own spacing;
        // the input gets the bare value.
        actor.setText(label + value);
        ((EditText) findViewById(R.id.editTextActor)).setText(value);

        // hide_me affects only the display text; the input field is filled either way.
        if( hide_me ){
            actor.setVisibility(View.GONE);
        } else {
            actor.setVisibility(View.VISIBLE);
        }
    }
    public void setGenre(String label, String value, boolean hide_me) {
        TextView genreView = (TextView) findViewById(R.id.genres);
        genreView.setTypeface(typeface);
        // As with the actor, the display shows label plus value and the input holds the bare value
        // for the autocomplete field.
        genreView.setText(label + value);
        ((EditText) findViewById(R.id.editTextGenre)).setText(value);

        if( hide_me ){
            genreView.setVisibility(View.GONE);
        } else {
            genreView.setVisibility(View.VISIBLE);
        }
    }

    public void setDirector(String label, String value, boolean hide_me) {
        TextView directorView = (TextView) findViewById(R.id.director);
        directorView.setTypeface(typeface);
        // Same pattern as the other setters: the display text may be hidden, but the input always
        // receives the value.
        directorView.setText(label + value);
        ((EditText) findViewById(R.id.editTextDirector)).setText(value);

        if( hide_me ){
            directorView.setVisibility(View.GONE);
        } else {
            directorView.setVisibility(View.VISIBLE);
        }
    }

    public void setRating(String label, String value, boolean hide_me) {
        TextView ratingView = (TextView) findViewById(R.id.rating);
        ratingView.setTypeface(typeface);
        // The rating is stored as text here; nothing in this class checks that it is a number.
        ratingView.setText(label + value);
        ((EditText) findViewById(R.id.editTextRating)).setText(value);

        if( hide_me ){
            ratingView.setVisibility(View.GONE);
        } else {
            ratingView.setVisibility(View.VISIBLE);
        }
    }

    public void setPlot(String label, String value, boolean hide_me) {
        TextView plotView = (TextView) findViewById(R.id.plot);
        plotView.setTypeface(typeface);
        // Plot text follows the same display-and-input pattern as the other criteria.
        plotView.setText(label + value);
        ((EditText) findViewById(R.id.editTextPlot)).setText(value);

        if( hide_me ){
            plotView.setVisibility(View.GONE);
        } else {
            plotView.setVisibility(View.VISIBLE);
        }
    }

    public void showButton(Boolean show_me){
        ImageButton saveFilter = (ImageButton) findViewById(R.id.button);
        if( show_me ){
            saveFilter.setVisibility(View.VISIBLE);
        } else {
            saveFilter.setVisibility(View.GONE);
        }
    }

    /**
     * This is the same button that showButton toggles; callers attach its click handling through
     * this getter.
     */
    public ImageButton getButton(){
        return (ImageButton) findViewById(R.id.button);
    }

    public void setInputMode(boolean show_me, View.OnClickListener saveListener, View.OnClickListener cancelListener) {
        LinearLayout editFilterContainer = (LinearLayout) findViewById(R.id.editFilterContainer);
        RelativeLayout showFilterContainer = (RelativeLayout) findViewById(R.id.showFilterContainer);
        if( show_me ){
            // Entering edit mode hides the save button, and leaving edit mode does not show it
            // again, so callers use showButton for that.
            showButton(false);
            editFilterContainer.setVisibility(View.VISIBLE);
            showFilterContainer.setVisibility(View.GONE);

            Button btnSaveFilter = (Button) findViewById(R.id.btnSaveFilter);
            // The listeners are replaced on every call, so the most recently passed ones take
            // effect.
            btnSaveFilter.setOnClickListener(saveListener);
            Button btnCancelFilter = (Button) findViewById(R.id.btnCancelFilter);
            btnCancelFilter.setOnClickListener(cancelListener);
        } else {
            // The listener arguments are not used when leaving edit mode.
            editFilterContainer.setVisibility(View.GONE);
            showFilterContainer.setVisibility(View.VISIBLE);
        }
    }

    public String getActorInput(){
        // Returns the text as typed, without trimming; an empty field gives an empty string.
        return ((EditText) findViewById(R.id.editTextActor)).getText().toString();
    }
    public String getGenreInput(){
        return ((EditText) findViewById(R.id.editTextGenre)).getText().toString();
    }
    public String getDirectorInput(){
        return ((EditText) findViewById(R.id.editTextDirector)).getText().toString();
    }
    public String getRatingInput(){
        return ((EditText) findViewById(R.id.editTextRating)).getText().toString();
    }
    public String getPlotInput(){
        return ((EditText) findViewById(R.id.editTextPlot)).getText().toString();
    }
}
