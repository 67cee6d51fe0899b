package com.qiyukf.rpcinterface.response.sessioncommon;

import java.io.Serializable;

/**
 * The form template of a leave message (kept as the server sends it).
 */
public class TemplateBean implements Serializable {
}
