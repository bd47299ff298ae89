/*
 * Applies a DecimalFormat pattern, picked by index, to doubles.
 */
package com.bralatro.user.util;

import java.text.DecimalFormat;

/**
 * Formats numbers for display. Type 0, the only one the app uses, is money in yuan with two
 * decimals.
 */
public class FormatNumberUtil {
	private static final String[] PATTERNS = { "0.00" };

	private final String pattern;

	private FormatNumberUtil(String pattern) {
		this.pattern = pattern;
	}

	public static FormatNumberUtil getInstance(int type) {
		// The type indexes PATTERNS, so any value other than 0 throws
		// ArrayIndexOutOfBoundsException.
		return new FormatNumberUtil(PATTERNS[type]);
	}

	public String format(double number) {
		// With "0.00", 20 prints as "20.00" and 0.5 as "0.50".
		return new DecimalFormat(pattern).format(number);
	}
}
