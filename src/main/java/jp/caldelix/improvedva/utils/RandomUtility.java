package jp.caldelix.improvedva.utils;

import java.util.Random;

/**
 * Random numbers for the games.
 */
public class RandomUtility {

	private static final Random random = new Random();

	/**
	 * Returns a random int from 0 to n, both inclusive, e.g. n = 29 gives one of 30 columns.
	 */
	public static int getRandomNumberFrom0(int n) {
		// n must be 0 or more, and n + 1 must not overflow.
		return random.nextInt(n + 1);
	}
}
