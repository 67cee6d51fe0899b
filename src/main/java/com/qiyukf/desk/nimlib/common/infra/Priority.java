/*
 * Priority levels run from -2 to 2; NORMAL and DEFAULT_PRIORITY share 0.
 */
package com.qiyukf.desk.nimlib.common.infra;

public interface Priority {

    int PRIORITY_LOWEST = -2;
    int PRIORITY_LOWER = -1;

    int PRIORITY_NORMAL = 0;
    int DEFAULT_PRIORITY = 0;

    int PRIORITY_HIGHEST = 2;
    int PRIORITY_HIGHER = 1;
}
