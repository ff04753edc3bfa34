package com.pririlia.area.trimino.gamemenu;

import android.content.DialogInterface;

/**
 * Listener called after having clicked on "Later" in the dialog asking the user to share the app
 * to unlock the Grid Sizes.
 */
class ShareDismissListener implements DialogInterface.OnClickListener {

    final GameModeMenu owner;

    ShareDismissListener(GameModeMenu owner) {
        this.owner = owner;
    }

    /**
     * "Later" only has to re-enable the share button, which RewardButtonListener disabled before
     * showing this dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The menu holds the activity weakly, so it may be gone or finishing by the time the
        // button is clicked.
        if (owner.activityRef != null && owner.activityRef.get() != null && !owner.activityRef.get().isFinishing()) {
            GameModeMenu.updateShareButton(owner.activityRef.get());
        }
    }
}
