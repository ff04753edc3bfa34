// Stand-in for a Play games leaderboard score.
package com.google.android.gms.games.d;

public class c_2 {

    private final long rawScore;

    public c_2(long rawScore) {
        this.rawScore = rawScore;
    }

    /** The raw score. */
    public long T() {
        return rawScore;
    }
}
