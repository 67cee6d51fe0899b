/*
 * Keeps one Netty TCP link to the address given by LbsManager and reports state changes and
 * decoded responses through Callback. connect moves the state from disconnected to connecting, and
 * the connect listener then promotes it to connected. The first Request sent after that goes out
 * inside a handshake. A 200 reply marks the packer ready, sets the state to ready and starts the
 * keep-alive timer, which relies on the send and receive times stamped by the channel handler.
 * Every teardown path goes through doDisconnect, which clears the channel and the pending connect
 * under the object lock, resets the state and stops keep-alive.
 */
package com.qiyukf.desk.nimlib.push.net;

import android.os.Handler;
import android.os.SystemClock;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.ipc.model.PacketData;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.biz.request.HandshakeRequest;
import com.qiyukf.desk.nimlib.push.biz.request.KeepAliveRequest;
import com.qiyukf.desk.nimlib.push.biz.response.HandshakeResponse;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.push.net.handler.PacketDecoder;
import com.qiyukf.desk.nimlib.push.net.handler.PacketEncoder;
import com.qiyukf.desk.nimlib.push.packet.pack.PackagePacker;
import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DecoderException;

import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkClient {

    /**
     * A heartbeat is sent once nothing has been received for 180 s, or nothing has been sent for
     * 195 s.
     */
    private static final long KEEP_ALIVE_TIMEOUT = 180000L;
    private Channel mChannel;
    private ChannelFuture mConnectFuture;
    private Bootstrap bootstrap;

    private PackagePacker packagePacker;

    /**
     * lastSendTime is stamped in write and lastReceiveTime in channelRead. A nonzero keepAliveTime
     * means a heartbeat is waiting for an answer, and any received response sets it back to zero.
     */
    private long lastSendTime;
    private long lastReceiveTime;
    private long keepAliveTime;

    /**
     * Holds the request carried by the handshake so that a 201 reply can answer it with an error
     * response.
     */
    private Request firstRequest;

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    /**
     * STATE_READY is reached only from STATE_CONNECTED, once the handshake reply arrives with code
     * 200 or 201.
     */
    public final static int STATE_READY = 3;

    /**
     * Atomic so that connect's compareAndSet lets only one caller move out of STATE_DISCONNECTED.
     */
    private AtomicInteger mState = new AtomicInteger(STATE_DISCONNECTED);

    private Callback mCallback;

    /**
     * Kept as a field so that doDisconnect can remove this exact listener before cancelling the
     * pending connect.
     */
    private ChannelFutureListener mConnectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) {
            LinkClient.this.onConnectComplete(future);
        }
    };

    private Handler keepAliveHandler;
    private Runnable keepAliveRunnable = new Runnable() {

        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // If keepAliveTime is still nonzero here, no response arrived within the 15 s after
            // the last heartbeat, so the link is dropped.
            if (keepAliveTime == 0L) {
                if (now - lastReceiveTime >= KEEP_ALIVE_TIMEOUT || now - lastSendTime >= KEEP_ALIVE_TIMEOUT + 15000) {
                    keepAliveTime = SystemClock.elapsedRealtime();
                    sendPacket(new KeepAliveRequest());
                    // Rechecks in 15 s. Any response that arrives first clears keepAliveTime, and
                    // the check then falls back to the timing branch.
                    keepAliveHandler.postDelayed(keepAliveRunnable, 15000L);
                } else {
                    // Waits until the nearer deadline, but never less than 5 s. Example: last
                    // receive 170 s ago and last send 100 s ago gives min(10 s, 95 s) = 10 s.
                    long next = Math.max(Math.min(KEEP_ALIVE_TIMEOUT - (now - lastReceiveTime), KEEP_ALIVE_TIMEOUT + 15000 - (now - lastSendTime)), 5000L);
                    keepAliveHandler.postDelayed(keepAliveRunnable, next);
                }
            } else {
                NimLog.core("reader idle timeout.");
                onDisconnect();
            }
        }
    };

    public LinkClient(Callback callback) {
        mCallback = callback;
        setupNetty();
    }

    /**
     * A new handler is built for each channel in initChannel, so state is shared only through
     * LinkClient's fields.
     */
    private ChannelDuplexHandler mChannelHandler() {
        return new ChannelDuplexHandler() {
            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

                // Errors from any channel other than the current one are ignored, including while
                // no channel is current.
                if (ctx.channel() != mChannel) {
                    NimLog.d("net", "channel exception, but not current one, cause: " + cause);
                    return;
                } else {
                    NimLog.w("core", "network exception caught: " + cause);
                    cause.printStackTrace();
                }

                // Socket errors drop the link. A decoder error drops it and also rebuilds the
                // bootstrap, but only when its cause is an UnpackException. Other errors are only
                // logged.
                if (cause instanceof SocketException) {
                    onDisconnect();

                } else if (cause instanceof DecoderException) {
                    Throwable tmp = cause.getCause();
                    if (tmp instanceof UnpackException) {
                        onDisconnect();
                        setupNetty();
                    }
                }

            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                // doDisconnect sets mChannel to null before closing the channel, so the close it
                // issues finds null here unless a new channel has been set in the meantime.
                if (mChannel != null) {
                    NimLog.core("on channel disconnected");
                    LinkClient.this.onDisconnect();
                }
            }

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                if (msg instanceof NioResponse) {
                    NioResponse response = (NioResponse) msg;
                    responseReceived(response);
                    // Any decoded response counts as proof the link is alive and clears the
                    // pending heartbeat.
                    lastReceiveTime = SystemClock.elapsedRealtime();
                    keepAliveTime = 0L;
                }
            }

            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
                    throws Exception {
                super.write(ctx, msg, promise);
                // Stamped after the write is queued, not when it completes.
                lastSendTime = SystemClock.elapsedRealtime();
            }
        };
    }

    public void connect() {
        // Calls made while connecting or connected are ignored.
        if (mState.compareAndSet(STATE_DISCONNECTED, STATE_CONNECTING)) {
            doConnect();
        }
    }

    public void disconnect() {
        doDisconnect();
    }

    public boolean isConnected() {
        // A link counts as connected from the TCP connect onward, whether or not the handshake has
        // finished.
        return mState.get() == STATE_CONNECTED || mState.get() == STATE_READY;
    }

    public boolean isConnecting() {
        return mState.get() == STATE_CONNECTING;
    }

    /**
     * Returns true once connected, even when the request is only wrapped into a handshake because
     * the packer is not ready yet.
     */
    public boolean sendPacket(Request packet) {
        if (isConnected()) {
            if (packagePacker.ready()) {
                writeRequest(packet);
            } else {
                exchangeKey(packet);
            }
            return true;
        }

        return false;
    }

    /**
     * Raw PacketData cannot start a handshake, so this returns false until the packer is ready.
     */
    public boolean sendPacket(PacketData data) {
        if (isConnected()) {
            if (packagePacker.ready()) {
                writeRequest(data);
                return true;
            }

        }

        return false;
    }

    private void doConnect() {

        // The packer is reused across connects after a reset. It is rebuilt when a 201 reply has
        // set it to null.
        if (packagePacker == null) {
            packagePacker = new PackagePacker(SDKCache.getContext());

        } else {
            packagePacker.reset();
        }

        ChannelFuture future;
        try {
            LbsManager.IPAddress ipAddress = LbsManager.sharedInstance().getLinkAddress();

            InetSocketAddress socket = new InetSocketAddress(ipAddress.ip, ipAddress.port);
            future = bootstrap.connect(socket);
        } catch (Exception e) {
            e.printStackTrace();
            // The state is still connecting at this point, so the callback receives
            // STATE_DISCONNECTED and the link address is reset.
            onDisconnect();
            NimLog.i("core", "connect failed: " + e);

            if (e instanceof ChannelException) {
                return;
            }
            return;
        }
        synchronized (this) {
            // Stored before the listener is added, because a future that is already complete runs
            // the listener at once, and onConnectComplete must clear the field afterward.
            mConnectFuture = future;
        }
        future.addListener(mConnectListener);
    }

    private int doDisconnect() {
        Channel channel;
        ChannelFuture connectFuture;

        synchronized (this) {
            channel = mChannel;
            connectFuture = mConnectFuture;
            mChannel = null;
            mConnectFuture = null;
        }

        if (connectFuture != null) {
            // Removing the listener first keeps onConnectComplete from running for an attempt that
            // was cancelled on purpose.
            connectFuture.removeListener(mConnectListener);
            connectFuture.cancel(true);
        }

        if (channel != null) {
            channel.close();
        }

        // Holds the previous state, which is returned to the caller.
        int newState = mState.getAndSet(STATE_DISCONNECTED);

        // The address is reset when the link drops while still connecting or before the handshake
        // finished. Example: a handshake that is never answered leaves the state at connected, so
        // the address is reset.
        if (newState != STATE_READY && newState != STATE_DISCONNECTED) {
            LbsManager.sharedInstance().resetLinkAddress();
        }

        stopKeepAlive();
        NimLog.d("core", "do disconnect from " + newState);
        return newState;
    }

    private void onConnectComplete(ChannelFuture future) {
        synchronized (this) {
            mConnectFuture = null;
        }

        int newState;

        if (future.isSuccess()) {
            newState = STATE_CONNECTED;
        } else {
            newState = STATE_DISCONNECTED;
        }

        if (newState == STATE_DISCONNECTED && future.channel().remoteAddress() != null) {
            future.channel().remoteAddress().toString();
        }

        // If a disconnect happened while connecting, the state is no longer connecting, and a
        // channel that did open is closed and discarded.
        if (mState.get() == STATE_CONNECTING) {
            if (newState == STATE_CONNECTED) {
                mState.set(newState);
                synchronized (this) {
                    // The channel is published before onState is called, so a sendPacket made from
                    // the callback can write.
                    mChannel = future.channel();
                }
                onConnected();
            } else {
                onDisconnect();
            }
        } else {
            if (newState == STATE_CONNECTED) {
                future.channel().close();
            }
        }
    }

    private void onDisconnect() {
        int oldState = doDisconnect();

        if (mCallback != null && oldState != STATE_DISCONNECTED) {
            mCallback.onState(STATE_DISCONNECTED);
        }

    }

    private void onConnected() {
        if (mCallback != null) {
            mCallback.onState(STATE_CONNECTED);
        }
    }

    private void writeRequest(Object packet) {
        // Writes are dropped silently when no channel is current.
        if (mChannel != null) {
            mChannel.writeAndFlush(packet);
        }
    }

    private void responseReceived(NioResponse response) {
        // service 1 / command 1 is the handshake (key exchange) reply
        if (response.header.getServiceId() == 1 && response.header.getCommandId() == 1) {
            onExchangeKey(response);
        } else if (mCallback != null) {
            mCallback.onPacket(response);
        }
    }

    private void setupNetty() {
        // Rebuilding reuses the existing event loop group. Only the first call creates a
        // one-thread group.
        EventLoopGroup group = bootstrap != null ? bootstrap.group() : new NioEventLoopGroup(1);
        bootstrap = new Bootstrap();
        bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 30000)
                .option(ChannelOption.SO_RCVBUF, 1024 * 64)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {

                        ChannelPipeline pipeline = ch.pipeline();
                        // Both codecs capture the current packagePacker when the channel is
                        // initialised, which happens after doConnect has set it.
                        pipeline.addLast("decoder", new PacketDecoder(packagePacker));
                        pipeline.addLast("encoder", new PacketEncoder(packagePacker));
                        pipeline.addLast("handler", mChannelHandler());

                    }
                });
    }

    private void startKeepAlive() {
        if (keepAliveHandler == null) {
            keepAliveHandler = Handlers.newHandler(SDKCache.getContext());
        }
        // Both times start at now, so the first check runs a full 180 s later.
        lastReceiveTime = SystemClock.elapsedRealtime();
        lastSendTime = SystemClock.elapsedRealtime();
        keepAliveTime = 0L;
        keepAliveHandler.postDelayed(keepAliveRunnable, KEEP_ALIVE_TIMEOUT);
    }

    private void stopKeepAlive() {
        if (keepAliveHandler != null) {
            // Clears every callback and message posted to this handler, not only the keep-alive
            // runnable.
            keepAliveHandler.removeCallbacksAndMessages(null);
            lastSendTime = 0L;
            lastReceiveTime = 0L;
            keepAliveTime = 0L;
        }
    }

    /**
     * The request is not sent on its own but is carried in the first packet the packer builds.
     */
    private void exchangeKey(Request request) {
        firstRequest = request;

        int version = packagePacker.getKeyVersion();
        byte[] packet = packagePacker.generateFirstPacket(request);

        HandshakeRequest keyRequest = new HandshakeRequest(version, packet);
        writeRequest(keyRequest);

    }

    private void onExchangeKey(NioResponse response) {
        HandshakeResponse keyResponse = new HandshakeResponse();
        keyResponse.setHeader(response.header);
        short code = keyResponse.getResCode();

        try {
            // 200: handshake accepted. 201: server sent a new public key; it is saved, the packer
            // is dropped, the link is closed so the next connect uses the new key, and the first
            // request is answered with a 201 error response. Any other
            // code: low version, the key is removed and the link is closed.
            if (code == 200) {
                packagePacker.setReady();
                mState.compareAndSet(STATE_CONNECTED, STATE_READY);
                startKeepAlive();
            } else if (code == 201) {
                keyResponse.unpackBody(response.body);
                byte[] key = keyResponse.getPublicKey();
                int version = keyResponse.getVersion();
                long hash = keyResponse.getCrc();

                packagePacker.saveRsaPublicKey(version, key, hash);
                // Because the packer is set to null, the next doConnect builds a new one instead
                // of resetting this one.
                packagePacker = null;
                NimLog.i("core", "public key updated to: " + version);

                // Moving to ready first makes doDisconnect skip resetLinkAddress, so the next
                // connect can reuse the same address.
                mState.compareAndSet(STATE_CONNECTED, STATE_READY);
                onDisconnect();
                NioResponse firstPacket = fakeResponse();
                if (firstPacket != null && mCallback != null) {
                    mCallback.onPacket(firstPacket);
                }

            } else {
                NimLog.i("core", "Handshake fail" + "[code=" + keyResponse.getHeader().getResCode() + "]");
                if (mCallback != null) {
                    mCallback.onLowVersion();
                }
                // The state is still connected here, so the onDisconnect that follows also resets
                // the link address.
                packagePacker.removePublicKey();
                onDisconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared on every path, including when unpacking the body throws and the exception is
        // swallowed.
        firstRequest = null;
    }

    /**
     * Builds an error response with code 201 for firstRequest. Its result is null-checked before
     * use.
     */
    private NioResponse fakeResponse() {
        return NioResponse.errorResponse(firstRequest, (short) 201);
    }

    public interface Callback {
        /**
         * This class only reports STATE_CONNECTED and STATE_DISCONNECTED through onState.
         */
        void onState(int state);

        void onPacket(NioResponse response);

        void onLowVersion();
    }
}
