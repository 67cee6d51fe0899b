/*
 * Constants shared by the classic logging module: limits on dots and caller-data depth, a
 * session-finalizing marker fetched by name, and a context-selector property key.
 */
package com.qiyukf.module.log.classic;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 *   Constant values of the classic logging module.
 *  
 *
 */
public class ClassicConstants {

	final static public int MAX_DOTS = 16;

	final static public int DEFAULT_MAX_CALLEDER_DATA_DEPTH = 8;

	final static public String FINALIZE_SESSION = "FINALIZE_SESSION";
	final static public Marker FINALIZE_SESSION_MARKER = MarkerFactory.getMarker(FINALIZE_SESSION);

	final static public String LOGBACK_CONTEXT_SELECTOR = "logback.ContextSelector";
}
