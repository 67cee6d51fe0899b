/*
 * Contract for encrypting a whole buffer, or a range of it beginning at start.
 */
package net.lingala.zip4j.crypto;

import net.lingala.zip4j.exception.ZipException;

public interface Encrypter {
	int encryptData(byte[] buff) throws ZipException;
	int encryptData(byte[] buff, int start, int len) throws ZipException;
}
