package com.torvolia.app.webservices;

import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.model.User;
import com.torvolia.app.puzzle.Puzzle;

import java.util.Date;
import java.util.Map;

/**
 * Defines operations performed by the Puzzli API client.
 */
public interface PuzzliClient {

  /**
   * Provides the current user in the app.
   * @return the current user
   */
  User getCurrentUser();

  /**
   * Sets the current user in the app.
   * @param newUser - the current user
   */
  void setCurrentUser(User newUser);

  /**
   * Mark the current device as active with the backend and retrieve
   * attributes if the device already exists in the backend
   */
  void onActivate();

  /**
   * Mark the current device as active with the backend
   */
  void markActive();

  /**
   * Authorize application with Puzzli using the specific device id
   * @param deviceId - the device id
   * @param responseHandler - a handler for the response
   */
  void authorizeWithDeviceId(String deviceId,
    ResponseHandler<AuthResponse> responseHandler);

  /**
   * Tell backend to create a new puzzle
   * @param responseHandler the response callback
   */
  void createPuzzle(ResponseHandler<CreatePuzzleResponse> responseHandler);

  /**
   * Fetches puzzle details from the backend
   * @param puzzleId - id of the puzzle who we want details for
   * @param responseHandler a responseHandler to handle successes and failures
   */
  void fetchPuzzle(String puzzleId, ResponseHandler<PuzzleResponse> responseHandler);

  /**
   * Updates the puzzle details from the backend
   * @param puzzleId - id of the puzzle who we want details for
   * @param randomSeed - the seed of the random puzzle
   * @param responseHandler a responseHandler to handle successes and failures
   */
  void updatePuzzle(long puzzleId, int complexity, long randomSeed, ResponseHandler<PuzzliResponse> responseHandler);

  /**
   * Mark puzzle as ready in backend
   * @param puzzleId - the puzzle id
   * @param responseHandler a responseHandler to handle successes and failures
   */
  void markPuzzleReady(long puzzleId, ResponseHandler<PuzzliResponse> responseHandler);

  /**
   * Mark puzzle as solved in backend
   * @param puzzle - the backend puzzle
   * @param solvingTime - how long it took to solve the puzzle
   * @param responseHandler - a responseHandler to handle successes and failures
   */
  void markPuzzleSolved(Puzzle puzzle, long solvingTime,
    ResponseHandler<PuzzliResponse> responseHandler);

  void sendBlip(long blipPeriod, long uptime, long activeUptime);

  void submitSocialPuzzle(SocialPuzzle socialPuzzle, ResponseHandler<CreateSocialPuzzliResponse> responseHandler);

  void getChallengeDetails(String challengeId, int numRankingLines, ResponseHandler<ChallengeResponse> responseHandler);

  void getChallengeDetails(String challengeId, ResponseHandler<ChallengeResponse> responseHandler);

  void setSocialPuzzleDifficulty(SocialPuzzle socialPuzzle, int difficulty, Challenge challenge);

  void createChallengeWithSocialPuzzle(SocialPuzzle socialPuzzle,
                                       ResponseHandler<CreateSocialChallengeResponse> responseHandler);

  void addMeToChallenge(String challengeId);

  void leaveChallenge(String challengeId);

  void updateChallengeScore(int challengeId, String time, String moves, int numMoves,
                            int numHelpPacksUsed, String screenRatio, ResponseHandler<PuzzliResponse> responseHandler);

  void sendLandingEvent(String eventName, Map<String, String> params);

  void sendEvent(String event);

  void sendEvent(String event, int count);

  void sendPurchaseEvent(String productId, String transactionId, String origin);

  void markProgress(Episode episode, Level lastLevel, int remainingMoves, int difficulty, String totalPlayingTime, String puzzlePlayingTime);

  void removeChallengeIfNobodyInvited(String challengeId);

  String getChallengeRewardsUrl(String challengeId);

  void activateChallenge(String challengeId);

  void getFriendsResults(String friendsFbUids, ResponseHandler<RankListResponse> responseHandler);

  void claimChallengeReward(String challengeId, ResponseHandler<PuzzliResponse> responseHandler);

  void createChallenge(String eplev, String difficulty, ResponseHandler<CreateChallengeResponse> responseHandler);

  void verifyGiftCode(String giftName, String giftCode, ResponseHandler<PuzzliResponse> responseHandler);

  void updateGcmToken(String token, ResponseHandler<PuzzliResponse> responseHandler);

  void bridgedLanding(ResponseHandler<BridgedLandingResponse> responseHandler);

  void getSocialChallengeDetails(String challengeId, ResponseHandler<ChallengeResponse> responseHandler);

  void deleteSocialPuzzle(SocialPuzzle socialPuzzle);

  void setSocialPuzzleReady(SocialPuzzle socialPuzzle);

  void authorizeWithFacebookMobile(String accessToken, Date expiration, String deviceId, String appId, ResponseHandler<PuzzliResponse> responseHandler);

  void getMyPuzzles(ResponseHandler<SocialPuzzlesResponse> responseHandler);

  void getParticipatingChallenges(ResponseHandler<ParticipatingChallengesResponse> responseHandler);
}
