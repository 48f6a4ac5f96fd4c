/*
 * Checked exception that signals a malformed bcrypt hash string.
 */
package com.torveto.addyauthreborn.shaded.bcrypt.crypto.bcrypt;

@SuppressWarnings("serial")
public class IllegalBCryptFormatException extends Exception {

	public IllegalBCryptFormatException(String message) {
		super(message);
	}

	/**
	 * Every message gets a sample of the expected hash layout and its salt and hash sizes
	 * appended, so callers need not add that hint.
	 */
	@Override
	public String getMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getMessage());
		builder.append(" - example of expected hash format: '$2a$06$If6bvum7DFjUnE9p2uDeDu0YHzrHM6tf.iqN8.yx.jNN1ILEf7h0i'");
		builder.append(" which includes 16 bytes salt and 23 bytes hash value encoded in a base64 flavor");
		return builder.toString();
	}

}
