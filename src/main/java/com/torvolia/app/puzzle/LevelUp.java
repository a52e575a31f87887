package com.torvolia.app.puzzle;

/**
 * Simple value class wrapper to use for storing information to determine if the user has levelled up
 */

public class LevelUp {

    private boolean levelUp;
    private int currLevel;

    /**
     * Both values are set only here and never change afterwards.
     */
    public LevelUp(boolean levelUp, int currLevel) {
        this.levelUp = levelUp;
        this.currLevel = currLevel;
    }

    public boolean isLevelUp() {
        return levelUp;
    }

    public int getCurrLevel() {
        return currLevel;
    }

}
