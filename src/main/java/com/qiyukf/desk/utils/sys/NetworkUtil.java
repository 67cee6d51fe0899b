package com.qiyukf.desk.utils.sys;

import util2.NetworkUtils;

/**
 * The name some callers give util2.NetworkUtils.
 */
public final class NetworkUtil extends NetworkUtils {
}
