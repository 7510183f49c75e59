package com.jalvinex.j2me.util;

import java.util.NoSuchElementException;

/**
 * Splits a text into the fields between one separator character. Every field counts, empty ones
 * included: "a||b|" gives "a", "", "b" and "".
 */
public class Tokenizer {

	private String text;
	private char separator;
	private int position;

	public Tokenizer(String text, char separator) {
		this.text = text;
		this.separator = separator;
		this.position = 0;
	}

	/**
	 * Returns the text up to the next separator or to the end; throws NoSuchElementException once
	 * the last field has been given.
	 */
	public String nextToken() {
		if (position > text.length()) {
			throw new NoSuchElementException();
		}
		int end = text.indexOf(separator, position);
		if (end < 0) {
			end = text.length();
		}
		String token = text.substring(position, end);
		position = end + 1;
		return token;
	}
}
