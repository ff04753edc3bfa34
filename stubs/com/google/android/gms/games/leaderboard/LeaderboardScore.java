// Stand-in for a Play games leaderboard score.
package com.google.android.gms.games.leaderboard;

/**
 * A constructible class here, unlike the Play Games interface.
 */
public class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    /** The raw score. */
    public long getRawScore() {
        return rawScore;
    }
}
