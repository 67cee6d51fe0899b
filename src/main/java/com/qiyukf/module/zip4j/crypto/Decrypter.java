package com.qiyukf.module.zip4j.crypto;

import com.qiyukf.module.zip4j.exception.ZipException;

public interface Decrypter {
	int decryptData(byte[] buff, int start, int len) throws ZipException;
}
