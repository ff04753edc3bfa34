/*
 * Binds the home screen of an activity: the constructor finds the menu buttons and the other-games
 * link once, sets their visibility and attaches click listeners. The listeners hold only a weak
 * reference to the activity and do nothing once it is collected or finishing. The menu buttons
 * start ActivityGameSelection with either a resume flag or a player count. The rate button turns
 * off further rating requests before starting the rating flow. The static updateResumeButton is
 * separate from the constructor: it enables the resume button only when a saved game string exists
 * in preferences, so it can be called again whenever that state changes.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.ActivityGameSelection;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.RateMeManager;
import com.pririlia.area.trimino.utils.ShareHelper;

import java.lang.ref.WeakReference;

public class HomeScreenBinder {

    /**
     * Weak so that the binder and its listeners never keep the activity alive; every listener
     * reads it and checks it again at click time.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    public HomeScreenBinder(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        Button btnResumeGame = activity.findViewById(R.id.btnResumeGame);
        Button btnOnePlayer = activity.findViewById(R.id.btnOnePlayer);
        Button btnTwoPlayers = activity.findViewById(R.id.btnTwoPlayers);
        Button btnRateMe = activity.findViewById(R.id.btnRateMe);

        // The rate button is shown only when the network is available and RateMeManager also
        // allows it; if either check fails it is hidden. INVISIBLE keeps its space in the layout.
        if (!AppUtils.isNetworkAvailable(activity) || !RateMeManager.shouldShowRateMeIcon(activity)) {
            btnRateMe.setVisibility(View.INVISIBLE);
        } else {
            btnRateMe.setVisibility(View.VISIBLE);
        }

        // The two-player button is always hidden here, even though it still gets a listener below,
        // so its branch in MenuClickListener runs only if the button is made visible again.
        btnTwoPlayers.setVisibility(View.INVISIBLE);
        // Each button gets its own listener instance, but they all dispatch on the clicked view
        // id, so any instance handles any of the four buttons.
        btnResumeGame.setOnClickListener(new MenuClickListener());
        btnOnePlayer.setOnClickListener(new MenuClickListener());
        btnTwoPlayers.setOnClickListener(new MenuClickListener());
        btnRateMe.setOnClickListener(new MenuClickListener());

        TextView tvOtherGames = activity.findViewById(R.id.tvOtherGames);
        // The five pieces are joined in this order (prefix, developer URL, middle, text, suffix)
        // and the result is parsed as HTML, so the URL ends up between the prefix and middle
        // resources.
        String link = activity.getResources().getString(R.string.fwk_other_games_from_pririlia_prefix)
                + ShareHelper.getDeveloperUrl(activity) + activity.getResources().getString(R.string.fwk_other_games_from_pririlia_middle)
                + activity.getResources().getString(R.string.fwk_other_games_from_pririlia_text) + activity.getResources().getString(R.string.fwk_other_games_from_pririlia_suffix);
        Spanned txt = AppUtils.formatHtml(link);
        tvOtherGames.setText(txt);
        // Without LinkMovementMethod the link in the spanned text would be drawn but would not
        // respond to taps.
        tvOtherGames.setMovementMethod(LinkMovementMethod.getInstance());
        // This listener only logs an analytics counter; opening the link is left to the movement
        // method.
        tvOtherGames.setOnClickListener(new OtherGamesClickListener());
    }

    private class OtherGamesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            if (v.getId() == R.id.tvOtherGames) {
                AnalyticsLogger.logCounterEvent(activityRef.get(), "ASG_OtherAppsLink");
            }
        }
    }

    /**
     * Static, so it can be called whenever the saved-game state may have changed, without building
     * a binder.
     */
    public static void updateResumeButton(AppCompatActivity activity) {
        Button btnResumeGame = activity.findViewById(R.id.btnResumeGame);

        SharedPreferences pref = AppUtils.getPreferences(activity);
        // An empty default means no saved game. The content is not checked: any non-empty string
        // enables the button.
        String gameBeanString = pref.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
        if (!gameBeanString.isEmpty()) {
            // Il y a une partie à reprendre.
            btnResumeGame.setEnabled(true);
            // The text colour is switched together with the enabled state so that a disabled
            // button also looks disabled.
            btnResumeGame.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
        } else {
            btnResumeGame.setEnabled(false);
            btnResumeGame.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
        }
    }

    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The activity may be gone or finishing by the time the click is handled; starting an
            // activity from it would then be pointless.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            if (v.getId() == R.id.btnResumeGame) {
                Intent intent = new Intent(activityRef.get(), ActivityGameSelection.class);
                // Resume passes only the resume flag and no player count; ActivityGameSelection is
                // left to pick up the saved game.
                intent.putExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", true);
                activityRef.get().startActivity(intent);
            } else if (v.getId() == R.id.btnOnePlayer) {
                Intent intent = new Intent(activityRef.get(), ActivityGameSelection.class);
                intent.putExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 1);
                activityRef.get().startActivity(intent);
            } else if (v.getId() == R.id.btnTwoPlayers) {
                Intent intent = new Intent(activityRef.get(), ActivityGameSelection.class);
                intent.putExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 2);
                activityRef.get().startActivity(intent);
            } else if (v.getId() == R.id.btnRateMe) {
                // The rating flag is cleared before rateApp runs, so later RateMeManager checks
                // see that the user was already sent to rate; "HomeBtn" is passed to rateApp as a
                // plain argument.
                RateMeManager.setCanWeAskForRating(activityRef.get(), false);
                ShareHelper.rateApp(activityRef.get(), "HomeBtn");
            }
        }
    }

}
