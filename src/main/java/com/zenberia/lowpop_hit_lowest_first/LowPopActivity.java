/*
 * Runs a timed tap-the-lowest-number game on a grid sized from the screen. onCreate measures the
 * screen into rows and columns and picks the first round's pop positions, and the play button
 * starts a short ready countdown before the first board is built. Each round calls setAccToRound,
 * setXYPosition and createTableCellView in that order and then starts a fresh MyCountDownTimer
 * that allows one second per pop. A correct tap must hit the smallest value still on the board,
 * and clearing the board scores points and advances the round. A wrong tap or a timeout saves the
 * best score, then offers to spend a key to continue or opens the replay screen, whose OK result
 * restarts the game from round 1.
 */
package com.zenberia.lowpop_hit_lowest_first;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LowPopActivity extends AppCompatActivity {
    /**
     * Request code for the replay screen; onActivityResult only acts on this code.
     */
    private static final int GET_PLAY_REQUEST = 1;
    /**
     * Grid size, set once in onCreate by getNumOfRows and getNumOfCols and reused by every round.
     */
    int NUM_OF_ROWS, NUM_OF_COLS;
    DisplayMetrics metrics;
    int actionBarHeight, statusBarHeight;
    TextView scoreTV, timeupTV, roundTV, keyPointsTV;
    TableLayout table;
    /**
     * Grid positions of the current round's pops, refilled by setXYPosition and read by
     * createTableCellView and the scoring code.
     */
    ArrayList<XYDataHolder> xyPosList;
    /**
     * getPoppedRandNumber draws values from GRID_MIN_RANGE up to GRID_MIN_RANGE + GRID_MAX_RANGE -
     * 1; setAccToRound overwrites both before the first board.
     */
    private int GRID_MAX_RANGE = 50, GRID_MIN_RANGE = -15;
    /**
     * The pop count is a random value below showPopMaxRange plus showPopMinRange, so
     * showPopMinRange is the minimum count and showPopMaxRange is the spread.
     */
    private int showPopMaxRange = 5, showPopMinRange = 7;
    /**
     * Placeholder sizes; getNumOfCols and getNumOfRows replace them from the screen size before
     * any cell is built.
     */
    private int CELL_WIDTH = 144, CELL_HEIGHT = 144;
    /**
     * timeLeftInTenths is refreshed on every timer tick; star points live only in memory, while
     * key points are also persisted.
     */
    int timeLeftInTenths, numberOfKeyPoints, numberOfStarPoints;
    MyCountDownTimer countDownTimer;
    ProgressBar timerProgressBar, useKeyProgressBar;
    Typeface tf;
    /**
     * Values of the pops still on the board; its minimum is the only value a tap may hit, and an
     * empty list means the round is cleared.
     */
    ArrayList<Integer> poppedNumList;
    /**
     * Value the last getTextVal or getOperator call produced for a cell, which is the number that
     * cell counts as, and not always the text it shows.
     */
    int popNum;
    String textValue;
    int totalScore;
    LinearLayout useKeyLay;
    /**
     * Set on a wrong tap or timeout so that further taps are ignored; cleared when a key is used
     * or the game restarts.
     */
    boolean isReadyToFinishActivity = false;
    /**
     * Round length in seconds, reset by setXYPosition to the number of pops in the round.
     */
    private int TOTAL_SEC = 6;
    /**
     * Round that will be built next; createTableCellView increments it after building a board.
     */
    int round = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lowpop);
        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Little_Things.ttf");
        // Stored in a static field so the click handlers and timers below read and write the same
        // preferences.
        GlobalConfig.settings = getSharedPreferences(GlobalConfig.PREF, MODE_PRIVATE);
        metrics = GlobalConfig.getScreenWidthHeightInPixel(LowPopActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hide title
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

        // These fill actionBarHeight and statusBarHeight, which getNumOfRows subtracts, so they
        // must run before the grid is measured.
        getStatusBarHeight();
        getActionBarHeight();
        poppedNumList = new ArrayList<Integer>();
        xyPosList = new ArrayList<XYDataHolder>();
        table = findViewById(R.id.tableLay);
        roundTV = findViewById(R.id.roundTV);

        timerProgressBar = findViewById(R.id.progressBar);
        timerProgressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#FBB807"), PorterDuff.Mode.SRC_IN);
        useKeyProgressBar = findViewById(R.id.useKeyProgressBar);
        useKeyProgressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#FBB807"), PorterDuff.Mode.SRC_IN);
        useKeyLay = findViewById(R.id.useKeyLay);

        scoreTV = findViewById(R.id.scoreTV);
        timeupTV = findViewById(R.id.timeUpTV);
        keyPointsTV = findViewById(R.id.keyPointsTV);
        // Key icon is a square 6% of the screen width wide.
        keyPointsTV.setCompoundDrawables(getKeyDrawable(6), null, null, null);

        // Stored key count; with none the key counter stays hidden.
        numberOfKeyPoints = GlobalConfig.settings.getInt(GlobalConfig.PREF_KEY_POINTS, 0);
        if (numberOfKeyPoints == 0) {
            keyPointsTV.setVisibility(View.GONE);
        } else {
            keyPointsTV.setVisibility(View.VISIBLE);
            keyPointsTV.setText("" + numberOfKeyPoints);
        }

        TextView howPlayTV = findViewById(R.id.howtoplayTV);
        final TextView playTV = findViewById(R.id.playTV);
        playTV.setTypeface(tf);
        howPlayTV.setTypeface(tf);
        roundTV.setTypeface(tf);
        scoreTV.setTypeface(tf);
        timeupTV.setTypeface(tf);
        keyPointsTV.setTypeface(tf);

        NUM_OF_ROWS = getNumOfRows();
        NUM_OF_COLS = getNumOfCols();

        // Round settings must be applied before setXYPosition, which reads the pop-count range
        // they set.
        setAccToRound();

        setXYPosition();

        playTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout getReadyLay = findViewById(R.id.getReadyLay);
                getReadyLay.setVisibility(View.VISIBLE);
                playTV.setVisibility(View.GONE);

                final TextView readyTV = findViewById(R.id.readyTV);
                readyTV.setTypeface(tf);

                final TextView readyTimerTV = findViewById(R.id.readyTimerTV);
                readyTimerTV.setTypeface(tf);

                // Four-second ready countdown ticking once a second, showing the whole seconds
                // left.
                new CountDownTimer(4000,
                        1000) {

                    public void onTick(long millisUntilFinished) {
                        readyTimerTV.setText(""
                                + (millisUntilFinished / 1000));
                    }

                    // Builds the first board only after the countdown, then starts the round timer
                    // with 100 ms ticks so progress moves in tenths of a second.
                    public void onFinish() {
                        LinearLayout get_ready_view = findViewById(R.id.get_ready_view);
                        get_ready_view.setVisibility(View.GONE);
                        createTableCellView();
                        countDownTimer = new MyCountDownTimer(TOTAL_SEC * 1000, 100);
                        countDownTimer.start();
                    }
                }.start();
            }
        });
    }

    /**
     * Returns the key icon as a square whose side is val percent of the screen width, for example
     * 6% of 1080 px gives 64 px.
     */
    private Drawable getKeyDrawable(int val) {
        Drawable keyDrawable = ContextCompat.getDrawable(this, R.drawable.key);
        int w = metrics.widthPixels * val / 100;
        keyDrawable.setBounds(0, 0, w, w);
        return keyDrawable;
    }

    private void setXYPosition() {
        if (xyPosList != null) {
            xyPosList.clear();
        }
        Random ran = new Random();
        // In rounds 1 to 5 the range is nextInt(3) + 4, giving 4 to 6 pops.
        int ranVal = ran.nextInt(showPopMaxRange) + showPopMinRange;
        for (int i = 0; i < ranVal; i++) {
            Random ran1 = new Random();
            // Rows 0 and NUM_OF_ROWS - 1 are redrawn, and columns likewise, so pops sit only in
            // interior cells; the grid therefore needs at least three rows and three columns for
            // these loops to end.
            int ranNumX = ran1.nextInt(NUM_OF_ROWS);
            while (ranNumX == 0 || ranNumX == NUM_OF_ROWS - 1) {
                ran1 = new Random();
                ranNumX = ran1.nextInt(NUM_OF_ROWS);
            }
            Random ran2 = new Random();
            int ranNumY = ran2.nextInt(NUM_OF_COLS);
            while (ranNumY == 0 || ranNumY == NUM_OF_COLS - 1) {
                ran2 = new Random();
                ranNumY = ran2.nextInt(NUM_OF_COLS);
            }
            // A cell already taken is drawn again, so the board shows ranVal pops; the interior
            // must hold at least that many cells.
            boolean taken = false;
            for (XYDataHolder held : xyPosList) {
                taken |= held.getRow_x() == ranNumX && held.getCol_y() == ranNumY;
            }
            if (taken) {
                i--;
                continue;
            }
            XYDataHolder data = new XYDataHolder();
            data.setRow_x(ranNumX);
            data.setCol_y(ranNumY);
            xyPosList.add(data);
        }
        // One second per pop, so a 5-pop round lasts 5 seconds; the progress bar maximum is in
        // tenths to match the timer ticks.
        if (xyPosList != null && xyPosList.size() > 0) {
            TOTAL_SEC = xyPosList.size();
            timerProgressBar.setMax(TOTAL_SEC * 10);
        }
        timeLeftInTenths = TOTAL_SEC;
    }

    private void createTableCellView() {
        int i, j;
        if (table != null) {
            table.removeAllViews();
        }
        if (poppedNumList != null) {
            poppedNumList.clear();
        }
        roundTV.setText(getString(R.string.round) + " " + round);
        // Each row gets weight 1 so the rows share the table height equally.
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1f);

        TableRow tr;
        // One params object is shared by every cell; the 20 px taken off each side is given back
        // by the 10 px margins, so each cell fills its measured size.
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                CELL_WIDTH - 20, CELL_HEIGHT - 20);

        Random ran = new Random();
        // Index of the one pop that shows an expression instead of a plain number in rounds 31 to
        // 40.
        int showVal = ran.nextInt(xyPosList.size());

        for (i = 0; i < NUM_OF_ROWS; i++) {
            tr = new TableRow(this);
            tr.setLayoutParams(tableRowParams);
            for (j = 0; j < NUM_OF_COLS; j++) {
                boolean isEmpty = true;
                // Linear scan for a pop at this cell; with no match the cell becomes an empty
                // placeholder.
                for (int k = 0; k < xyPosList.size(); k++) {
                    if (xyPosList.get(k).getRow_x() == i
                            && xyPosList.get(k).getCol_y() == j) {
                        isEmpty = false;

                        final TextView numberTV = new TextView(this);
                        // getTextVal writes the cell's real value into popNum, so the duplicate
                        // check tests popNum rather than popNum1; values are redrawn until they
                        // are unique, which keeps the minimum unambiguous, and the value range
                        // must hold at least as many values as there are pops.
                        int popNum1 = getPoppedRandNumber();
                        textValue = getTextVal(popNum1, showVal, k);
                        while (poppedNumList.contains(popNum)) {
                            popNum1 = getPoppedRandNumber();
                            textValue = getTextVal(popNum1, showVal, k);
                        }

                        if (!poppedNumList.contains(popNum)) {
                            poppedNumList.add(popNum);
                        }
                        numberTV.setText(textValue);
                        cellParams.setMargins(10, 10, 10, 10);
                        numberTV.setLayoutParams(cellParams);
                        numberTV.setGravity(Gravity.CENTER);
                        numberTV.setTextColor(Color.WHITE);
                        numberTV.setTypeface(null, Typeface.BOLD);

                        // Plain numbers get the large font; an expression such as "3+2" does not
                        // equal popNum1, so it gets the smaller one.
                        if (textValue != null
                                && textValue.equals("" + popNum1)) {
                            numberTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        } else {
                            numberTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                        }

                        Random r = new Random();
                        int colorIndex = r.nextInt(5);
                        if (colorIndex == 0) {
                            numberTV.setBackgroundResource(R.drawable.button_green);
                        } else if (colorIndex == 1) {
                            numberTV.setBackgroundResource(R.drawable.button_pink);
                        } else if (colorIndex == 2) {
                            numberTV.setBackgroundResource(R.drawable.button_blue);
                        } else if (colorIndex == 3) {
                            numberTV.setBackgroundResource(R.drawable.button_orange);
                        } else {
                            numberTV.setBackgroundResource(R.drawable.button_red);
                        }

                        // The tag holds the value the cell counts as, which the click handler
                        // compares with the current minimum.
                        numberTV.setTag(popNum);
                        numberTV.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!isReadyToFinishActivity) {
                                    // Correct tap: the tapped value is the smallest still on the
                                    // board. With 2, 5 and 7 showing, only the 2 may be tapped
                                    // first.
                                    if (Collections.min(poppedNumList) == (int) numberTV
                                            .getTag()) {
                                        zoomAnimation(numberTV, true);
                                        numberTV.setVisibility(View.INVISIBLE);
                                        // The cast to Integer makes remove delete by value; an int
                                        // argument would be taken as a list index.
                                        poppedNumList.remove((Integer) numberTV.getTag());
                                        if (poppedNumList != null && poppedNumList.size() == 0) {
                                            if (xyPosList != null) {
                                                // Score adds pops times half the tenths left; for
                                                // example 5 pops with 40 tenths left adds 5 * 20 =
                                                // 100.
                                                totalScore = totalScore + xyPosList.size() * (timeLeftInTenths / 2);
                                            }
                                            Animation shake = AnimationUtils.loadAnimation(LowPopActivity.this, R.anim.shake);
                                            if (scoreTV != null) {
                                                scoreTV.startAnimation(shake);
                                                scoreTV.setText("" + totalScore);
                                            }
                                            // A star is earned when more than half the time is
                                            // left, for example over 25 tenths in a 5-second
                                            // round; five such rounds award one persisted key and
                                            // reset the stars.
                                            if (timeLeftInTenths > TOTAL_SEC * 10 / 2) {
                                                numberOfStarPoints++;
                                                if (numberOfStarPoints >= 5) {
                                                    //key point increased here
                                                    numberOfStarPoints = 0;
                                                    numberOfKeyPoints = GlobalConfig.settings.getInt(GlobalConfig.PREF_KEY_POINTS, 0);
                                                    numberOfKeyPoints = numberOfKeyPoints + 1;
                                                    SharedPreferences.Editor edit = GlobalConfig.settings.edit();
                                                    edit.putInt(GlobalConfig.PREF_KEY_POINTS, numberOfKeyPoints);
                                                    edit.commit();
                                                    keyPointsTV.startAnimation(shake);
                                                    if (numberOfKeyPoints == 0) {
                                                        keyPointsTV.setVisibility(View.GONE);
                                                    } else {
                                                        keyPointsTV.setVisibility(View.VISIBLE);
                                                        keyPointsTV.setText("" + numberOfKeyPoints);
                                                    }
                                                }
                                            }
                                            // Builds the next round in the required order, then
                                            // replaces the running timer so the new round gets its
                                            // full length.
                                            setAccToRound();
                                            setXYPosition();
                                            createTableCellView();
                                            countDownTimer.cancel();
                                            countDownTimer = new MyCountDownTimer(TOTAL_SEC * 1000, 100);
                                            countDownTimer.start();
                                        }
                                    } else {
                                        // Wrong tap: stops the round, keeps the higher of the
                                        // stored and current score, marks the tapped cell, stops
                                        // the timer and moves to the key offer.
                                        numberOfStarPoints = 0; // here number of stars made zero after wrong answer
                                        isReadyToFinishActivity = true;
                                        //Here score saved
                                        int saveScore = GlobalConfig.settings.getInt(GlobalConfig.PREF_SCORE, 0);
                                        if (totalScore > saveScore) {
                                            SharedPreferences.Editor edit = GlobalConfig.settings.edit();
                                            edit.putInt(GlobalConfig.PREF_SCORE, totalScore);
                                            edit.commit();
                                        }
                                        GlobalConfig.doVibrate(LowPopActivity.this, 100);
                                        numberTV.setBackgroundResource(R.drawable.wrong);
                                        numberTV.setText("");
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        //Here User use key layout shown
                                        showUseKeyLayout();
                                    }
                                }
                            }
                        });
                        tr.addView(numberTV);
                        // APPLY ANIMATION
                        zoomAnimation(numberTV, false);
                        // APPLY ANIMATION END
                        break;
                    }
                }
                // Empty cells get a blank view with the same size and margins so every row has
                // NUM_OF_COLS cells and the columns stay aligned.
                if (isEmpty) {
                    TextView spaceTV = new TextView(this);
                    spaceTV.setText(" ");
                    cellParams.setMargins(10, 10, 10, 10);
                    spaceTV.setLayoutParams(cellParams);
                    tr.addView(spaceTV);
                }

            }
            table.addView(tr);
        }
        // round advances once the board is filled, so anything reading it later sees the next
        // round's number.
        round++;
    }

    /**
     * Zoom-in is played when a pop is tapped; new cells get one of three zoom-out animations
     * chosen at random.
     */
    private void zoomAnimation(final TextView numberTV, boolean isZoomIn) {
        Animation getAnim;
        if (isZoomIn) {
            getAnim = AnimationUtils.loadAnimation(LowPopActivity.this, R.anim.zoom_in);
        } else {
            int ranAnim = new Random().nextInt(3);
            if (ranAnim == 0) {
                getAnim = AnimationUtils.loadAnimation(LowPopActivity.this, R.anim.zoom_out_tilt_left);
            } else if (ranAnim == 1) {
                getAnim = AnimationUtils.loadAnimation(LowPopActivity.this, R.anim.zoom_out_tilt_right);
            } else {
                getAnim = AnimationUtils.loadAnimation(LowPopActivity.this, R.anim.zoom_out);
            }
        }
        getAnim.reset();
        numberTV.clearAnimation();
        // Keeps the animation's final state, which is what leaves a tapped pop at its zoomed end
        // state.
        getAnim.setFillAfter(true);
        numberTV.startAnimation(getAnim);
    }

    private int getPoppedRandNumber() {
        Random ran = new Random();
        // Range is GRID_MIN_RANGE to GRID_MIN_RANGE + GRID_MAX_RANGE - 1; for rounds 6 to 10 that
        // is -3 to 5.
        return ran.nextInt(GRID_MAX_RANGE) + GRID_MIN_RANGE;
    }

    /**
     * Reads the platform status bar height; if the resource is not found the field stays 0.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Resolves the theme's action bar size to pixels; if unresolved the field stays 0.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Five columns after 20 px padding; on a 1080 px screen CELL_WIDTH is 1060 / 5 = 212 and the
     * count is 1080 / 212 = 5.
     */
    private int getNumOfCols() {
        int totalColsInPixel = metrics.widthPixels - 20; // padding total 20px
        int totalCols = 5;
        CELL_WIDTH = totalColsInPixel / totalCols;
        return metrics.widthPixels / CELL_WIDTH;
    }

    /**
     * Height left after the bars, a 36 sp and a 20 dp strip and 20 px padding is split into six
     * rows; for 1492 px, CELL_HEIGHT is 248 and 1492 / 248 gives 6.
     */
    private int getNumOfRows() {
        int totalRowsInPixel = metrics.heightPixels - actionBarHeight
                - statusBarHeight - spToPixels(36) - pxFromDp(20);
        totalRowsInPixel = totalRowsInPixel - 20;// padding total 20px
        CELL_HEIGHT = totalRowsInPixel / 6;
        return totalRowsInPixel / CELL_HEIGHT;
    }

    /**
     * Scales by the font scale, so this follows the user's text size setting.
     */
    private int spToPixels(int sp) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (scaledDensity * sp);
    }

    /**
     * Converts density-independent pixels to pixels, truncating the fraction.
     */
    private int pxFromDp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Round timer: ticks update the remaining time used for scoring and stars, and expiry ends the
     * round like a wrong tap.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Timeout: resets stars, saves the score if it beats the stored best, and offers a key
            // to continue.
            timerProgressBar.setProgress(0);
            timeupTV.setVisibility(View.VISIBLE);
            isReadyToFinishActivity = true;
            numberOfStarPoints = 0;
            //Here score saved
            int saveScore = GlobalConfig.settings.getInt(GlobalConfig.PREF_SCORE, 0);
            if (totalScore > saveScore) {
                SharedPreferences.Editor edit = GlobalConfig.settings.edit();
                edit.putInt(GlobalConfig.PREF_SCORE, totalScore);
                edit.commit();
            }
            //Here User use key layout shown
            showUseKeyLayout();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // e.g. 2350 ms left gives 23 tenths.
            timeLeftInTenths = (int) (millisUntilFinished / 100);
            // Progress is in tenths, matching the maximum set in setXYPosition.
            timerProgressBar.setProgress(timeLeftInTenths);
        }
    }

    /**
     * Four-second window for spending a key; if it runs out the replay screen opens.
     */
    public class UseKeyCountDownTimer extends CountDownTimer {
        public UseKeyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            useKeyLay.setVisibility(View.GONE);
            openPlayAgain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Counts down in tenths, from 40 to 0 for the 4000 ms window.
            useKeyProgressBar.setProgress((int) (millisUntilFinished / 100));
        }
    }

    /**
     * Row and column of one pop on the grid.
     */
    private class XYDataHolder {
        int row_x, col_y;

        public int getRow_x() {
            return row_x;
        }

        public void setRow_x(int row_x) {
            this.row_x = row_x;
        }

        public int getCol_y() {
            return col_y;
        }

        public void setCol_y(int col_y) {
            this.col_y = col_y;
        }
    }

    /**
     * With no keys the replay screen opens at once; otherwise the key offer is shown and its timer
     * started.
     */
    private void showUseKeyLayout() {
        if (numberOfKeyPoints == 0) {
            openPlayAgain();
        } else {
            final UseKeyCountDownTimer useKeyCountDownTimer = new UseKeyCountDownTimer(4000,
                    100);
            useKeyLay.setVisibility(View.VISIBLE);

            TextView useKeyValTV = findViewById(R.id.useKeyValTV);
            useKeyValTV.setCompoundDrawables(getKeyDrawable(14), null, null, null);
            useKeyValTV.setText("" + numberOfKeyPoints);
            useKeyValTV.setTypeface(tf);
            TextView useKeyTV = findViewById(R.id.useKeyTV);
            useKeyTV.setTypeface(tf);

            // Spending a key persists the lower count and builds a new board without resetting
            // score or round; because round was already incremented, play continues with the round
            // after the failed one.
            useKeyLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    useKeyLay.setVisibility(View.GONE);
                    //here do not finish the activity
                    isReadyToFinishActivity = false;
                    numberOfKeyPoints = numberOfKeyPoints - 1;
                    SharedPreferences.Editor edit = GlobalConfig.settings.edit();
                    edit.putInt(GlobalConfig.PREF_KEY_POINTS, numberOfKeyPoints);
                    edit.commit();
                    if (numberOfKeyPoints == 0) {
                        keyPointsTV.setVisibility(View.GONE);
                    } else {
                        keyPointsTV.setText("" + numberOfKeyPoints);
                    }
                    setAccToRound();
                    setXYPosition();
                    createTableCellView();
                    timeupTV.setVisibility(View.GONE);
                    // Cancels the expired or stopped timer before starting a fresh one for the new
                    // round.
                    countDownTimer.cancel();
                    countDownTimer = new MyCountDownTimer(TOTAL_SEC * 1000, 100);
                    countDownTimer.start();
                    // Stops the offer timer so it cannot open the replay screen after a key was
                    // used.
                    if (useKeyCountDownTimer != null) {
                        useKeyCountDownTimer.cancel();
                    }
                }
            });

            useKeyCountDownTimer.start();
        }
    }

    private void openPlayAgain() {
        // Opens the replay screen after a one-second delay, carrying the final score; the timer's
        // thread then ends.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                Intent in = new Intent(LowPopActivity.this,
                        PlayAgainActivity.class);
                in.putExtra("score", totalScore);
                // The result is handled in onActivityResult under this request code.
                startActivityForResult(in, GET_PLAY_REQUEST);
                t.cancel();
            }
        }, 1000);
    }

    /**
     * Sets difficulty in five-round tiers; round 26 and above all use the last tier. For example,
     * rounds 16 to 20 show 6 to 10 pops valued -7 to 22.
     */
    public void setAccToRound() {
        if (round >= 1 && round <= 5) {
            GRID_MAX_RANGE = 9;
            GRID_MIN_RANGE = 0;
            showPopMaxRange = 3;
            showPopMinRange = 4;
        }
        else if (round >= 6 && round <= 10) {
            GRID_MAX_RANGE = 9;
            GRID_MIN_RANGE = -3;
            showPopMaxRange = 3;
            showPopMinRange = 5;
        }
        else if (round >= 11 && round <= 15) {
            GRID_MAX_RANGE = 15;
            GRID_MIN_RANGE = -3;
            showPopMaxRange = 4;
            showPopMinRange = 5;
        }
        else if (round >= 16 && round <= 20) {
            GRID_MAX_RANGE = 30;
            GRID_MIN_RANGE = -7;
            showPopMaxRange = 5;
            showPopMinRange = 6;
        }
        else if (round >= 21 && round <= 25) {
            GRID_MAX_RANGE = 40;
            GRID_MIN_RANGE = -10;
            showPopMaxRange = 5;
            showPopMinRange = 6;
        }
        else {
            GRID_MAX_RANGE = 50;
            GRID_MIN_RANGE = -15;
            showPopMaxRange = 5;
            showPopMinRange = 7;
        }
    }

    /**
     * Returns the cell text and leaves the value the cell counts as in popNum; the local textValue
     * shadows the field of the same name.
     */
    private String getTextVal(int popNum1, int showVal, int k) {
        String textValue;
        // In rounds 31 to 40 only the pop at index showVal shows an expression; its second operand
        // is 1 to 5.
        if (round >= 31 && round <= 40 && showVal == k) {
            int popNum2 = new Random().nextInt(5) + 1;
            textValue = popNum1 + getOperator(popNum1, popNum2) + popNum2;
        } else {
            // Above round 40 each pop independently has an even chance of showing an expression.
            if (round > 40 && new Random().nextBoolean()) {
                int popNum2 = new Random().nextInt(5) + 1;
                textValue = popNum1 + getOperator(popNum1, popNum2) + popNum2;
            } else {
                popNum = popNum1;
                textValue = popNum + "";
            }
        }
        return textValue;
    }

    /**
     * Picks one of four operators at random and stores the result of applying it in popNum, for
     * example 4 x 3 stores 12.
     */
    private String getOperator(int popNum1, int popNum2) {
        String ope = "+";
        int r = new Random().nextInt(4);
        switch (r) {
            case 0:
                ope = "+";
                popNum = popNum1 + popNum2;
                break;
            case 1:
                ope = "-";
                popNum = popNum1 - popNum2;
                break;
            case 2:
                ope = "x";
                popNum = popNum1 * popNum2;
                break;
            case 3:
                ope = "/";
                // The second operand is at least 1, so this cannot divide by zero; integer
                // division truncates toward zero, so 7 / 2 counts as 3 and -7 / 2 as -3.
                popNum = popNum1 / popNum2;
                break;
        }
        return ope;
    }

    /**
     * An OK result from the replay screen restarts from round 1 with score 0; other results leave
     * the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_PLAY_REQUEST:
                if (resultCode == RESULT_OK) {
                    isReadyToFinishActivity = false;
                    round = 1;
                    totalScore = 0;
                    if (scoreTV != null) {
                        scoreTV.setText("" + 0);
                    }
                    setAccToRound();
                    setXYPosition();
                    createTableCellView();
                    timeupTV.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    countDownTimer = new MyCountDownTimer(TOTAL_SEC * 1000, 100);
                    countDownTimer.start();
                }
                break;
        }
    }
}
