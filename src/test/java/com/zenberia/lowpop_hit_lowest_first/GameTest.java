/*
 * Base class for the game's Robolectric tests. It launches LowPopActivity through the launcher
 * intent, moves the main looper's clock by hand, and reads the board back as a list of cells
 * sorted by value. Subclasses must call start() or play() first, because every view helper reads
 * the activity field that start() sets. prefs() opens the preferences where the tests find the
 * "score" and "key_points" entries.
 */
package com.zenberia.lowpop_hit_lowest_first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Starts the game as the launcher does and plays it as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Set by start() and null until then.
     */
    protected LowPopActivity activity;

    /** Drawing frames would move the clock on their own; here only advance() moves it. */
    @Before
    public void stopFramesMovingTheClock() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    protected SharedPreferences prefs() {
        // Robolectric gives each test a fresh application, so these preferences start empty in
        // every test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    protected LowPopActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest names some other activity as launcher, so the tests always enter
        // the game the way a phone would.
        assertEquals(LowPopActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views are laid out and clickable.
        activity = Robolectric.buildActivity(LowPopActivity.class, launch).setup().get();
        return activity;
    }

    /** Moves the clock 1 ms at a time, so that the timers queued behind a frame run on time. */
    protected static void advance(long millis) {
        // For example, advance(1000) takes 1000 steps of 1 ms. A timer due at 999 ms runs before
        // one due at 1000 ms, and each sees the clock at its own time.
        for (long i = 0; i < millis; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // The final idle() runs work that those tasks posted for the current time, without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected TextView text(int id) {
        return activity.findViewById(id);
    }

    protected String shown(int id) {
        return text(id).getText().toString();
    }

    protected ProgressBar timeBar() {
        return activity.findViewById(R.id.progressBar);
    }

    /** Asserts a fresh board with a full timer of one second a cell, in tenths. */
    protected void assertFreshBoard(String round, int minCells, int maxCells) {
        assertEquals(round, shown(R.id.roundTV));
        // The timer holds ten tenths per cell, so 5 cells give a max of 50, which is five seconds.
        int count = cells().size();
        assertTrue(count + " cells", count >= minCells && count <= maxCells);
        assertEquals(count * 10, timeBar().getMax());
        // The first tick comes a moment after the board, as on a phone.
        assertTrue(timeBar().getProgress() >= count * 10 - 1);
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps Play and waits out the four-second ready countdown and the round timer's first tick. */
    protected void play() {
        start();
        text(R.id.playTV).performClick();
        advance(4001);
    }

    /** The numbered cells still on the board, lowest value first; their values are distinct. */
    protected List<TextView> cells() {
        List<TextView> cells = new ArrayList<>();
        ViewGroup table = activity.findViewById(R.id.tableLay);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                // Only tagged cells carry a number, and the tag holds the value as an Integer.
                // Hidden cells have already been popped and are skipped.
                if (cell.getTag() != null && cell.getVisibility() == View.VISIBLE) {
                    cells.add((TextView) cell);
                }
            }
        }
        // Sorting by tag puts the next cell to pop first, so get(0) is the right tap and get(1) a
        // wrong one.
        cells.sort((a, b) -> Integer.compare((int) a.getTag(), (int) b.getTag()));
        HashSet<Object> values = new HashSet<>();
        for (TextView cell : cells) {
            values.add(cell.getTag());
        }
        // If two values tied, lowest-first would have no single right answer and get(1) might not
        // be a wrong tap.
        assertEquals("values on a board are distinct", cells.size(), values.size());
        return cells;
    }

    /** Pops every cell in order and returns how many there were. */
    protected int clearBoard() {
        List<TextView> cells = cells();
        for (TextView cell : cells) {
            // Tapping in list order keeps the lowest-first order even as popped cells are hidden.
            cell.performClick();
        }
        // One millisecond lets the next board be dealt before the count is returned.
        advance(1);
        return cells.size();
    }

    /** Taps a cell that is not the lowest. */
    protected void tapWrong() {
        // Needs at least two cells on the board. Because values are distinct, the second lowest is
        // always a wrong tap.
        cells().get(1).performClick();
    }

    /** The play-again screen opens from a timer thread one second after the end. */
    protected Intent awaitPlayAgain() throws InterruptedException {
        // Makes up to 50 polls 100 ms apart, about five seconds of real time. The timer thread
        // runs on the wall clock, not on the looper clock that advance() moves.
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertEquals(PlayAgainActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
            Thread.sleep(100);
        }
        fail("the play-again screen did not open");
        return null;
    }
}
