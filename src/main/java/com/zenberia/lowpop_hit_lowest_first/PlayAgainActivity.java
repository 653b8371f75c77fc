/*
 * Shows the finished game's score, read from the starting intent's "score" extra (0 when it is
 * absent), beside the best score held in shared preferences, all in one font loaded from assets.
 * Tapping the play-again text sets RESULT_OK and finishes, which hands control back to the
 * activity that started this one.
 */
package com.zenberia.lowpop_hit_lowest_first;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The replay screen that ends each game: it shows the game's score and the best score, and its
 * play-again control answers RESULT_OK, on which LowPopActivity starts a fresh game.
 */
public class PlayAgainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_again);
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Little_Things.ttf");
        // GlobalConfig.settings is shared static state, and it is assigned here before the
        // best-score read below, so that read never depends on an earlier assignment elsewhere.
        GlobalConfig.settings = getSharedPreferences(GlobalConfig.PREF, MODE_PRIVATE);

        TextView scoreTV = findViewById(R.id.scoreTV);
        scoreTV.setText(getString(R.string.score) + " " + getIntent().getIntExtra("score", 0));
        TextView bestScoreTV = findViewById(R.id.bestScoreTV);
        bestScoreTV.setText(getString(R.string.best_score) + " "
                + GlobalConfig.settings.getInt(GlobalConfig.PREF_SCORE, 0));
        TextView playAgainTV = findViewById(R.id.playAgainTV);
        scoreTV.setTypeface(tf);
        bestScoreTV.setTypeface(tf);
        playAgainTV.setTypeface(tf);

        playAgainTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish() so that RESULT_OK is the code the caller
                // receives.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
