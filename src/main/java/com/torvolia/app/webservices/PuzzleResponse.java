/*
 * Reads a puzzle's picture URL, id, complexity and random seed once the base status check passes,
 * letting an optional options object override complexity and seed.
 */
package com.torvolia.app.webservices;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleResponse extends PuzzliResponse {
  private String mPictureUrl;
  private int mComplexity = 2;
  /**
   * Stays at the creation time when the reply carries no options.
   */
  private long mRandomSeed = System.currentTimeMillis();
  private long mPuzzleId;

  protected PuzzleResponse(JSONObject jsonObject) {
    super(jsonObject);
  }

  @Override
  public void parse() throws PuzzliClientException {
    super.parse();

    try {
      JSONObject puzzle = jsonResponse.getJSONObject("puzzle");
      JSONObject options = puzzle.optJSONObject("options");
      mPictureUrl = puzzle.getString("src");
      mPuzzleId = puzzle.getLong("id");
      mComplexity = puzzle.getInt("num_tiles");

      if (options != null) {
        // Options take priority, so num_tiles only stands when there is no options object.
        mComplexity = options.getInt("complexity");
        // e.g. a srand_key of 1700 gives a seed of 1,700,000.
        mRandomSeed = options.getLong("srand_key") * 1000; // Convert seconds to ms
      }
    } catch (JSONException ex) {
      throw new PuzzliClientException(ex.getMessage());
    }
  }

  public String getPictureUrl() {
    return mPictureUrl;
  }

  public int getComplexity() {
    return mComplexity;
  }

  public long getRandomSeed() {
    return mRandomSeed;
  }

  public long getPuzzleId() {
    return mPuzzleId;
  }
}
