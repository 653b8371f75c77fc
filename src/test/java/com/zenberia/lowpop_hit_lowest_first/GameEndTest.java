/*
 * Robolectric tests for how a game ends and what comes after. A wrong tap or an expired timer ends
 * the game, a stored key can be spent to go on, and the play-again screen's RESULT_OK starts a new
 * game. Each test uses GameTest's helpers: play() to reach round one, clearBoard() to finish a
 * round and score, tapWrong() or advance() to end the game, and awaitPlayAgain() to collect the
 * intent that the delayed end opens.
 */
package com.zenberia.lowpop_hit_lowest_first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class GameEndTest extends GameTest {

    /** Asserts that the next board is dealt and can be played, with its timer running. */
    private void assertPlayable(String round) {
        // Four to six cells is the count range for rounds one to five, the only rounds this helper
        // is called for.
        assertFreshBoard(round, 4, 6);
        TextView lowest = cells().get(0);
        lowest.performClick();
        assertEquals(View.INVISIBLE, lowest.getVisibility());
    }

    @Test
    public void wrongTapEndsTheGameStoresABetterScoreAndOpensPlayAgain() throws Exception {
        play();
        // Clearing round one first gives a score above zero, so storing it as the new best can be
        // observed.
        clearBoard();
        String score = shown(R.id.scoreTV);
        List<TextView> cells = cells();
        TextView wrong = cells.get(1);
        // No keys are stored in this test, so the wrong tap ends the game at once instead of
        // offering the key panel.
        wrong.performClick();
        assertEquals(R.drawable.wrong, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals("", wrong.getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // The best score starts at 0 in a fresh test, so the higher score is stored right after
        // the wrong tap.
        assertEquals(score, "" + prefs().getInt("score", 0));

        // After the end, taps are ignored. The lowest cell stays visible, and the play-again
        // screen has not opened yet because it waits a second.
        cells.get(0).performClick();
        assertEquals(View.VISIBLE, cells.get(0).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(score, "" + awaitPlayAgain().getIntExtra("score", -1));
    }

    @Test
    public void timeUpEndsTheGameAndKeepsAHigherBestScore() throws Exception {
        // 100000 is above anything round one can score (cells times half the tenths left), so this
        // best must survive.
        prefs().edit().putInt("score", 100000).commit();
        play();
        // One second per cell runs the whole timer down with no tap at all, leaving a score of 0.
        advance(cells().size() * 1000);
        assertEquals(View.VISIBLE, visibility(R.id.timeUpTV));
        assertEquals(100000, prefs().getInt("score", 0));
        assertEquals(0, awaitPlayAgain().getIntExtra("score", -1));
    }

    @Test
    public void tappingTheKeyPanelSpendsAKeyAndGoesOnWithTheNextRound() {
        prefs().edit().putInt("key_points", 2).commit();
        play();
        clearBoard();
        String score = shown(R.id.scoreTV);
        // With keys stored, the wrong tap shows the key panel and its count instead of ending the
        // game.
        tapWrong();
        assertEquals(View.VISIBLE, visibility(R.id.useKeyLay));
        assertEquals("2", shown(R.id.useKeyValTV));
        activity.findViewById(R.id.useKeyLay).performClick();
        advance(1);
        assertEquals(View.GONE, visibility(R.id.useKeyLay));
        assertEquals(1, prefs().getInt("key_points", 0));
        assertEquals("1", shown(R.id.keyPointsTV));
        // Spending a key keeps the score, and play goes on to the next round rather than replaying
        // the lost one.
        assertEquals(score, shown(R.id.scoreTV));
        assertPlayable("Round 3");

        // The full timer plus two seconds lets round three run out, and a timeout offers the key
        // panel too.
        advance(cells().size() * 1000 + 2000);
        assertEquals(View.VISIBLE, visibility(R.id.useKeyLay));
        assertEquals("1", shown(R.id.useKeyValTV));
        activity.findViewById(R.id.useKeyLay).performClick();
        advance(1);
        assertEquals(0, prefs().getInt("key_points", 0));
        // With no keys left, the key counter is hidden and the time-up label is cleared for the
        // new round.
        assertEquals(View.GONE, visibility(R.id.keyPointsTV));
        assertEquals(View.GONE, visibility(R.id.timeUpTV));
        assertPlayable("Round 4");
    }

    @Test
    public void playAgainShowsTheScoresAndStartsOverKeepingKeysAndBest() throws Exception {
        prefs().edit().putInt("key_points", 1).commit();
        play();
        clearBoard();
        String score = shown(R.id.scoreTV);
        tapWrong();
        // If the key panel is left untapped for 4100 ms, it hides and the game ends, and the
        // unspent key is kept.
        advance(4100);
        assertEquals(View.GONE, visibility(R.id.useKeyLay));
        Intent in = awaitPlayAgain();
        assertEquals(1, prefs().getInt("key_points", 0));

        // The play-again screen is built from the same intent the game sent, so it reads the same
        // score extra.
        Activity playAgain = Robolectric.buildActivity(PlayAgainActivity.class, in).setup().get();
        assertEquals("Score " + score, ((TextView) playAgain.findViewById(R.id.scoreTV)).getText().toString());
        assertEquals("Best " + score, ((TextView) playAgain.findViewById(R.id.bestScoreTV)).getText().toString());
        playAgain.findViewById(R.id.playAgainTV).performClick();
        assertTrue(playAgain.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(playAgain).getResultCode());

        // Delivers RESULT_OK to the game, as returning from the play-again screen would.
        shadowOf(activity).receiveResult(in, Activity.RESULT_OK, null);
        advance(1);
        assertEquals("0", shown(R.id.scoreTV));
        assertEquals("1", shown(R.id.keyPointsTV));
        // A new game resets the score to 0 but keeps the stored best and the unspent key.
        assertEquals(score, "" + prefs().getInt("score", 0));
        assertPlayable("Round 1");
    }

    @Test
    public void backDoesNothingOnTheGameScreen() {
        play();
        // Both the down and up halves of Back are sent, as a real press would send them. The
        // activity must neither finish nor stop the round.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertPlayable("Round 1");
    }
}
