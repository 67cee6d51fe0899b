/*
 * Contract for testing whether a converter handles a given object.
 */
package com.qiyukf.module.log.core.rolling.helper;

public interface MonoTypedConverter {

    public boolean isApplicable(Object o);

}
