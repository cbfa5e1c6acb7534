package com.syneno.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.android.absbase.AppContext;
import com.syneno.R;

import java.util.ArrayList;

/**
 * Resolves a view's style for the app's theme. A themable view names, in its v_styleId attribute,
 * an array of styles with one entry per theme; the current theme picks the entry. The app has one
 * theme, index 0, and nothing switches it, so the listeners are kept for views that follow theme
 * changes but no change is sent to them.
 */
public class ThemeManager {

    public interface ThemeListener {
        void onThemeChanged(ThemeEvent event);
    }

    /** A switch to the theme with index theme. */
    public static class ThemeEvent {
        public final int theme;

        public ThemeEvent(int theme) {
            this.theme = theme;
        }
    }

    private static int currentTheme = 0;
    private static ThemeManager instance;

    private final ArrayList<ThemeListener> listeners = new ArrayList<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /** Sets the current theme (of themeCount) at start, and registers listener when given. */
    public static void init(Context context, int themeCount, int theme, ThemeListener listener) {
        currentTheme = theme;
        if (listener != null) {
            getInstance().addListener(listener);
        }
    }

    /** The style array a view names in v_styleId, or 0 when it names none. */
    public static int getThemeResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemableView, defStyleAttr, defStyleRes);
        int styleId = a.getResourceId(R.styleable.ThemableView_v_styleId, 0);
        a.recycle();
        return styleId;
    }

    /** The style the current theme takes from the style array styleId. */
    public int getCurrentResourceId(int styleId) {
        TypedArray styles = AppContext.getContext().getResources().obtainTypedArray(styleId);
        int style = styles.getResourceId(currentTheme, 0);
        styles.recycle();
        return style;
    }

    public void addListener(ThemeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }
}
