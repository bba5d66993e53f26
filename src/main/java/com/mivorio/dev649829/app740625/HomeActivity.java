/*
 * Lists the titles array and, on a tap, loads the class named at the same index of the classes
 * array. The two arrays must keep the same order and length.
 */
package com.mivorio.dev649829.app740625;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: one entry per class of R.array.activity_000_classes. */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the classes array directly, so a title without a class at
        // its index throws ArrayIndexOutOfBoundsException.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        try {
            Class<?> entry = Class.forName(className);
            // Activities start through Navigator, and Market214977 runs through its own runIntent.
            // Any other class, or a name that doesn't load, leaves the tap without effect.
            if (Activity.class.isAssignableFrom(entry)) {
                Navigator.startActivity(this, new Intent(this, entry));
            } else if (entry == Market214977.class) {
                new Market214977().runIntent(this);
            }
        } catch (ClassNotFoundException e) {
        }
    }
}
