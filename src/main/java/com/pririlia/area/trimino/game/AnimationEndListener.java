/*
 * When an animation ends, copies the game state's balance into the config mode, which drawScore
 * prints as the score, then sets the game state's enabled flag back to true.
 */
package com.pririlia.area.trimino.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pririlia.area.trimino.model.GameState;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final GameState gameState;

    AnimationEndListener(GameState gameState) {
        this.gameState = gameState;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        gameState.getConfig().setMode(gameState.getBalance());
        gameState.setEnabled(true);
    }
}
