package com.pririlia.area.trimino.gamemenu;

import android.content.DialogInterface;

/**
 * Listener called after having clicked on "Yes" in the dialog asking the user to share the app
 * to unlock the Grid Sizes.
 */
class ShareConfirmListener implements DialogInterface.OnClickListener {

    final GameModeMenu owner;

    ShareConfirmListener(GameModeMenu owner) {
        this.owner = owner;
    }

    /**
     * "Yes" starts the share and records its start time. checkShareReward grants or refuses the
     * reward when the user comes back.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same weak-reference guard as the "Later" listener; no share is started for a dead
        // activity.
        if (owner.activityRef != null && owner.activityRef.get() != null && !owner.activityRef.get().isFinishing()) {
            GameModeMenu.shareToUnlock(owner.activityRef.get());
        }
    }
}
