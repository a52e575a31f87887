/*
 * Groups the app-wide settings as public final fields, set once in the constructor. They cover ad
 * and interstitial options, difficulty levels, unlock rules, the starting help pack count and the
 * purchasable bundles.
 */
package com.torvolia.app.model;

import com.torvolia.app.episodes.PuzzliBundle;

import java.util.List;

public class SystemConfig {
	public final String adProvider;
	public final List<Difficulty> difficulties;
	public final boolean rankingBetweenEpisodes;
	public final int pauseBeforeTextShowsOnPuzzleComplete;
	public final boolean autoStartInitialPuzzle;
	public final String unlockMode;
	public final boolean showInterstitial;
	public final int minTimeBetweenTwoInterstitials;
	public final boolean puchaseAllEnabled;
	public final int startingHelpPacks;
	public final int[] unlockEpisodeTimer;
	public final List<PuzzliBundle> bundles;

	/**
	 * The parameter order differs from the field order: autoStartInitialPuzzle comes before
	 * difficulties, and unlockEpisodeTimer before puchaseAllEnabled, so positional arguments must
	 * follow this signature.
	 */
	public SystemConfig(String adProvider, boolean autoStartInitialPuzzle, List<Difficulty> difficulties, boolean rankingBetweenEpisodes, int pauseBeforeTextShowsOnPuzzleComplete, String unlockMode, boolean showInterstitial, int minTimeBetweenTwoInterstitials, int[] unlockEpisodeTimer, boolean puchaseAllEnabled, int startingHelpPacks, List<PuzzliBundle> bundles) {
		this.adProvider = adProvider;
		this.autoStartInitialPuzzle = autoStartInitialPuzzle;
		// The list and array are stored as given, so changes made through the caller's references
		// show here too.
		this.difficulties = difficulties;
		this.rankingBetweenEpisodes = rankingBetweenEpisodes;
		this.pauseBeforeTextShowsOnPuzzleComplete = pauseBeforeTextShowsOnPuzzleComplete;
		this.unlockMode = unlockMode;
		this.showInterstitial = showInterstitial;
		this.minTimeBetweenTwoInterstitials = minTimeBetweenTwoInterstitials;
		this.unlockEpisodeTimer = unlockEpisodeTimer;
		this.puchaseAllEnabled = puchaseAllEnabled;
		this.startingHelpPacks = startingHelpPacks;
		this.bundles = bundles;
	}
}
