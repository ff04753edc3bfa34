/*
 * Drives the game-mode menu screen. It wires click listeners onto the hosting activity's grid-size
 * radios, timer check boxes, game-mode buttons and unlock buttons, and stores the chosen grid size
 * and timer mode as strings in the app preferences. A game-mode click launches ActivityGame with
 * the stored mode, grid size, timer flag and player count, or opens ActivityPurchase when that
 * mode is still locked. The Large grid size is unlocked by sharing: shareToUnlock records a
 * timestamp, and a later checkShareReward call grants the unlock if enough time has passed, then
 * clears the timestamp. Listeners reach the activity through a weak reference and return early
 * when it is gone or finishing.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.ActivityPurchase;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.BitmapUtils;
import com.pririlia.area.trimino.utils.DialogHelper;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Keeps no state beyond the activity reference. Unlock flags live in UnlockPreferences and user
 * choices in shared preferences, so the static helpers and the instance listeners all read the
 * same stored values.
 */
public class GameModeMenu {
    /**
     * Weak, so listeners and dialogs that hold this menu do not keep a finished activity alive.
     * Every use re-reads get() and returns early on null or isFinishing(). Package-visible because
     * the share dialog listeners read it.
     */
    final WeakReference<AppCompatActivity> activityRef;

    /**
     * Expects the activity's layout to already contain every looked-up view. The findViewById
     * results are cast and used without null checks, so a missing id throws here.
     */
    public GameModeMenu(AppCompatActivity activity) {

        activityRef = new WeakReference<>(activity);

        Intent intent = activity.getIntent();
        // When resuming, the saved game is restored and ActivityGame is started first. The rest of
        // the constructor still runs, so the menu is fully set up when the user comes back to it.
        if (intent.getBooleanExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false)) {
            restoreSavedGame(activity);
        }
        int numberOfPlayers = intent.getIntExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 1);
        // Never display the Timer menu for now
        RelativeLayout rlTimer = (RelativeLayout) activity.findViewById(R.id.rlTimer);
        // INVISIBLE alone keeps the row's space in the layout, so the height and top margin are
        // zeroed as well to collapse the row.
        rlTimer.setVisibility(RelativeLayout.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlTimer.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.topMargin = 0;
        rlTimer.setLayoutParams(layoutParams);

        CheckBox cbTimerIcon = (CheckBox) activity.findViewById(R.id.cbTimerIcon);
        CheckBox cbTimerText = (CheckBox) activity.findViewById(R.id.cbTimerText);
        RadioButton btRbSmallIcon = (RadioButton) activity.findViewById(R.id.rbSmallIcon);
        RadioButton btRbMediumIcon = (RadioButton) activity.findViewById(R.id.rbMediumIcon);
        RadioButton btRbLargeIcon = (RadioButton) activity.findViewById(R.id.rbLargeIcon);
        RadioButton btRbSmallText = (RadioButton) activity.findViewById(R.id.rbSmallText);
        RadioButton btRbMediumText = (RadioButton) activity.findViewById(R.id.rbMediumText);
        RadioButton btRbLargeText = (RadioButton) activity.findViewById(R.id.rbLargeText);
        //We initialize each item based on users choice and access allowed
        ImageButton btnShareToUnlockGridSizes = (ImageButton) activity.findViewById(R.id.btnShareToUnlockGridSizes);
        Button btnGmPackPer7 = (Button) activity.findViewById(R.id.btnGameModePackPer7);
        Button btnGmPackPer10 = (Button) activity.findViewById(R.id.btnGameModePackPer10);
        Button btnGmChallenge = (Button) activity.findViewById(R.id.btnGameModeChallenge);
        ImageButton btnVideoToUnlockGameModePackPer7 = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModePackPer7);
        ImageButton btnVideoToUnlockGameModePackPer10 = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModePackPer10);
        ImageButton btnVideoToUnlockGameModeChallenge = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModeChallenge);

        // An empty StateListDrawable draws nothing. This removes the default radio circle, leaving
        // the background drawable that updateRadioStates assigns as each radio's visual.
        btRbSmallIcon.setButtonDrawable(new StateListDrawable());
        btRbMediumIcon.setButtonDrawable(new StateListDrawable());
        btRbLargeIcon.setButtonDrawable(new StateListDrawable());
        btRbSmallText.setButtonDrawable(new StateListDrawable());
        btRbMediumText.setButtonDrawable(new StateListDrawable());
        btRbLargeText.setButtonDrawable(new StateListDrawable());

        // Lock styling and the share button's state are applied before the stored selection is
        // restored at the end of the constructor.
        updateRadioStates(activity);

        updateShareButton(activity);

        // Listeners branch on the clicked view's id, so one listener class serves both the icon
        // variant and the text variant of each control.
        cbTimerIcon.setOnClickListener(new TimerCheckListener());
        cbTimerText.setOnClickListener(new TimerCheckListener());

        btRbSmallIcon.setOnClickListener(new GridSizeListener());
        btRbMediumIcon.setOnClickListener(new GridSizeListener());
        btRbLargeIcon.setOnClickListener(new GridSizeListener());
        btRbSmallText.setOnClickListener(new GridSizeListener());
        btRbMediumText.setOnClickListener(new GridSizeListener());
        btRbLargeText.setOnClickListener(new GridSizeListener());

        // The share button and the three unlock buttons share RewardButtonListener, which tells
        // them apart by id.
        btnShareToUnlockGridSizes.setOnClickListener(new RewardButtonListener());

        btnGmPackPer7.setOnClickListener(new GameModeButtonListener());
        btnGmPackPer10.setOnClickListener(new GameModeButtonListener());
        btnGmChallenge.setOnClickListener(new GameModeButtonListener());

        btnVideoToUnlockGameModePackPer7.setOnClickListener(new RewardButtonListener());
        btnVideoToUnlockGameModePackPer10.setOnClickListener(new RewardButtonListener());
        btnVideoToUnlockGameModeChallenge.setOnClickListener(new RewardButtonListener());

        final SharedPreferences preferences = AppUtils.getPreferences(activity);
        // Timer mode is stored as the string "true" or "false". On first launch the missing key is
        // written as "false", so later reads find a value.
        String timerModePreference = preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_TIMER_MODE", null);
        if (timerModePreference == null) {
            timerModePreference =  "false";
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_TIMER_MODE", timerModePreference);
            editor.apply();
            Log.v("ASG.Log", "Timer preference set in preferences = " + timerModePreference);
        }
        // Boolean.valueOf returns true only for "true" (ignoring case); any other stored text
        // leaves both boxes unchecked.
        cbTimerIcon.setChecked( Boolean.valueOf(timerModePreference) );
        cbTimerText.setChecked( Boolean.valueOf(timerModePreference) );

        // Grid size gets the same first-launch treatment: an absent key becomes "MEDIUM", and the
        // matching icon and text radios are checked.
        String gridSizePreference = preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GRID_SIZE", null);
        if (gridSizePreference == null) {
            gridSizePreference = "MEDIUM";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GRID_SIZE", gridSizePreference);
            editor.apply();
            Log.v("ASG.Log", "Grid Size preference set in preferences = " + gridSizePreference);
        }
        selectGridSizeRadio(gridSizePreference);
    }

    /**
     * Checks whether the SharedPreference holding the time at which the user shared the app (but
     * hasn't yet claimed his reward from doing so) is still set. If so, we check whether the user
     * went to sharing long enough to grant the Reward to him. If not long enough, we show a
     * popup.
     */
    public static void checkShareReward(AppCompatActivity activity) {
        // Returns without clearing the timestamp, so a pending share is evaluated on the next call
        // instead.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences preferences = AppUtils.getPreferences(activity);
        // -1 means no share is pending. Any other value is the millisecond time written by
        // shareToUnlock.
        long timeOfShareEvent = preferences.getLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARE_TO_REWARD_START_TIME", -1);
        if (timeOfShareEvent != -1) {
            // Integer division truncates. 8,999 ms gives 8 and fails the > 8 test, while 9,000 ms
            // gives 9 and unlocks, so the user must be away for at least nine whole seconds.
            int elapsedSec = (int) ((System.currentTimeMillis() - timeOfShareEvent) / 1000);
            if (elapsedSec > 8) {
                // After unlocking, this refreshes the radio styling and hides the share button on
                // the current screen. It looks those views up in the given activity.
                UnlockPreferences.setAllGridSizesUnlocked(activity, true);
                updateRadioStates(activity);
                updateShareButton(activity);
                AnalyticsLogger.logCounterEvent(activity, "ASG_Sharing_Rewarded");
            } else {
                // Clicking OK on the failure dialog runs SharingFailureListener, which brings the
                // share button back through updateShareButton.
                DialogHelper.showDialog(activity, 0, 0, R.string.fwk_sharing_failure, 0, 0,
                        R.string.fwk_button_ok, null, null, new SharingFailureListener(activity), false);
            }
        }
        // We already know there is no need to propose the reward to the player; either because it's already
        // yet rewarded or because he/she missed the opportunity to get it recently.
        final SharedPreferences.Editor editor = preferences.edit();
        // Reached whether or not a share was pending, so each stored share time is evaluated at
        // most once.
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARE_TO_REWARD_START_TIME", -1);
        editor.apply();
    }

    /**
     * Updates the current view, setting {@link View#INVISIBLE} for all the "Video For Unlock" buttons
     * corresponding to a Game Mode that has been unlocked.
     */
    public static void hideLockedVideoButtons(AppCompatActivity activity) {
        // Only hides buttons; nothing here makes one visible again, so a button's visible state
        // otherwise comes from the layout.
        ImageButton btnVideoToUnlockGameModePackPer7 = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModePackPer7);
        ImageButton btnVideoToUnlockGameModePackPer10 = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModePackPer10);
        ImageButton btnVideoToUnlockGameModeChallenge = (ImageButton) activity.findViewById(R.id.btnVideoToUnlockGameModeChallenge);

        // A mode counts as unlocked when its own flag or the all-modes flag is set. The same test
        // is used in GameModeButtonListener.
        if ( (UnlockPreferences.isGameModePackPer7Unlocked(activity)) || (UnlockPreferences.isAllGameModesUnlocked(activity)) ) {
            btnVideoToUnlockGameModePackPer7.setVisibility(View.INVISIBLE);
        }

        if ( (UnlockPreferences.isGameModePackPer10Unlocked(activity)) || (UnlockPreferences.isAllGameModesUnlocked(activity)) ) {
            btnVideoToUnlockGameModePackPer10.setVisibility(View.INVISIBLE);
        }

        if ( (UnlockPreferences.isGameModeChallengeUnlocked(activity)) || (UnlockPreferences.isAllGameModesUnlocked(activity)) ) {
            btnVideoToUnlockGameModeChallenge.setVisibility(View.INVISIBLE);
        }
    }

    static void shareToUnlock(AppCompatActivity activity) {
        // The bundled sharing image is converted to a Bitmap and handed to ShareHelper along with
        // the referrer query string.
        Drawable d_trophy = ContextCompat.getDrawable(activity, R.drawable.image_for_sharing);
        Bitmap bitmap = BitmapUtils.drawableToBitmap(d_trophy);
        // URL-encoded referrer parameters (%3D encodes '=' and %26 encodes '&'), passed as-is to
        // ShareHelper.share.
        String params = "&referrer=utm_source%3DAppAreaTrimino%26utm_campaign%3DShareForGridSize";
        ShareHelper.share(activity, bitmap, params);
        final SharedPreferences preferences = AppUtils.getPreferences(activity);
        final SharedPreferences.Editor editor = preferences.edit();
        // When the user shares, let's remember the time at which he did it. We will assume (even if
        // we know it is not accurate) that by doing that, he actually shared the app with a friend.
        // When he then comes back, checkShareReward() performs the Grid Sizes unlock for him.
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARE_TO_REWARD_START_TIME", System.currentTimeMillis());
        // apply() writes asynchronously, but the in-memory preferences already hold the new time,
        // so an immediate checkShareReward would see it.
        editor.apply();
    }

    // Shows the Grid Size radio buttons as enabled or disabled depending on what the user has unlocked
    private static void updateRadioStates(AppCompatActivity activity) {
        RadioButton btnSmallIcon = (RadioButton) activity.findViewById(R.id.rbSmallIcon);
        RadioButton btnSmallText = (RadioButton) activity.findViewById(R.id.rbSmallText);
        RadioButton btnMediumIcon = (RadioButton) activity.findViewById(R.id.rbMediumIcon);
        RadioButton btnMediumText = (RadioButton) activity.findViewById(R.id.rbMediumText);
        RadioButton btnLargeIcon = (RadioButton) activity.findViewById(R.id.rbLargeIcon);
        RadioButton btnLargeText = (RadioButton) activity.findViewById(R.id.rbLargeText);

        // With either unlock flag set, all three sizes get the normal radio background and text
        // colour. Otherwise only Large is restyled as disabled but still clickable, so
        // GridSizeListener can offer the share dialog; Small and Medium keep the styling from the
        // layout.
        if (UnlockPreferences.isAllGridSizesUnlocked(activity) || UnlockPreferences.isAllGameModesUnlocked(activity)) {
            btnSmallIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.fwk_radiobutton_icons));
            btnSmallText.setTextColor(ContextCompat.getColor(activity, R.color.fwk_plain_text));
            btnMediumIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.fwk_radiobutton_icons));
            btnMediumText.setTextColor(ContextCompat.getColor(activity, R.color.fwk_plain_text));
            btnLargeIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.fwk_radiobutton_icons));
            btnLargeText.setTextColor(ContextCompat.getColor(activity, R.color.fwk_plain_text));
        } else {
            btnLargeIcon.setBackground(ContextCompat.getDrawable(activity, R.drawable.fwk_radiobutton_icons_disabled_but_clickable));
            btnLargeText.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
        }
    }

    /**
     * Called after dialog dismissals to undo the disable done by RewardButtonListener.
     */
    static void updateShareButton(AppCompatActivity activity) {
        ImageButton btnShareToUnlockGridSizes = (ImageButton) activity.findViewById(R.id.btnShareToUnlockGridSizes);

        // Hidden once grid sizes or all modes are unlocked. Otherwise it is enabled only when
        // AppUtils.canShare reports that sharing is possible.
        if (UnlockPreferences.isAllGridSizesUnlocked(activity) || UnlockPreferences.isAllGameModesUnlocked(activity)) {
            btnShareToUnlockGridSizes.setVisibility(ImageButton.INVISIBLE);
        } else {
            if (AppUtils.canShare(activity)) {
                btnShareToUnlockGridSizes.setEnabled(true);
            } else {
                btnShareToUnlockGridSizes.setEnabled(false);
            }
        }
    }

    private void restoreSavedGame(AppCompatActivity activity) {
        final SharedPreferences preferences = AppUtils.getPreferences(activity);
        // An absent or empty value means there is no saved game, and nothing happens.
        String gameBeanJson = preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
        if (!gameBeanJson.isEmpty()) {

            GameState gameBean;
            try {
                // If parsing or save() throws, the exception goes to Crashlytics and no game is
                // started.
                gameBean = new Gson().fromJson(gameBeanJson, GameState.class);
                gameBean.save();
            } catch (Exception e) {
                Log.v("ASG.Log", "Exception during restore trial from JSON");
                Crashlytics.logException(e);
                e.printStackTrace();
                return;
            }

            Intent intentResume = activity.getIntent();
            Intent intentStartPlayAreaActivity = new Intent(activity, ActivityGame.class);
            // The new intent copies the resume flag from this activity's intent. It then fills
            // mode, player-count, timer and grid-size extras from the restored state's
            // getGameMode, getVersion, isActive and getLabel respectively.
            intentStartPlayAreaActivity.putExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", intentResume.getBooleanExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false));
            intentStartPlayAreaActivity.putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", gameBean.getGameMode());
            intentStartPlayAreaActivity.putExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", gameBean.getVersion());
            intentStartPlayAreaActivity.putExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", gameBean.isActive());
            intentStartPlayAreaActivity.putExtra("com.pririlia.area.trimino.EXTRA_GRID_SIZE", gameBean.getLabel());
            // Logged with the same counters as a normal start from a mode button.
            logStartIntent(activity, intentStartPlayAreaActivity);
            activity.startActivity(intentStartPlayAreaActivity);
        }
    }

    /**
     * Checks the icon radio and its text twin for the given value. An unrecognised value checks
     * nothing and leaves the current selection as it is.
     */
    private void selectGridSizeRadio(String gridSizeToSelect) {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        final RadioButton btnSmallGrid = (RadioButton) activityRef.get().findViewById(R.id.rbSmallIcon);
        final RadioButton btnMediumGrid = (RadioButton) activityRef.get().findViewById(R.id.rbMediumIcon);
        final RadioButton btnLargeGrid = (RadioButton) activityRef.get().findViewById(R.id.rbLargeIcon);
        final RadioButton btnSmallText = (RadioButton) activityRef.get().findViewById(R.id.rbSmallText);
        final RadioButton btnMediumText = (RadioButton) activityRef.get().findViewById(R.id.rbMediumText);
        final RadioButton btnLargeText = (RadioButton) activityRef.get().findViewById(R.id.rbLargeText);

        switch (gridSizeToSelect) {
            case "SMALL":
                btnSmallGrid.setChecked(true);
                btnSmallText.setChecked(true);
                break;
            case "MEDIUM":
                btnMediumGrid.setChecked(true);
                btnMediumText.setChecked(true);
                break;
            case "LARGE":
                btnLargeGrid.setChecked(true);
                btnLargeText.setChecked(true);
                break;
            default:
        }
    }

    /**
     * Builds the ActivityGame intent for the clicked mode button from this activity's intent and
     * the stored preferences.
     */
    private void startGameModeFromClick(View view) {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        final SharedPreferences preferences = AppUtils.getPreferences(activityRef.get());
        Intent resumeIntent = activityRef.get().getIntent();
        Intent newIntent = new Intent();
        // Only the three mode ids create a launchable intent. They set the mode string that
        // logStartIntent later folds into an event name.
        switch (view.getId()) {
            case R.id.btnGameModePackPer7:
                newIntent = new Intent(view.getContext(), ActivityGame.class);
                newIntent.putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", "GM_PACK_PER_7");
                break;
            case R.id.btnGameModePackPer10:
                newIntent = new Intent(view.getContext(), ActivityGame.class);
                newIntent.putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", "GM_PACK_PER_10");
                break;
            case R.id.btnGameModeChallenge:
                newIntent = new Intent(view.getContext(), ActivityGame.class);
                newIntent.putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", "GM_CHALLENGE");
                break;
            default:
                // Only the game mode buttons lead here
        }
        // The resume flag and player count pass through from this activity's intent; the player
        // count defaults to 1.
        newIntent.putExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", resumeIntent.getBooleanExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false));
        int numberOfPlayers = resumeIntent.getIntExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 1);
        newIntent.putExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", numberOfPlayers);
        final boolean timerMode = Boolean.valueOf(preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_TIMER_MODE", "false"));
        // Timer applies only to single-player games. With 2 players, EXTRA_TIMER_MODE is false
        // even when the stored preference is "true".
        if (numberOfPlayers == 1) {
            newIntent.putExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", timerMode);
        } else {
            newIntent.putExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false);
        }
        // The "MEDIUM" default matches the value the constructor writes on first launch.
        String gridSize = preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GRID_SIZE", "MEDIUM");
        newIntent.putExtra("com.pririlia.area.trimino.EXTRA_GRID_SIZE", gridSize);
        logStartIntent(activityRef.get(), newIntent);
        view.getContext().startActivity(newIntent);
    }

    /**
     * Emits three counter events whose names end with the extras' values. For example, timer
     * false, grid MEDIUM and mode GM_CHALLENGE give ASG_Timer_Mode_false, ASG_Grid_Size_MEDIUM and
     * ASG_Game_Mode_GM_CHALLENGE; a missing string extra appends "null".
     */
    public static void logStartIntent(AppCompatActivity activity, Intent intent ) {
        AnalyticsLogger.logCounterEvent(activity, "ASG_Timer_Mode_"+intent.getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false));
        AnalyticsLogger.logCounterEvent(activity, "ASG_Grid_Size_"+intent.getStringExtra("com.pririlia.area.trimino.EXTRA_GRID_SIZE"));
        AnalyticsLogger.logCounterEvent(activity, "ASG_Game_Mode_"+intent.getStringExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE"));
    }

    /**
     * Shows a dialog with two options:
     * <ul>
     *      <li><b>Later</b>: dismisses the dialog.</li>
     *      <li><b>Yes</b>: opens the sharing intent, then the user chose the share medium.</li>
     * </ul>
     */
    private void showShareDialog() {
        // Both listeners hold this menu rather than the activity, and each re-checks the weak
        // reference when clicked.
        final DialogInterface.OnClickListener laterButtonListener = new ShareDismissListener(this);

        final DialogInterface.OnClickListener yesButtonListener = new ShareConfirmListener(this);

        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        // "Later" calls updateShareButton to re-enable the share button; "Yes" calls
        // shareToUnlock, which starts the share and records its time.
        DialogHelper.showDialog(activityRef.get(), 0, 0, R.string.fwk_dialog_share_to_unlock_confirmation, 0,
                R.string.fwk_button_later, R.string.fwk_button_yes, null, laterButtonListener, yesButtonListener, false);
    }

    // Opens the purchase screen to unlock the wished Game Mode
    private void openPurchaseScreen(String gmToUnlock) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        Intent intent = new Intent(activityRef.get(), ActivityPurchase.class);
        // The purchase screen receives the mode id under a key without the package prefix used by
        // the other extras.
        intent.putExtra("EXTRA_WISHED_GAME_MODE_TO_UNLOCK", gmToUnlock);
        activityRef.get().startActivity(intent);
    }

    /**
     * Listens for clicks on the following buttons:
     * <ul>
     *      <li>"All Grid Sizes": disables the button and opens the confirmation dialog.</li>
     *      <li>"Video for PACK7": opens the purchase screen for this Game Mode.</li>
     *      <li>"Video for PACK10": opens the purchase screen for this Game Mode.</li>
     *      <li>"Video for Challenge": opens the purchase screen for this Game Mode.</li>
     * </ul>
     */
    private class RewardButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // The share button is disabled while the dialog is up. After Yes it stays disabled
            // until checkShareReward either hides it or shows the failure dialog.
            if (view.getId() == R.id.btnShareToUnlockGridSizes ) {
                ImageButton btnShareToUnlockGridSizes = (ImageButton) activityRef.get().findViewById(R.id.btnShareToUnlockGridSizes);
                btnShareToUnlockGridSizes.setEnabled(false);
                GameModeMenu.this.showShareDialog();
            } else if (view.getId() == R.id.btnVideoToUnlockGameModePackPer7 ) {
                AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Pack7");
                GameModeMenu.this.openPurchaseScreen("GM_PACK_PER_7");
            } else if (view.getId() == R.id.btnVideoToUnlockGameModePackPer10 ) {
                AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Pack10");
                GameModeMenu.this.openPurchaseScreen("GM_PACK_PER_10");
            } else if (view.getId() == R.id.btnVideoToUnlockGameModeChallenge ) {
                AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Challenge");
                GameModeMenu.this.openPurchaseScreen("GM_CHALLENGE");
            }
        }

    }

    /**
     * Listens for clicks on the following buttons:
     * <ul>
     *      <li>"PACK7": opens the ActivityGame with GM_PACK_PER_7 as mode, if it already
     *      has been unlocked for this user; opens the purchase screen if not yet
     *      unlocked.</li>
     *      <li>"PACK10": opens the ActivityGame with GM_PACK_PER_10 as mode if it already
     *      has been unlocked for this user; opens the purchase screen if not yet
     *      unlocked.</li>
     *      <li>"CHALLENGE": opens the ActivityGame with GM_CHALLENGE as mode if it already
     *      has been unlocked for this user; opens the purchase screen if not yet
     *      unlocked.</li>
     * </ul>
     */
    private class GameModeButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            switch (view.getId()) {
                case R.id.btnGameModePackPer7:
                    // A locked mode logs the same counter as its unlock button and opens the
                    // purchase screen; an unlocked mode starts the game directly.
                    if (!UnlockPreferences.isGameModePackPer7Unlocked(view.getContext()) && !UnlockPreferences.isAllGameModesUnlocked(view.getContext())) {
                        AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Pack7");
                        GameModeMenu.this.openPurchaseScreen("GM_PACK_PER_7");
                    } else {
                        GameModeMenu.this.startGameModeFromClick(view);
                    }
                    break;
                case R.id.btnGameModePackPer10:
                    if (!UnlockPreferences.isGameModePackPer10Unlocked(view.getContext()) && !UnlockPreferences.isAllGameModesUnlocked(view.getContext())) {
                        AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Pack10");
                        GameModeMenu.this.openPurchaseScreen("GM_PACK_PER_10");
                    } else {
                        GameModeMenu.this.startGameModeFromClick(view);
                    }
                    break;
                case R.id.btnGameModeChallenge:
                    if (!UnlockPreferences.isGameModeChallengeUnlocked(view.getContext()) && !UnlockPreferences.isAllGameModesUnlocked(view.getContext())) {
                        AnalyticsLogger.logCounterEvent(view.getContext(), "ASG_RewVideo_for_Challenge");
                        GameModeMenu.this.openPurchaseScreen("GM_CHALLENGE");
                    } else {
                        GameModeMenu.this.startGameModeFromClick(view);
                    }
                    break;
                default:
                    //We just don't launch anything whereas anyway we should never pass here.
            }

        }
    }

    /**
     * Listens on grid size clicks (either on Icon radio buttons or on Text radio buttons):
     * <ul>
     *      <li>If the Large Grid Size is not yet unlocked, shows up the share dialog and keeps
     *      the Medium Grid Size selected.</li>
     *      <li>Otherwise, selects the clicked Grid Size.</li>
     * </ul>
     */
    private class GridSizeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // Acts only when the click left the radio checked.
            if ( ((RadioButton)view).isChecked() ) {
                // Starts from MEDIUM so that a locked Large click falls back. For example, tapping
                // Large with neither unlock flag set shows the share dialog, re-checks both Medium
                // radios and stores "MEDIUM".
                String newGridSize = "MEDIUM";
                if (view.getId() == R.id.rbSmallIcon || view.getId() == R.id.rbSmallText) {
                    newGridSize = "SMALL";

                } else if (view.getId() == R.id.rbMediumIcon || view.getId() == R.id.rbMediumText) {
                    // Already the default value

                } else if (view.getId() == R.id.rbLargeIcon || view.getId() == R.id.rbLargeText) {
                    // The same two flags as updateRadioStates decide whether Large is selectable.
                    if (UnlockPreferences.isAllGridSizesUnlocked(activityRef.get()) || UnlockPreferences.isAllGameModesUnlocked(activityRef.get())) {
                        newGridSize = "LARGE";
                    } else {
                        GameModeMenu.this.showShareDialog();
                    }
                }
                // Re-checking and storing even an unchanged value keeps the radios, their text
                // twins and the stored preference aligned.
                GameModeMenu.this.selectGridSizeRadio(newGridSize);
                final SharedPreferences preferences = AppUtils.getPreferences(activityRef.get());
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GRID_SIZE", newGridSize);
                editor.apply();
                Log.v("ASG.Log", "Grid Size preference set in preferences = " + newGridSize);
            }
        }
    }

    /**
     * Listens on timer clicks on any of the two Timer check boxes.
     */
    private class TimerCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // isChecked already reflects the toggle made by this click.
            boolean activated = ((CheckBox) view).isChecked();
            if (view.getId() == R.id.cbTimerIcon || view.getId() == R.id.cbTimerText) {
                // Keep the two check boxes in sync
                CheckBox btnTimerIcon = (CheckBox) activityRef.get().findViewById(R.id.cbTimerIcon);
                CheckBox btnTimerText = (CheckBox) activityRef.get().findViewById(R.id.cbTimerText);
                // Both boxes are set, so the other box follows the one clicked. The value is
                // stored as "true" or "false", the string form the constructor and
                // startGameModeFromClick parse.
                btnTimerText.setChecked(activated);
                btnTimerIcon.setChecked(activated);

                final SharedPreferences preferences = AppUtils.getPreferences(activityRef.get());
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_TIMER_MODE", String.valueOf(activated));
                editor.apply();
                Log.v("ASG.Log", "Timer preference set in preferences = " + activated);
            }
        }
    }
}
