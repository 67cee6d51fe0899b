package com.qiyukf.rpcinterface.rpcmodeinterface;

/**
 * An entry of a letter-indexed pick list (staff, groups, templates): sorted by pinyin, indexed by
 * its first letter, searched by name.
 */
public interface IPinnedEntry<T> extends Comparable<T> {

    String getName();

    String getPinyin();

    String getFirstLetter();
}
