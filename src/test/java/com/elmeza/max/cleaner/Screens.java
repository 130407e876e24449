package com.elmeza.max.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Reads what a screen shows: the texts of a view tree, and the rows of a list as its adapter builds them.
 */
public class Screens {

    /**
     * Texts come depth-first, a parent before its children. A hidden subtree adds nothing, so
     * assertions only see what a user could read.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Each row is built fresh, with no view to reuse, so the result does not depend on which rows
     * the list has laid out. All rows' texts go into one flat list, and row boundaries are lost.
     */
    public static List<String> rows(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row view is built only for reading; it is never attached to the list.
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    /** Taps the first row of the list that shows the given text, as a user would. */
    public static void clickRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(adapter.getView(i, null, list), texts);
            if (texts.contains(text)) {
                // The position and adapter id are passed so the list's item-click listener gets
                // the same arguments a real tap would give.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The view the list's adapter builds for the first row that shows the given text, to tap a button on it. */
    public static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Lets the app's threads and the main looper run, time passing, until done (at most 20 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms make the 20 s ceiling.
        for (int i = 0; i < 400; i++) {
            // The main looper's clock moves 50 ms first, so work that background threads posted
            // back is handled before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            // The real sleep gives the app's own threads wall-clock time; idling the looper alone
            // does not run them.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void collect(View view, List<String> texts) {
        // Both GONE and INVISIBLE end the walk for the whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons count too, as they are TextViews. Empty texts are skipped so blank labels do not
        // pad the row lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
