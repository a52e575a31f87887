package com.torvolia.app.challenges;

/**
 * fired when a challenge has expired
 */
public final class ChallengeExpiredEvent {
}
