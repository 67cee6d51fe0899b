/*
 * Maps incoming packets, keyed by service and command id, to Response classes, optional priorities
 * and handlers, taking each registration from the class's ResponseID annotation. Two singletons
 * exist. The push instance registers the push-side responses fully, then records only the keys of
 * the main-side responses, so it recognizes those packets without being able to build them. The UI
 * instance registers the main-side responses with classes and handlers. Callers test a header with
 * registered, build an object with newResponse, and look up its handler by the object's runtime
 * class.
 */
package com.qiyukf.desk.nimlib.biz.handler;

import android.util.SparseArray;

import com.qiyukf.desk.nimlib.biz.handler.misc.GetNosTokenResponseHandler;
import com.qiyukf.desk.nimlib.biz.handler.misc.TransVoiceToTextHandler;
import task.DiagnosticReporter;
import com.qiyukf.desk.nimlib.biz.handler.notify.SyncUnreadMsgResponseHandler;
import com.qiyukf.desk.nimlib.biz.handler.sys.KickSelfResponseHandler;
import com.qiyukf.desk.nimlib.biz.handler.talk.CloudMsgHistoryResponseHandler;
import com.qiyukf.desk.nimlib.biz.handler.talk.SystemMsgNotifyHandler;
import com.qiyukf.desk.nimlib.biz.handler.talk.TalkNotifyHandler;
import com.qiyukf.desk.nimlib.biz.handler.talk.TalkResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.biz.response.misc.GetNosTokenResponse;
import com.qiyukf.desk.nimlib.biz.response.misc.TransVoiceToTextResponse;
import com.qiyukf.desk.nimlib.biz.response.misc.UploadLogNotify;
import com.qiyukf.desk.nimlib.biz.response.notify.SyncSystemMessageResponse;
import com.qiyukf.desk.nimlib.biz.response.notify.SyncUnreadMsgResponse;
import com.qiyukf.desk.nimlib.biz.response.sys.KickOutNotify;
import com.qiyukf.desk.nimlib.biz.response.sys.KickSelfResponse;
import com.qiyukf.desk.nimlib.biz.response.talk.GetRoamingMessageResponse;
import com.qiyukf.desk.nimlib.biz.response.talk.SystemMsgNotify;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.desk.nimlib.biz.response.ysf.YsfSystemMsgNotify;
import com.qiyukf.desk.nimlib.biz.response.ysf.YsfTalkNotify;
import com.qiyukf.desk.nimlib.biz.response.ysf.YsfTalkResponse;
import com.qiyukf.desk.nimlib.extra.FlavorDependent;
import com.qiyukf.desk.nimlib.push.biz.handler.KickOutNotifyHandler;
import com.qiyukf.desk.nimlib.push.biz.handler.LoginResponseHandler;
import com.qiyukf.desk.nimlib.push.biz.handler.LoginStatusNotifyHandler;
import com.qiyukf.desk.nimlib.push.biz.handler.NotifyResponseHandler;
import com.qiyukf.desk.nimlib.push.biz.handler.SyncResponseHandler;
import com.qiyukf.desk.nimlib.push.biz.response.LoginResponse;
import com.qiyukf.desk.nimlib.push.biz.response.LoginStatusNotify;
import com.qiyukf.desk.nimlib.push.biz.response.NotifyResponse;
import com.qiyukf.desk.nimlib.push.biz.response.SyncResponse;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ResponseFactory {
    
    /**
     * Built with push true; holds classes and handlers for the push-side responses.
     */
    private static ResponseFactory pushIns = null;
    
    /**
     * Built with push false; holds classes and handlers for the main-side responses.
     */
    private static ResponseFactory uiIns = null;
    
    /**
     * When true, registerResponse records keys in mainResponses only and stores no class or
     * handler.
     */
    private boolean regMain = false;

    /**
     * Class by packed key; a later registration of the same key replaces the earlier one.
     */
    private SparseArray<Class<? extends Response>> mResponses = new SparseArray<Class<? extends Response>>();

    /**
     * Filled from the part after '#' of a command string whatever regMain is, so key-only
     * registrations still set a priority.
     */
    private SparseArray<Integer> mPriorities = new SparseArray<Integer>();

    private Map<Class<? extends Response>, BaseResponseHandler> mHandlers = new ConcurrentHashMap<Class<? extends Response>, BaseResponseHandler>();

    /**
     * Keys that registered counts but that have no class in mResponses.
     */
    private Set<Integer> mainResponses = new HashSet<Integer>();

    private ResponseFactory(boolean push) {
        if (push) {
            registerPushResponse();
        }
        // Must stay between the two registration calls; setting it earlier would make the push
        // registrations key-only as well.
        regMain = push;
        registerMainResponses();
    }
    
    /**
     * Double-checked lazy creation of one instance per flag; the flag picks both the field tested
     * and the one returned.
     */
    public static ResponseFactory getInstance(boolean push) {
        if ((push ? pushIns : uiIns) == null) {
            synchronized (ResponseFactory.class) {
                if ((push ? pushIns : uiIns) == null) {
                    if (push) {
                        pushIns = new ResponseFactory(true);
                    } else {
                        uiIns = new ResponseFactory(false);
                    }
                }
            }
        }
        return push ? pushIns : uiIns;
    }

    /**
     * Some handler objects are shared, e.g. one TalkResponseHandler is mapped for both
     * TalkResponse and YsfTalkResponse.
     */
    private void registerMainResponses() {
        registerResponse(LoginResponse.class,
                new LoginResponseHandler(false));
        registerResponse(SyncUnreadMsgResponse.class,
                new SyncUnreadMsgResponseHandler());
        registerResponse(KickSelfResponse.class,
                new KickSelfResponseHandler());
        registerResponse(NotifyResponse.class,
                new NotifyResponseHandler(false));
        BaseResponseHandler talkResponseHandler = new TalkResponseHandler();
        registerResponse(TalkResponse.class, talkResponseHandler);
        registerResponse(YsfTalkResponse.class, talkResponseHandler);
        BaseResponseHandler talkNotifyHandler = new TalkNotifyHandler();
        registerResponse(TalkNotify.class, talkNotifyHandler);
        registerResponse(YsfTalkNotify.class, talkNotifyHandler);
        BaseResponseHandler systemMsgNotifyHandler = new SystemMsgNotifyHandler();
        registerResponse(SystemMsgNotify.class, systemMsgNotifyHandler);
        registerResponse(SyncSystemMessageResponse.class, systemMsgNotifyHandler);
        registerResponse(YsfSystemMsgNotify.class, systemMsgNotifyHandler);
        registerResponse(GetRoamingMessageResponse.class,
                new CloudMsgHistoryResponseHandler());
        registerResponse(GetNosTokenResponse.class,
                new GetNosTokenResponseHandler());
        registerResponse(UploadLogNotify.class,
                new DiagnosticReporter());
        registerResponse(TransVoiceToTextResponse.class,
                new TransVoiceToTextHandler());
        // Runs after the built-in registrations, under the regMain value already set.
        FlavorDependent.registerProtocols(this);
    }

    /**
     * LoginResponse, NotifyResponse and UploadLogNotify are registered again by
     * registerMainResponses, so on the push instance their keys sit in both mResponses and
     * mainResponses.
     */
    private void registerPushResponse() {
        registerResponse(LoginResponse.class,
                new LoginResponseHandler(true));
        registerResponse(KickOutNotify.class,
                new KickOutNotifyHandler());
        registerResponse(NotifyResponse.class,
                new NotifyResponseHandler(true));
        registerResponse(LoginStatusNotify.class,
                new LoginStatusNotifyHandler());
        registerResponse(UploadLogNotify.class,
                new DiagnosticReporter());
        registerResponse(SyncResponse.class,
                new SyncResponseHandler());
    }

    /**
     * Service gives sid, and each command string is "cid" or "cid#priority": "3#5" yields cid 3
     * with priority 5 under key(sid, 3), while "3" yields the key with no priority. A class
     * without the annotation is ignored, handler included. A non-numeric part makes parseByte or
     * parseInt throw NumberFormatException.
     */
    public void registerResponse(Class<? extends Response> clazz, BaseResponseHandler handler) {
        ResponseID responseID = clazz.getAnnotation(ResponseID.class);
        if (responseID != null) {
            byte sid = responseID.service();
            String[] commands = responseID.command();
            if (commands != null && commands.length != 0) {
                for (String command : commands) {
                    String[] ss = command.split("#");
                    if (ss != null && ss.length != 0) {
                        byte cid = Byte.parseByte(ss[0]);
                        if (ss.length >= 2) {
                            int priority = Integer.parseInt(ss[1]);
                            mPriorities.put(key(sid, cid), priority);
                        }
                        if (regMain) {
                            mainResponses.add(key(sid, cid));
                        } else {
                            mResponses.put(key(sid, cid), clazz);
                        }
                    }
                }
            }
            // Stored once per class rather than per command, even when the command list is empty.
            if (handler != null && !regMain) {
                mHandlers.put(clazz, handler);
            }
        }
    }

    /**
     * False for a null header; true when the key has a class or is a key-only main registration.
     */
    public boolean registered(PacketHeader header) {
        return header != null && (mResponses.indexOfKey(key(header)) >= 0 || mainResponses.contains(key(header)));
    }

    /**
     * Null for an unknown header or a key-only registration, which makes newResponse return null
     * for those.
     */
    public Class<? extends Response> queryResponseClass(PacketHeader header) {
        return header == null || mResponses == null ? null : mResponses.get(key(header));
    }

    public Integer queryResponsePriority(PacketHeader header) {
        return header == null || mPriorities == null ? null : mPriorities.get(key(header));
    }
    
    /**
     * Exact class lookup: a subclass of a registered class finds no handler.
     */
    public BaseResponseHandler queryResponseHandler(Response response) {
        return response == null || mHandlers == null ? null : mHandlers.get(response.getClass());
    }

    /**
     * Builds a fresh instance by reflection through the no-argument constructor; if that fails,
     * the exception is printed and null is returned.
     */
    public Response newResponse(PacketHeader header) {
        Class<? extends Response> clazz = queryResponseClass(header);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static int key(PacketHeader header) {
        return key(header.getServiceId(), header.getCommandId());
    }

    /**
     * Service id goes in bits 16 and up, command id in the low bits, e.g. sid 7 and cid 2 give 7
     * << 16 | 2 = 458754.
     */
    private static int key(byte sid, byte cid) {
        return (sid << 16) | cid;
    }
}
