/*
 * Fills the high-score screen from preferences and wires its leaderboard buttons. The constructor
 * reads six score and date pairs, for the medium and large grids in three game modes, with keys
 * built by HighScoreManager. It also attaches a LeaderboardClickListener to six image buttons. A
 * click stores a leaderboard id on ActivityHighScores, then submitLeaderboardScore reads that id
 * back, requires a signed-in account, calls HighScoreManager.checkForLeaderboard, waits one second
 * and requests the leaderboard intent, which goes to LeaderboardIntentListener. Without an account
 * it starts sign-in instead. setLeaderboardIcons swaps the image on all six buttons at once.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityHighScores;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.HighScoreManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

public class ScoreBoardBinder {

    /**
     * Weak so that the listeners do not keep the screen alive; each click checks it first.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    public ScoreBoardBinder(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // One preferences object serves all twelve reads below.
        SharedPreferences pref = AppUtils.getPreferences(activity);

        // Grille medium 7 - Sans timer
        TextView tvScoreGridMediumGameModePackPer7WithoutTimer = activity.findViewById(R.id.tvScoreGridMediumGameModePackPer7WithoutTimer);
        TextView tvDateGridMediumGameModePackPer7WithoutTimer = activity.findViewById(R.id.tvDateGridMediumGameModePackPer7WithoutTimer);
        // The score key and the date key are built from the same (false, grid, mode) triple so
        // that each row shows the score and date of the same record; all six rows pass false as
        // the first argument.
        setScoreText(tvScoreGridMediumGameModePackPer7WithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "MEDIUM", "GM_PACK_PER_7"));
        setDateText(tvDateGridMediumGameModePackPer7WithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "MEDIUM", "GM_PACK_PER_7"));

        // Grille medium 10 - Sans timer
        TextView tvScoreGridMediumGameModePackPer10WithoutTimer = activity.findViewById(R.id.tvScoreGridMediumGameModePackPer10WithoutTimer);
        TextView tvDateGridMediumGameModePackPer10WithoutTimer = activity.findViewById(R.id.tvDateGridMediumGameModePackPer10WithoutTimer);
        setScoreText(tvScoreGridMediumGameModePackPer10WithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "MEDIUM", "GM_PACK_PER_10"));
        setDateText(tvDateGridMediumGameModePackPer10WithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "MEDIUM", "GM_PACK_PER_10"));

        // Grille medium Challenge - Sans timer
        TextView tvScoreGridMediumGameModeChallengeWithoutTimer = activity.findViewById(R.id.tvScoreGridMediumGameModeChallengeWithoutTimer);
        TextView tvDateGridMediumGameModeChallengeWithoutTimer = activity.findViewById(R.id.tvDateGridMediumGameModeChallengeWithoutTimer);
        setScoreText(tvScoreGridMediumGameModeChallengeWithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "MEDIUM", "GM_CHALLENGE"));
        setDateText(tvDateGridMediumGameModeChallengeWithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "MEDIUM", "GM_CHALLENGE"));

        // Grille large 7 - Sans timer
        TextView tvScoreGridLargeGameModePackPer7WithoutTimer = activity.findViewById(R.id.tvScoreGridLargeGameModePackPer7WithoutTimer);
        TextView tvDateGridLargeGameModePackPer7WithoutTimer = activity.findViewById(R.id.tvDateGridLargeGameModePackPer7WithoutTimer);
        setScoreText(tvScoreGridLargeGameModePackPer7WithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "LARGE", "GM_PACK_PER_7"));
        setDateText(tvDateGridLargeGameModePackPer7WithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "LARGE", "GM_PACK_PER_7"));

        // Grille large 10 - Sans timer
        TextView tvScoreGridLargeGameModePackPer10WithoutTimer = activity.findViewById(R.id.tvScoreGridLargeGameModePackPer10WithoutTimer);
        TextView tvDateGridLargeGameModePackPer10WithoutTimer = activity.findViewById(R.id.tvDateGridLargeGameModePackPer10WithoutTimer);
        setScoreText(tvScoreGridLargeGameModePackPer10WithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "LARGE", "GM_PACK_PER_10"));
        setDateText(tvDateGridLargeGameModePackPer10WithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "LARGE", "GM_PACK_PER_10"));

        // Grille large Challenge - Sans timer
        TextView tvScoreGridLargeGameModeChallengeWithoutTimer = activity.findViewById(R.id.tvScoreGridLargeGameModeChallengeWithoutTimer);
        TextView tvDateGridLargeGameModeChallengeWithoutTimer = activity.findViewById(R.id.tvDateGridLargeGameModeChallengeWithoutTimer);
        setScoreText(tvScoreGridLargeGameModeChallengeWithoutTimer, pref, HighScoreManager.buildScorePreferenceKey(false, "LARGE", "GM_CHALLENGE"));
        setDateText(tvDateGridLargeGameModeChallengeWithoutTimer, pref, HighScoreManager.buildScoreDatePreferenceKey(false, "LARGE", "GM_CHALLENGE"));

        // The second and fifth buttons have PackPer9 ids, and the click listener maps them to the
        // pack_per_9 leaderboard strings.
        ImageButton btnLBGridMediumGameModePackPer7WithoutTimer = activity.findViewById(R.id.btnLBGridMediumGameModePackPer7WithoutTimer);
        btnLBGridMediumGameModePackPer7WithoutTimer.setOnClickListener(new LeaderboardClickListener());

        ImageButton btnLBGridMediumGameModePackPer9WithoutTimer = activity.findViewById(R.id.btnLBGridMediumGameModePackPer9WithoutTimer);
        btnLBGridMediumGameModePackPer9WithoutTimer.setOnClickListener(new LeaderboardClickListener());

        ImageButton btnLBGridMediumGameModeChallengeWithoutTimer = activity.findViewById(R.id.btnLBGridMediumGameModeChallengeWithoutTimer);
        btnLBGridMediumGameModeChallengeWithoutTimer.setOnClickListener(new LeaderboardClickListener());

        ImageButton btnLBGridLargeGameModePackPer7WithoutTimer = activity.findViewById(R.id.btnLBGridLargeGameModePackPer7WithoutTimer);
        btnLBGridLargeGameModePackPer7WithoutTimer.setOnClickListener(new LeaderboardClickListener());

        ImageButton btnLBGridLargeGameModePackPer9WithoutTimer = activity.findViewById(R.id.btnLBGridLargeGameModePackPer9WithoutTimer);
        btnLBGridLargeGameModePackPer9WithoutTimer.setOnClickListener(new LeaderboardClickListener());

        ImageButton btnLBGridLargeGameModeChallengeWithoutTimer = activity.findViewById(R.id.btnLBGridLargeGameModeChallengeWithoutTimer);
        btnLBGridLargeGameModeChallengeWithoutTimer.setOnClickListener(new LeaderboardClickListener());
    }

    private class LeaderboardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click on a finishing or collected activity is ignored, so no id is stored and
            // nothing is submitted.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // Each branch stores the leaderboard id string on the activity first.
            // submitLeaderboardScore reads it back through getLeaderboardId and does nothing when it
            // is null.
            if (v.getId() == R.id.btnLBGridMediumGameModePackPer7WithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_pack_per_7__medium_grid));
                // Reads back the id just stored on the activity, so the store must come first.
                submitLeaderboardScore(activityRef.get());
            } else if (v.getId() == R.id.btnLBGridMediumGameModePackPer9WithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_pack_per_9__medium_grid));
                submitLeaderboardScore(activityRef.get());
            } else if (v.getId() == R.id.btnLBGridMediumGameModeChallengeWithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_challenge__medium_grid));
                submitLeaderboardScore(activityRef.get());
            } else if (v.getId() == R.id.btnLBGridLargeGameModePackPer7WithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_pack_per_7__large_grid));
                submitLeaderboardScore(activityRef.get());
            } else if (v.getId() == R.id.btnLBGridLargeGameModePackPer9WithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_pack_per_9__large_grid));
                submitLeaderboardScore(activityRef.get());
            } else if (v.getId() == R.id.btnLBGridLargeGameModeChallengeWithoutTimer) {
                ((ActivityHighScores) activityRef.get()).setLeaderboardId(activityRef.get().getString(R.string.leaderboard_challenge__large_grid));
                submitLeaderboardScore(activityRef.get());
            }
        }
    }

    /**
     * Shows the saved date as a long-form date, " - ", then a short time, both formatted with the
     * default locale. The " - " placeholder stays when the key is missing or AppUtils.parseDate
     * returns null for the stored string.
     */
    private void setDateText(TextView tv, SharedPreferences pref, String preferenceKey) {
        String savedDate = pref.getString(preferenceKey, null);
        String dateStr = " - ";
        if (savedDate != null) {
            Date date = AppUtils.parseDate(savedDate);
            if (date != null) {
                String datePart = DateFormat.getDateInstance(DateFormat.LONG).format(date);
                String timePart = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
                if (datePart != null && timePart != null) {
                    dateStr = datePart + " - " + timePart;
                    tv.setText(dateStr);
                }
            }
        }
        // Runs in every case, with either the formatted text or the placeholder, so the final text
        // depends only on dateStr.
        tv.setText(dateStr);
    }

    /**
     * Static, but it casts the activity to ActivityHighScores, so it must be called with that
     * activity.
     */
    public static void submitLeaderboardScore(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Uses the last signed-in account; when there is none, the else branch starts sign-in and
        // nothing is submitted.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
        if (acct != null) {
            String leaderboardId = ((ActivityHighScores)activity).getLeaderboardId();
            // A null id means no leaderboard was chosen, and nothing happens.
            if (leaderboardId != null) {
                HighScoreManager.checkForLeaderboard(activity, acct, leaderboardId);

                // When reached from the click listener this blocks the main thread for one second.
                // Any exception, including an interruption, is ignored and the request goes ahead.
                try {
                    // Short pause before requesting the leaderboard intent
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                // The intent arrives asynchronously. Only the success listener is attached, so on
                // failure nothing is shown.
                Task<Intent> leaderboardIntentTask = Games.getLeaderboardsClient(activity, acct)
                        .getLeaderboardIntent(leaderboardId);
                leaderboardIntentTask.addOnSuccessListener(new LeaderboardIntentListener(activity));
            }
        } else {
            ((ActivityHighScores)activity).startSignIn();
        }
    }

    /**
     * res is a drawable resource id applied to all six buttons, so they always show the same icon.
     */
    public static void setLeaderboardIcons(AppCompatActivity activity, int res) {
        ImageButton btnLBGridMediumGameModePackPer7 = activity.findViewById(R.id.btnLBGridMediumGameModePackPer7WithoutTimer);
        btnLBGridMediumGameModePackPer7.setImageResource(res);

        ImageButton btnLBGridMediumGameModePackPer9 = activity.findViewById(R.id.btnLBGridMediumGameModePackPer9WithoutTimer);
        btnLBGridMediumGameModePackPer9.setImageResource(res);

        ImageButton btnLBGridMediumGameModeChallenge = activity.findViewById(R.id.btnLBGridMediumGameModeChallengeWithoutTimer);
        btnLBGridMediumGameModeChallenge.setImageResource(res);

        ImageButton btnLBGridLargeGameModePackPer7 = activity.findViewById(R.id.btnLBGridLargeGameModePackPer7WithoutTimer);
        btnLBGridLargeGameModePackPer7.setImageResource(res);

        ImageButton btnLBGridLargeGameModePackPer9 = activity.findViewById(R.id.btnLBGridLargeGameModePackPer9WithoutTimer);
        btnLBGridLargeGameModePackPer9.setImageResource(res);

        ImageButton btnLBGridLargeGameModeChallenge = activity.findViewById(R.id.btnLBGridLargeGameModeChallengeWithoutTimer);
        btnLBGridLargeGameModeChallenge.setImageResource(res);
    }

    private void setScoreText(TextView tv, SharedPreferences pref, String preferenceKey) {
        // A missing key reads as 0, which is still formatted and shown as a score.
        int savedHigh = pref.getInt(preferenceKey, 0);
        tv.setText(AppUtils.formatNumber(savedHigh));
    }

}
