/*
 * Shows the game-mode menu, built by constructing a GameModeMenu on this activity, under a header
 * cut down to the back and cart buttons. On each resume it reapplies the window settings and asks
 * GameModeMenu to check the share reward and hide locked video buttons. Those states are therefore
 * refreshed whenever the user comes back here, for example from the purchase screen.
 */
package com.pririlia.area.trimino;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.GameModeMenu;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.ShareHelper;

/**
 * Main screen to let the user define the game mode
 */
public class ActivityGameSelection extends AppCompatActivity {

    private void exitActivity() {
        finish();
    }

    // ========= Activity Overrides =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_selection);

        // The menu object is not kept in a field; it is constructed only for what it does to this
        // activity's views.
        new GameModeMenu(this);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnCart = (ImageButton) findViewById(R.id.btnCart);
        ImageButton btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        ImageButton btnHighScores = (ImageButton) findViewById(R.id.btnHighScores);
        ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);

        btnHelp.setVisibility(View.INVISIBLE);
        btnHighScores.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);

        // Help, high scores and share are hidden, so the cart button is pinned to the right edge
        // of the header. The rule is added to the button's current layout parameters, which are
        // then set back so the change takes effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnCart.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnCart.setLayoutParams(params);

        btnBack.setOnClickListener(new NavigationClickListener());
        btnCart.setOnClickListener(new NavigationClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ASG.Log", "Alex Begin of ActivityGameSelection.onResume()");
        AppUtils.applyWindowSettings(getWindow());
        GameModeMenu.checkShareReward(this);
        // This screen passes the "_GridSize" suffix for sharing-time logging, while the help, high
        // scores and home screens pass an empty string.
        ShareHelper.logSharingTime(this, "_GridSize");
        GameModeMenu.hideLockedVideoButtons(this);
    }

    private class NavigationClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if(view.getId() == R.id.btnBack) {
                exitActivity();
            } else if (view.getId() == R.id.btnCart) {
                Intent intent = new Intent(ActivityGameSelection.this, ActivityPurchase.class);
                startActivity(intent); // do not finish !
            }
        }
    }
}
