package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.tpf.U;

import java.io.Serializable;

/**
 * Mutable, thread-safe counters accumulated across grading runs.
 * All methods are synchronized.
 */
public class AiGradingStats implements Serializable {

	/**
	 * Immutable snapshot of the counters, suitable for display and comparison.
	 */
	public static class Results {
		/** Total calls that were considered for grading. */
		public final int consideredCalls;
		/** Calls for which a transcription was actually attempted. */
		public final int transcriptionAttempts;
		/** Transcription attempts that succeeded. */
		public final int transcribedOk;
		/** Average transcription score of the successful attempts. */
		public final int avgTranscriptionScore;
		/** Lowest transcription score of the successful attempts. */
		public final int minTranscriptionScore;
		/** Highest transcription score of the successful attempts. */
		public final int maxTranscriptionScore;
		/** Transcription attempts that failed. */
		public final int transcriptionErrors;
		/** Tokens consumed by all the recorded attempts. */
		public final int totalTokensUsed;
		/**
		 * Average tokens per call, computed over the successfully
		 * transcribed calls.
		 */
		public final int avgTokenPerCallTranscribed;

		Results(int consideredCalls, int transcriptionAttempts, int transcribedOk,
				int avgTranscriptionScore, int minTranscriptionScore, int maxTranscriptionScore,
				int transcriptionErrors, int totalTokensUsed, int avgTokenPerCallTranscribed) {
			this.consideredCalls = consideredCalls;
			this.transcriptionAttempts = transcriptionAttempts;
			this.transcribedOk = transcribedOk;
			this.avgTranscriptionScore = avgTranscriptionScore;
			this.minTranscriptionScore = minTranscriptionScore;
			this.maxTranscriptionScore = maxTranscriptionScore;
			this.transcriptionErrors = transcriptionErrors;
			this.totalTokensUsed = totalTokensUsed;
			this.avgTokenPerCallTranscribed = avgTokenPerCallTranscribed;
		}

		public static Results empty() {
			return new Results(0, 0, 0, 0, 0, 0, 0, 0, 0);
		}

		@Override
		public String toString() {
			return "Results{"
					+ "consideredCalls=" + consideredCalls
					+ ", transcriptionAttempts=" + transcriptionAttempts
					+ ", transcribedOk=" + transcribedOk
					+ ", avgTranscriptionScore=" + avgTranscriptionScore
					+ ", minTranscriptionScore=" + minTranscriptionScore
					+ ", maxTranscriptionScore=" + maxTranscriptionScore
					+ ", transcriptionErrors=" + transcriptionErrors
					+ ", totalTokensUsed=" + totalTokensUsed
					+ ", avgTokenPerCallTranscribed=" + avgTokenPerCallTranscribed
					+ '}';
		}
	}

	private int consideredCalls = 0;
	private int transcriptionAttempts = 0;
	private int transcribedOk = 0;
	private int transcriptionErrors = 0;
	private long scoreSum = 0;
	private int scoreMin = 0;
	private int scoreMax = 0;
	private int totalTokens = 0;


	/**
	 * Accepts a batch count, so one call can add many considered calls at once.
	 */
	public synchronized void addConsideredCalls(int nr) {
		consideredCalls += nr;
	}

	public synchronized void addTranscriptionAttempt() {
		transcriptionAttempts += 1;
	}

	/**
	 * A transcription was successfully retrieved: records the score and the
	 * tokens consumed.
	 */
	public synchronized void addTranscribedOk(int transcriptionScore, int tokens) {
		// The first success seeds min and max, so the initial zeros never leak into them; the test
		// must run before transcribedOk is incremented.
		if (transcribedOk == 0) {
			scoreMin = transcriptionScore;
			scoreMax = transcriptionScore;
		} else {
			// Later scores only widen the range, e.g. scores 70, 40, 90 give min 40 and max 90.
			scoreMin = Math.min(scoreMin, transcriptionScore);
			scoreMax = Math.max(scoreMax, transcriptionScore);
		}
		transcribedOk += 1;
		// Summed as a long so many high scores do not overflow before averaging.
		scoreSum += transcriptionScore;
		totalTokens += tokens;
	}

	/** A transcription attempt failed: just records the tokens consumed, if any. */
	public synchronized void addTranscribedError(int tokens) {
		transcriptionErrors += 1;
		// Failed attempts still add their tokens, so totalTokens covers every recorded attempt,
		// not only the successful ones.
		totalTokens += tokens;
	}

	public synchronized void reset() {
		consideredCalls = 0;
		transcriptionAttempts = 0;
		transcribedOk = 0;
		transcriptionErrors = 0;
		scoreSum = 0;
		scoreMin = 0;
		scoreMax = 0;
		totalTokens = 0;
	}

	/**
	 * Snapshot taken under the lock, so all values come from the same moment.
	 */
	public synchronized Results getResult() {
		return new Results(
				consideredCalls,
				transcriptionAttempts,
				transcribedOk,
				U.safeDiv((int) scoreSum, transcribedOk),
				transcribedOk > 0 ? scoreMin : 0,
				transcribedOk > 0 ? scoreMax : 0,
				transcriptionErrors,
				totalTokens,
				U.safeDiv(totalTokens, transcribedOk)
		);
	}

	@Override
	public synchronized String toString() {
		return "AiGraderStats{"
				+ "consideredCalls=" + consideredCalls
				+ ", transcriptionAttempts=" + transcriptionAttempts
				+ ", transcribedOk=" + transcribedOk
				+ ", transcriptionErrors=" + transcriptionErrors
				+ ", scoreSum=" + scoreSum
				+ ", scoreMin=" + scoreMin
				+ ", scoreMax=" + scoreMax
				+ ", totalTokens=" + totalTokens
				+ '}';
	}
}
