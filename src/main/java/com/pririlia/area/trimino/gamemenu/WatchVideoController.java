/*
 * Controls the rewarded-video button on the purchase screen. A click listener bound in the
 * constructor shows the video through the activity's rewarded ads. setWatchVideoButtonState draws
 * the button, label, icon and spinner from the loading and playable flags. The host must be an
 * ActivityPurchase, because the click path casts to it.
 */
package com.pririlia.area.trimino.gamemenu;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.ActivityPurchase;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import java.lang.ref.WeakReference;

public class WatchVideoController {

    /**
     * Held weakly; the click listener returns early when the activity is gone or finishing.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    public WatchVideoController(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        // 1️⃣ Retrieve buttons from the Activity
        Button btnWatchVideoForGameMode = activity.findViewById(R.id.btnWatchVideoForGameMode);

        // 2️⃣ Set up click listeners
        btnWatchVideoForGameMode.setOnClickListener(new WatchVideoClickListener());
    }

    /**
     * Updates the watch video button: a progress state while the video is loading,
     * otherwise enabled only when the video is playable and the device is online.
     *
     * @param isVideoLoadingForGameMode     whether the video is loading
     * @param isPlayVideoForGameModeEnabled whether the video can be played
     */
    public static void setWatchVideoButtonState(AppCompatActivity activity, boolean isVideoLoadingForGameMode, boolean isPlayVideoForGameModeEnabled) {

        // the feature is unavailable once all game modes are unlocked
        if (UnlockPreferences.isAllGameModesUnlocked(activity) || UnlockPreferences.hasAllGameModePacks(activity)) {
            Log.v("ASG.Log", "setRenderingButtonWatchVideoForGameMode set to falsesss");
            // Forcing both flags false sends the code to the disabled branch below, which hides
            // the spinner and turns the button off.
            isVideoLoadingForGameMode = false;
            isPlayVideoForGameModeEnabled = false;
        }

        Button btnWatchVideoForGameMode = (Button) activity.findViewById(R.id.btnWatchVideoForGameMode);
        TextView txtWatchVideoForGameModeLabel = (TextView) activity.findViewById(R.id.txtWatchVideoForGameModeLabel);
        ImageView imgWatchVideoForGameModeIcon = (ImageView) activity.findViewById(R.id.imgWatchVideoForGameModeIcon);
        ProgressBar cyclicProgressBarForGameMode = (ProgressBar) activity.findViewById(R.id.cyclicProgressBarForGameMode);

        // The spinner shows only while online; a loading video on an offline device falls to the
        // else branch, where the button is disabled because being online is required there too. In
        // this branch the label keeps its normal color, but the icon is the disabled one.
        if (isVideoLoadingForGameMode && AppUtils.isNetworkAvailable(activity)) {
            cyclicProgressBarForGameMode.setVisibility(View.VISIBLE);

            btnWatchVideoForGameMode.setEnabled(false);
            txtWatchVideoForGameModeLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
            imgWatchVideoForGameModeIcon.setImageDrawable(
                    ContextCompat.getDrawable(activity,R.drawable.fwk_icon_video_disabled_256));
            Log.v("ASG.Log", "setRenderingButtonWatchVideoForGameMode isLoading");
        } else {
            // INVISIBLE keeps the spinner's layout space, so the button does not shift when
            // loading starts or ends.
            cyclicProgressBarForGameMode.setVisibility(View.INVISIBLE);

            // For example, a playable video with the device online enables the button, while the
            // same video offline leaves it disabled.
            if (isPlayVideoForGameModeEnabled && AppUtils.isNetworkAvailable(activity)) {
                btnWatchVideoForGameMode.setEnabled(true);
                txtWatchVideoForGameModeLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
                imgWatchVideoForGameModeIcon.setImageDrawable(
                        ContextCompat.getDrawable(activity,R.drawable.fwk_icon_video_256));
            } else {
                btnWatchVideoForGameMode.setEnabled(false);
                txtWatchVideoForGameModeLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
                imgWatchVideoForGameModeIcon.setImageDrawable(
                        ContextCompat.getDrawable(activity,R.drawable.fwk_icon_video_disabled_256));
            }
        }
    }

    private class WatchVideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (null == activityRef || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // Taps on any other view are ignored.
            if (v.getId() == R.id.btnWatchVideoForGameMode) {

                // Logged before showIfLoaded, so it counts taps rather than completed videos.
                AnalyticsLogger.logCounterEvent(v.getContext(), "ASG_RewVideo_for_One_GM");

                ((ActivityPurchase) activityRef.get()).getRewardedAds().showIfLoaded();

            }
        }
    }
}
