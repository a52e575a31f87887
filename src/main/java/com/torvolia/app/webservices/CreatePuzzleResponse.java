/*
 * Reads the id, slug, photo file name, and source and thumbnail bucket names of a newly created
 * puzzle from the puzzle object, after the base status check.
 */
package com.torvolia.app.webservices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Http response when our client has requested the creation of a new puzzle.
 */
public class CreatePuzzleResponse extends PuzzliResponse {
  private long mPuzzleId;
  private String mSlug;
  private String mFileName;
  private String mBucketName;
  private String mThumbBucketName;

  public CreatePuzzleResponse(JSONObject jsonResponse) {
    super(jsonResponse);
  }

  @Override
  public void parse() throws PuzzliClientException {
    // A non-ok status throws here, before any puzzle field is read.
    super.parse();

    try {
      JSONObject puzzle = jsonResponse.getJSONObject("puzzle");
      mPuzzleId = puzzle.getLong("id");
      mSlug = puzzle.getString("slug");
      mBucketName = puzzle.getString("photo_bucket_name_src");
      mFileName = puzzle.getString("photo_file_name");
      mThumbBucketName = puzzle.getString("photo_bucket_name_thumb");
    } catch (JSONException ex) {
      // If any of the five fields is missing, parsing stops with this exception; fields assigned
      // before the missing one keep their values.
      throw new PuzzliClientException(ex.getMessage());
    }
  }

  public String getFileName() {
    return mFileName;
  }

  public long getPuzzleId() {
    return mPuzzleId;
  }

  public String getSlug() {
    return mSlug;
  }

  public String getBucketName() {
    return mBucketName;
  }

  public String getThumbBucketName() {
    return mThumbBucketName;
  }
}
