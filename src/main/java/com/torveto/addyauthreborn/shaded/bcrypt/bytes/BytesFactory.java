/*
 * Turns a byte array and a byte order into a Bytes view.
 */
package com.torveto.addyauthreborn.shaded.bcrypt.bytes;

import java.nio.ByteOrder;

public interface BytesFactory {

	public Bytes wrap(byte[] array, ByteOrder byteOrder);
	
}
