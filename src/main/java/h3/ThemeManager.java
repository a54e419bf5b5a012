/*
 * Reads theme choices from app resources: whether the dark theme is on, and the action bar colour,
 * which getTheme returns in a new Theme object on each call.
 */
package h3;

import android.content.Context;

import com.wrestling.videos.news.pro.almosar.R;

public class ThemeManager {

    public static class Theme {
        public int ActionBarBgColor;
    }

    private final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    public boolean isDarkTheme() {
        return context.getResources().getBoolean(R.bool.dark_theme);
    }

    public Theme getTheme() {
        Theme theme = new Theme();
        // AppTheme's colorPrimary, which colours the action bar.
        theme.ActionBarBgColor = context.getResources().getColor(R.color.action_bar_bg);
        return theme;
    }
}
