/*
 * Helpers for socket channels: socketError reports whether a wrapped channel's socket is
 * connected, and executeSafely submits a task to an executor, logging instead of throwing when the
 * executor refuses it.
 */
package network.socket;

import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;

import com.qiyukf.logmodule.Logger;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.RejectedExecutionException;

import channel.SocketChannelWrapper;

public class SocketUtils {
	/**
	 * socketError returns these shared instances on every failure, so their stack traces point at
	 * class initialization, not at the caller.
	 */
	static final ClosedChannelException closedChannelException = new ClosedChannelException();
	static final NotYetConnectedException notConnectedException = new NotYetConnectedException();

	/**
	 * return null if ok
	 */
	public static Exception socketError(SocketChannelWrapper channelWrapper){
		Exception e = null;
		if (!channelWrapper.socket().isConnected()) {
			//not connected
			if(channelWrapper.isOpen()){
				e = notConnectedException;
			} else {
				e = closedChannelException;
			}
		}

		return e;
	}

	public static void executeSafely(TaskExecutor executor, Runnable r){
		try {
			executor.execute(r);
		} catch (RejectedExecutionException t){
			Logger.warn("socket","execute task in terminated event loog");
		}
	}

}
