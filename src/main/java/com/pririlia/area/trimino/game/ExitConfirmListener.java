/*
 * Dialog click handler that, whichever button was pressed, starts the rewarded ad flow on the
 * host's ActivityGame, provided the referenced activity is non-null and not finishing.
 */
package com.pririlia.area.trimino.game;

import android.content.DialogInterface;

import com.pririlia.area.trimino.ActivityGame;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final GameScreenHelper host;

    ExitConfirmListener(GameScreenHelper gameScreenHelper) {
        host = gameScreenHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (host.activityRef != null) {
            if (host.activityRef.get() != null) {
                if (!host.activityRef.get().isFinishing()) {
                    ((ActivityGame) host.activityRef.get())
                            .startRewardedAdFlow();
                }
            }
        }
    }
}
