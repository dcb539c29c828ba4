/*
 * Builds a horizontal row by inflating placeholder_options into this LinearLayout, with a title,
 * an optional information line and a button. The information line starts hidden and the title
 * starts with placeholder text until callers set them. The stored typeface is applied only when
 * setTitle or setInformation runs, so setTypeface must come first to take effect.
 */
package com.elvovia.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovia.moviestvnl.R;

public class Placeholder extends LinearLayout {

    private Typeface typeface;

    public Placeholder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children straight into this layout, so the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.placeholder_options, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView info = findViewById(R.id.information);
        info.setVisibility(GONE);
        initCard();

    }

    private void initCard() {
        setTitle("hello world");

    }

    public void setTitle(String title) {
        TextView textView = findViewById(R.id.actor);
        textView.setTypeface(typeface);
        textView.setText(title);
    }

    public void setInformation(String information) {
        TextView textView = findViewById(R.id.information);
        // An empty string hides the line; any other value replaces earlier text and makes the line
        // visible.
        if("".equals(information)) {
            textView.setVisibility(GONE);
        } else {
            textView.setTypeface(typeface);
            textView.setText(information);
            textView.setVisibility(VISIBLE);

        }

    }

    public void setTypeface(Typeface t) {
        typeface = t;
    }

    /**
     * Takes a boxed Boolean, so passing null fails on unboxing.
     */
    public void showButton(Boolean show_me) {
        ImageButton button = (ImageButton)findViewById(R.id.button);
        if(show_me) {
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(GONE);
        }
    }

    public ImageButton getButton() {
        return (ImageButton)findViewById(R.id.button);
    }

    public void setFontSize(float sp) {
        TextView textView = (TextView)findViewById(R.id.information);
        // A bare float size is taken in sp, and only the information line changes, not the title.
        textView.setTextSize(sp);
    }
}
