/*
 * Reuses DetailCommand's body parsing and getter unchanged, registered under command "3" of
 * service 7.
 */
package app.protocol.response;

import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "3", service = 7)
public class ExtendedDetailCommand extends DetailCommand {}
