package com.qiyukf.rpcinterface.response.sessioncommon;

import java.io.Serializable;

/**
 * A warning raised on a session (kept as the server sends it).
 */
public class WarnInfoBean implements Serializable {
}
