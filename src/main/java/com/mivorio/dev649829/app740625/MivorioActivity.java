/*
 * Base class for the gallery screens. onCreate applies a detail style when the subclass says it is
 * a detail screen, lets the subclass build its view through setContentView(), then shows or hides
 * the action bar from the subclass's answers. Up is resolved from class names, so the naming of
 * the screen classes decides where it leads.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.Locale;

/**
 * Base of the gallery screens: lays out the screen through setContentView(), sets up the action
 * bar and leads Up to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate and the layout so inflated views see the detail style;
            // force=true lets it override attributes the theme already sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A screen listed by the home screen goes back to it; a detail screen goes back to
            // its grid, the class named without "_Content".
            String name = getClass().getName();
            // For com.x.Gallery127135_Content, which is not in the list, the parent is
            // com.x.Gallery127135. A class left out of the list must have "_Content" in its name.
            String parent = Arrays.asList(getParentClassNamesArray()).contains(name)
                    ? HomeActivity.class.getName() : name.substring(0, name.lastIndexOf("_Content"));
            // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance and removes the
            // screens above it, rather than stacking a new one; finish() also ends this screen.
            startActivity(new Intent().setClassName(this, parent)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** The detail style applied over the theme of a detail screen. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /** Tells whether the application's theme is the named one, such as "material". */
    public static class ThemeHelper {
        public boolean matchesTheme(Context context, String themeName) {
            int theme = ThemeResolver.getThemeId(context);
            // A zero theme id means the manifest sets no theme; it is checked first because zero
            // names no resource. Locale.US keeps lowercasing free of locale rules such as Turkish
            // dotless i, so "Material" matches an entry containing "material".
            return theme != 0 && context.getResources().getResourceEntryName(theme)
                    .toLowerCase(Locale.US).contains(themeName.toLowerCase(Locale.US));
        }
    }
}
