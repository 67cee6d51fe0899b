package com.qiyukf.module.zip4j.crypto;

import com.qiyukf.module.zip4j.exception.ZipException;

public interface Encrypter {
	int encryptData(byte[] buff) throws ZipException;
	int encryptData(byte[] buff, int start, int len) throws ZipException;
}
