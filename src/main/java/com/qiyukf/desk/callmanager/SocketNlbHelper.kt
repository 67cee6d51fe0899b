package com.qiyukf.desk.callmanager

import com.qiyukf.rpccommon.http.util.ApiHostUtil

/**
 * The load-balancer address the cloud-call module's socket connects through: the call host beside the API host of the
 * current environment.
 */
object SocketNlbHelper {
    @JvmStatic
    fun nlb(): String = "wss://cc." + ApiHostUtil.getApiHost() + "/nlb"
}
