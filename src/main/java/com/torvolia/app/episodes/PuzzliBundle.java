/*
 * Serializable value describing a bundle: its id, puzzle count, title, ribbon text and
 * description, set once in the constructor.
 */
package com.torvolia.app.episodes;

import java.io.Serializable;

public class PuzzliBundle implements Serializable {

    public static final long serialVersionUID = 1L;

    private String bundleId;
    private int numberOfPuzzles;
    private String title;
    private String ribbon;
    private String description;

    public PuzzliBundle(String bundleId, int numberOfPuzzles, String title, String ribbon, String description) {
        this.bundleId = bundleId;
        this.numberOfPuzzles = numberOfPuzzles;
        this.title = title;
        this.ribbon = ribbon;
        this.description = description;
    }

    /**
     * Built from bundleId alone, so bundle "b1" maps to "bundles/b1-thumb.jpg" on the image host.
     */
    public String getThumbUrl() {
        return "http://images.example/bundles/" + bundleId + "-thumb.jpg";
    }


    public String getBundleId() {
        return bundleId;
    }

    public int getNumberOfPuzzles() {
        return numberOfPuzzles;
    }

    public String getTitle() {
        return title;
    }

    public String getRibbon() {
        return ribbon;
    }

    public String getDescription() {
        return description;
    }
}
