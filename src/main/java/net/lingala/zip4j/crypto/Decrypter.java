/*
 * Contract for decrypting len bytes of buff starting at start.
 */
package net.lingala.zip4j.crypto;

import net.lingala.zip4j.exception.ZipException;

public interface Decrypter {
	int decryptData(byte[] buff, int start, int len) throws ZipException;
}
