/*
 * Tests the game screen from launch through play: the start screen, the ready countdown, popping
 * cells in order, scoring, earning keys, the value and pop-count ranges of each round band, and
 * the expression cells of later rounds. Most tests begin with play() and read the board through
 * cells(). Two of them reach into LowPopActivity's round field and range fields directly.
 */
package com.zenberia.lowpop_hit_lowest_first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LowPopActivityTest extends GameTest {

    @Test
    public void startShowsUntitledScreenAndKeyCountOnlyWhenKeysAreStored() {
        start();
        ActionBar bar = activity.getSupportActionBar();
        // Masking with DISPLAY_SHOW_TITLE gives 0 only when the title flag is off.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals("0", shown(R.id.scoreTV));
        assertTrue(text(R.id.howtoplayTV).isShown());
        assertTrue(text(R.id.playTV).isShown());
        assertEquals(View.GONE, visibility(R.id.keyPointsTV));

        // Storing keys and then starting again shows that the count is read from preferences at
        // start.
        prefs().edit().putInt("key_points", 3).commit();
        start();
        assertTrue(text(R.id.keyPointsTV).isShown());
        assertEquals("3", shown(R.id.keyPointsTV));
        // Index 0 of the compound drawables is the left one, so a drawable is set beside the
        // count.
        assertNotNull(text(R.id.keyPointsTV).getCompoundDrawables()[0]);
    }

    @Test
    public void playCountsDownThenShowsRoundOneBoardWithItsTimer() {
        start();
        text(R.id.playTV).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.getReadyLay));
        assertEquals(View.GONE, visibility(R.id.playTV));
        for (String count : new String[] {"3", "2", "1"}) {
            // The first digit appears 1 ms after the tap and each later one a second after that.
            // "1" is up at 2001 ms, and the board follows two seconds later at 4001 ms.
            advance(count.equals("3") ? 1 : 1000);
            assertEquals(count, shown(R.id.readyTimerTV));
        }
        assertEquals(View.VISIBLE, visibility(R.id.get_ready_view));
        advance(2000);
        assertEquals(View.GONE, visibility(R.id.get_ready_view));
        assertFreshBoard("Round 1", 4, 6);
        for (TextView cell : cells()) {
            int value = (int) cell.getTag();
            // Round one's band starts at 0 and spans 9 values, so values run from 0 to 8.
            assertTrue(value >= 0 && value <= 8);
            assertEquals("" + value, cell.getText().toString());
        }
        int progress = timeBar().getProgress();
        advance(1000);
        // Ten tenths drain each second, so the bar drops by exactly 10 over 1000 ms.
        assertEquals(progress - 10, timeBar().getProgress());
    }

    @Test
    public void poppingInOrderScoresCellsTimesHalfTheTenthsLeftAndDealsRoundTwo() {
        play();
        List<TextView> cells = cells();
        int count = cells.size();
        advance(1000);
        for (TextView cell : cells.subList(0, count - 1)) {
            cell.performClick();
            assertEquals(View.INVISIBLE, cell.getVisibility());
        }
        // Nothing is scored until the last cell pops, because a board's score is awarded all at
        // once.
        assertEquals("0", shown(R.id.scoreTV));
        int tenthsLeft = timeBar().getProgress();
        assertTrue(tenthsLeft <= (count - 1) * 10);
        cells.get(count - 1).performClick();
        advance(1);
        // For example, 5 cells with 39 tenths left score 5 * (39 / 2) = 5 * 19 = 95, since integer
        // division drops the odd tenth.
        assertEquals("" + count * (tenthsLeft / 2), shown(R.id.scoreTV));
        assertFreshBoard("Round 2", 4, 6);
    }

    @Test
    public void fiveBoardsClearedInMoreThanHalfTheirTimeEarnAKey() {
        play();
        // Four boards are cleared at once, each with almost all of its time left.
        for (int board = 0; board < 4; board++) {
            clearBoard();
        }
        // Cleared with less than half its time left: no star, and no key yet.
        advance(cells().size() * 600);
        clearBoard();
        assertEquals(0, prefs().getInt("key_points", 0));
        assertEquals(View.GONE, visibility(R.id.keyPointsTV));

        // The sixth board is the fifth one cleared quickly, which earns the first key and shows
        // the counter.
        clearBoard();
        assertEquals(1, prefs().getInt("key_points", 0));
        assertTrue(text(R.id.keyPointsTV).isShown());
        assertEquals("1", shown(R.id.keyPointsTV));
    }

    private int field(String name) throws Exception {
        Field field = LowPopActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private int field by reflection, so renaming a field breaks this test.
        return field.getInt(activity);
    }

    @Test
    public void eachRoundBandSetsItsValueAndPopRanges() throws Exception {
        start();
        // round, lowest value, count of values, fewest pops, count of pop counts
        int[][] bands = {
                {1, 0, 9, 4, 3}, {5, 0, 9, 4, 3}, {6, -3, 9, 5, 3}, {10, -3, 9, 5, 3},
                {11, -3, 15, 5, 4}, {15, -3, 15, 5, 4}, {16, -7, 30, 6, 5}, {20, -7, 30, 6, 5},
                {21, -10, 40, 6, 5}, {25, -10, 40, 6, 5}, {26, -15, 50, 7, 5}, {60, -15, 50, 7, 5}};
        for (int[] band : bands) {
            // Setting round directly tests setAccToRound() alone, at the first and last round of
            // each band.
            activity.round = band[0];
            activity.setAccToRound();
            List<Integer> got = new ArrayList<>();
            for (String name : new String[] {"GRID_MIN_RANGE", "GRID_MAX_RANGE", "showPopMinRange", "showPopMaxRange"}) {
                got.add(field(name));
            }
            assertEquals("round " + band[0], List.of(band[1], band[2], band[3], band[4]), got);
        }
    }

    @Test
    public void fromRound31AnExpressionCellIsTaggedWithItsResult() {
        play();
        activity.round = 31;
        clearBoard();
        assertFreshBoard("Round 31", 7, 11);
        // Captures a, the operator and b, where only a may be negative. For example, "-3x4" must
        // carry the tag -12.
        Pattern expression = Pattern.compile("(-?\\d+)([-+x/])(\\d+)");
        int expressions = 0;
        for (TextView cell : cells()) {
            Matcher m = expression.matcher(cell.getText());
            if (m.matches()) {
                expressions++;
                int a = Integer.parseInt(m.group(1));
                int b = Integer.parseInt(m.group(3));
                int result = m.group(2).equals("+") ? a + b : m.group(2).equals("-") ? a - b
                        : m.group(2).equals("x") ? a * b : a / b;
                assertEquals(cell.getText().toString(), result, (int) cell.getTag());
            }
        }
        // Exactly one cell on the board is an expression, and the others show plain numbers.
        assertEquals(1, expressions);
    }
}
