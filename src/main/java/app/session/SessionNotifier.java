/*
 * Singleton that turns custom IM notifications about session transfers and video invites into
 * dialogs on the current activity, and sends transfer, transfer-cancel and sub-corp switch
 * requests. enableNotifications registers notificationObserver, onCustomNotification routes each
 * command id to its handler, and releaseAll unregisters the observer and closes every open dialog.
 * Transfer dialogs are kept by transfer id and invite dialogs by session id, so later
 * notifications can close the matching dialog and repeats are skipped. Session state goes through
 * SessionManager2: a transfer flag is set or cleared after a successful send, and closing data is
 * applied after a transfer result.
 */
package app.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.model3.ChatSession;
import app.model3.StaffSession;
import app.notification.MessageNotifier;
import app.protocol.message.SessionGroupMessage;
import app.protocol.message.SessionRemarkRequest;
import app.protocol.message.TransferResultMessage;
import app.protocol.video.VideoSessionType;
import app.protocol.video.VideoUserInfo;
import app.ui.dialog.DialogUtils;

import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.callmanager.DialActivity;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.TransferResultNotification;
import com.qiyukf.desk.protocol.notification.TransferSessionNotification;
import com.qiyukf.desk.protocol.notification.TransferStaffNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity;
import com.qiyukf.desk.ui.main.staff.fragment.WaitingVideoCallFragment;
import com.qiyukf.desk.video.AnswerAndDialingActivity;
import com.qiyukf.desk.video.MainMeetingActivity;
import com.qiyukf.desk.video.MeetingVideoManager;
import com.qiyukf.desk.video.WaitingSessionDialog;

import app.thread.HandlerFactory;

import callback.ResultCallback;

import meeting.ErrorCode;

import util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionNotifier {

    /**
     * Held in a field so the same observer object is passed when registering and when
     * unregistering.
     */
    private Observer<CustomNotification> notificationObserver = this::onCustomNotification;

    // 转接请求对话框<transferId, dialog>
    private LongSparseArray<Dialog> transferDialogs = new LongSparseArray<>();
    // 视频请求对话框<sessionId, dialog>
    private LongSparseArray<Dialog> inviteDialogs = new LongSparseArray<>();
    // 一对多等待
    private Dialog meetingDialog;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * JVM's class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static SessionNotifier instance = new SessionNotifier();
    }

    public static SessionNotifier getInstance() {
        return InstanceHolder.instance;
    }

    private SessionNotifier() {
    }

    /**
     * Returns true only when the activity is a DeskActivity and one of its fragments is a
     * WaitingVideoCallFragment that reports itself current; any other activity gives false.
     */
    private boolean isStaffChatVisible(Activity activity) {
        if (activity instanceof DeskActivity) {
            for (Fragment fragment : ((DeskActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof WaitingVideoCallFragment) {
                    if (((WaitingVideoCallFragment) fragment).isCurrent()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the video invite dialog only when every guard passes; each early return drops the
     * invite without storing anything.
     */
    private void showVideoInviteDialog(Activity activity, VideoUserInfo videoUserInfo) {
        if (videoUserInfo == null) {
            return;
        }

        Activity act = activity;
        // A null activity, as onVideoInvite passes, falls back to the activity AppStatusHelper
        // reports as current.
        if (act == null) {
            act = AppStatusHelper.getCurrentActivity();
        }
        if (act == null || !(act instanceof BaseActivity) || ((BaseActivity) act).isDestroyedCompat()) {
            return;
        }

        // No invite prompt appears over the meeting, calling, dialing or visitor-message screens.
        if (act instanceof MainMeetingActivity) {
            return;
        }

        if (act instanceof AnswerAndDialingActivity) {
            return;
        }

        if (act instanceof CallingActivity) {
            return;
        }

        if (act instanceof DialActivity) {
            return;
        }

        if (act instanceof VisitorMessageActivity) {
            return;
        }

        if (isStaffChatVisible(act)) {
            return;
        }

        // 已经有弹框
        if (inviteDialogs.size() > 0) {
            return;
        }

        // 一对多等待
        if (meetingDialog != null && meetingDialog.isShowing()) {
            return;
        }

        // 正在忙
        if (MeetingVideoManager.getInstance().isBusy()) {
            return;
        }

        String name = videoUserInfo.getUserName();
        // An empty or null user name falls back to the fixed visitor label.
        if (TextUtils.isEmpty(name)) {
            name = "访客";
        }
        String content = name + "向你发来一个视频通话,请注意接听";
        final Activity owner = act;
        Dialog dialog = DialogUtils.createTwoButtonDialog(owner, null, content, "查看", "忽略", false, new DialogUtils.ChoiceCallback() {
            @Override
            public void onSelect(int which) {
                handleMeetingChoice(owner, which);
            }
        });
        // Keyed by session id so a later 11089 notification for the same session can find and
        // close this dialog.
        inviteDialogs.put(videoUserInfo.getSessionId(), dialog);

        // The system notice is raised only when AppStatusHelper reports online; its intent reopens
        // the owner's activity class with CLEAR_TOP and SINGLE_TOP so an existing instance is
        // reused.
        if (AppStatusHelper.isOnline()) {
            Intent intent = new Intent(owner, owner.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MessageNotifier.showNotice("你收到了一个新的视频通话", content, System.currentTimeMillis(), intent);
        }
    }

    /**
     * Choice 0 opens the waiting dialog, whose callback clears meetingDialog when it finishes; any
     * choice clears all recorded invites so the next invite can be shown.
     */
    private void handleMeetingChoice(Activity activity, int which) {
        if (which == 0) {
            // 点击查看
            meetingDialog = WaitingSessionDialog.showWithListener(activity, new ResultCallback<Boolean>() {
                @Override
                public void onEvent(Boolean aBoolean) {
                    meetingDialog = null;
                }
            });
        }
        inviteDialogs.clear();
    }

    /**
     * The entry is removed even when the dialog is not showing; only a showing dialog is
     * cancelled.
     */
    private void dismissTransferDialog(long transferId) {
        Dialog dialog = transferDialogs.get(transferId);
        transferDialogs.remove(transferId);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * The entry is removed before sending so a repeated transfer notification is not blocked while
     * the reply is pending.
     */
    private void respondToTransfer(long transferId, Context context, String content, int which) {
        transferDialogs.remove(transferId);

        // 接受或拒绝
        int result = which == 0 ? 1 : 0;
        TransferResultMessage message = new TransferResultMessage();
        message.setTransferid(transferId);
        message.setResult(result);
        CustomNotification notification = MessageBuilder.createCustomNotification(message);
        NIMClient.getService(MsgService.class).sendImportantNotification(notification).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void v, Throwable t) {
                // Only code 200 counts as success; on any other code the dialog is rebuilt with
                // the same transfer id and text so the choice can be made again.
                if (code == 200) {
                    ToastUtil.showShort(which == 0 ? "接受成功，请在列表中查看对话" : "拒绝成功");
                } else {
                    ToastUtil.showShort("网络连接失败");
                    showTransferRequestDialog(context, transferId, content);
                }
            }
        });
    }

    /**
     * A transfer id already in transferDialogs is skipped, so the same transfer is never prompted
     * twice.
     */
    private void showIncomingTransfer(TransferStaffNotification notification) {
        if (transferDialogs.indexOfKey(notification.getTransferid()) >= 0) {
            return;
        }
        Activity activity = AppStatusHelper.getCurrentActivity();
        // Without a live BaseActivity nothing is shown and no notice is raised.
        if (activity == null || !(activity instanceof BaseActivity) || ((BaseActivity) activity).isDestroyedCompat()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("客服").append(notification.getStaffname()).append("向你转接了一个会话");
        // The remark line is added only when remarks are non-empty.
        if (!TextUtils.isEmpty(notification.getRemarks())) {
            sb.append("\n备注：").append(notification.getRemarks());
        }
        showTransferRequestDialog(activity, notification.getTransferid(), sb.toString());

        if (AppStatusHelper.isOnline()) {
            Intent intent = new Intent(activity, activity.getClass());
            // The notification object rides on the intent under "transfer_attach" so the reopened
            // activity can read it.
            intent.putExtra("transfer_attach", notification);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MessageNotifier.showNotice("你收到了一条转接会话", "客服" + notification.getStaffname() + "向你转接了一个会话", notification.getTimestamp(), intent);
        }
    }

    /**
     * Records the dialog under its transfer id; respondToTransfer and dismissTransferDialog both
     * depend on this entry.
     */
    private void showTransferRequestDialog(Context context, long transferId, String msg) {
        Dialog dialog = DialogUtils.createTwoButtonDialog(context, "转接", msg, "接受", "拒绝", false, new DialogUtils.ChoiceCallback() {
            @Override
            public void onSelect(int which) {
                respondToTransfer(transferId, context, msg, which);
            }
        });
        transferDialogs.put(transferId, dialog);
    }

    private void onTransferRevoked(TransferSessionNotification notification) {
        dismissTransferDialog(notification.getTransferid());
    }

    /**
     * Attachments that are null, or whose command id has no case below, are ignored.
     */
    private void onCustomNotification(CustomNotification notification) {
        CommandAttachment attachment = (CommandAttachment) notification.getAttachment();
        if (attachment == null) {
            return;
        }
        // Each case casts the attachment to the type that command carries; the handlers run on the
        // thread that delivers the notification, except video invites, which are posted to a
        // handler.
        switch (attachment.getCmdId()) {
            case 92:
                showIncomingTransfer((TransferStaffNotification) attachment);
                break;
            case 94:
                deliverTransferMessage((TransferResultNotification) attachment);
                break;
            case 96:
                onTransferRevoked((TransferSessionNotification) attachment);
                break;
            case 11127:
                onVideoInvite((VideoUserInfo) attachment);
                break;
            case 11089:
                // Closes the invite dialog only when one is recorded for this session id, first
                // showing the ErrorCode text for the type when one matches, and then clears all
                // invites.
                VideoSessionType vst = (VideoSessionType) attachment;
                if (inviteDialogs.size() > 0) {
                    if (inviteDialogs.get(vst.getSessionId()) != null) {
                        ErrorCode errorCode = ErrorCode.getEnumByCode(vst.getType());
                        if (errorCode != null) {
                            ToastUtil.showShort(errorCode.getChValue());
                        }
                        inviteDialogs.get(vst.getSessionId()).dismiss();
                        inviteDialogs.clear();
                    }
                }
                break;
        }
    }

    /**
     * Static so the delayed runnable needs only the notification; a missing session is skipped.
     */
    private static void closeSessionAfterTransfer(TransferResultNotification notification) {
        ChatSession session = SessionManager2.getInstance().getSession(notification.getSessionid());
        if (session == null) {
            return;
        }
        // The transfer flag is cleared whatever the status.
        session.setTransfer(0);
        // Only statuses 1 and 5 close the session, and only if it is still open: status 1 stores
        // close type 5 and status 5 stores close type 1, with the notification timestamp as close
        // time.
        if (notification.getStatus() == 1 || notification.getStatus() == 5) {
            if (!session.isClosed()) {
                session.setCloseTime(notification.getTimestamp());
                session.setCloseType(notification.getStatus() == 1 ? 5 : 1);
            }
        }
        SessionManager2.getInstance().updateSession(session);
    }

    /*
     * 投递转接通知消息
     */
    private void deliverTransferMessage(TransferResultNotification notification) {
        // With no local session there is nothing to post the message into, so only the pending
        // dialog for this transfer is closed.
        ChatSession localSession = SessionManager2.getInstance().getSession(notification.getSessionid());
        if (localSession == null) {
            dismissTransferDialog(notification.getTransferid());
            return;
        }

        // Builds an incoming custom message already marked successful and tied to the local
        // session and the visitor's NIM id.
        IMMessage message = MessageBuilder.createCustomMessage(notification.getSessionid(), SessionTypeEnum.Ysf, notification);
        message.setStatus(MsgStatusEnum.success);
        message.setDirect(MsgDirectionEnum.In);
        message.attachUnicornSession(localSession);
        ((KefuMessage) message).setNimId(localSession.getVisitor().getNimId());
        // The message is saved first, then passed through MessageProcessor, and the resulting
        // contacts are published to NotificationCenter.
        MessageDao.saveMessage((KefuMessage) message);
        ArrayList<KefuMessage> list = new ArrayList<>();
        list.add((KefuMessage) message);
        NotificationCenter.notifyRecentContact(MessageProcessor.receiveMessages(list, null));

        // The session update is posted 100 ms later, so it runs after the message delivery above
        // rather than in the same call.
        HandlerFactory.getHandler().postDelayed(() -> closeSessionAfterTransfer(notification), 100);
    }

    private void observeCustomNotifications(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
    }

    /*
     * 客服 转接
     */
    public void sendTransfer(final long sessionId, int type, long staffId, long groupId, String remarks, final RequestCallbackWrapper<Void> callback) {
        // Sent as a plain custom notification; the caller's callback always gets the raw result
        // first.
        SessionGroupMessage sgm = new SessionGroupMessage();
        sgm.setSessionid(sessionId);
        sgm.setType(type);
        sgm.setStaffid(staffId);
        sgm.setGroupid(groupId);
        sgm.setRemarks(remarks);
        CustomNotification notification = MessageBuilder.createCustomNotification(sgm);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                callback.onResult(code, aVoid, throwable);
                // On code 200 the local session, if present, is marked with transfer 1; other
                // codes leave local state unchanged.
                if (code == 200) {
                    ChatSession session = SessionManager2.getInstance().getSession(sessionId);
                    if (session != null) {
                        session.setTransfer(1);
                        SessionManager2.getInstance().updateSession(session);
                    }
                }
            }
        });
    }

    /**
     * Passes the caller's callback straight through and changes no local session state.
     */
    public void sendSubCorpSwitch(long sessionId, int subCorpId, String remarks, RequestCallbackWrapper<Void> callback) {
        SessionRemarkRequest request = new SessionRemarkRequest();
        request.setCurSessionId(sessionId);
        request.setSubCorpId(subCorpId);
        request.setRemark(remarks);
        CustomNotification notification = MessageBuilder.createCustomNotification(request);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(callback);
    }

    /*
     * 客服 撤销转接
     */
    public void cancelTransfer(final long sessionId, final RequestCallbackWrapper<Void> callback) {
        // A SessionGroupMessage of type 0 with only the session id asks to cancel the transfer; on
        // code 200 the local transfer flag returns to 0.
        SessionGroupMessage sgm = new SessionGroupMessage();
        sgm.setSessionid(sessionId);
        sgm.setType(0);
        CustomNotification notification = MessageBuilder.createCustomNotification(sgm);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                callback.onResult(code, aVoid, throwable);
                if (code == 200) {
                    ChatSession session = SessionManager2.getInstance().getSession(sessionId);
                    if (session != null) {
                        session.setTransfer(0);
                        SessionManager2.getInstance().updateSession(session);
                    }
                }
            }
        });
    }

    /**
     * Must be called before any transfer or invite notifications can reach onCustomNotification.
     */
    public void enableNotifications() {
        observeCustomNotifications(true);
    }

    public void restorePendingTransfers(List<StaffSession> staffSessions) {
        // dismissTransferDialog removes the entry it closes, so always taking index 0 drains the
        // array until it is empty.
        while (transferDialogs.size() > 0) {
            dismissTransferDialog(transferDialogs.keyAt(0));
        }
        // Each pending transfer is rebuilt as a TransferStaffNotification and shown like a live
        // one; an empty list only clears the old dialogs.
        if (!staffSessions.isEmpty()) {
            for (StaffSession transfer : staffSessions) {
                TransferStaffNotification notification = new TransferStaffNotification();
                notification.setTransferid(transfer.getId());
                notification.setSessionid(transfer.getSessionId());
                notification.setStaffid(transfer.getStaffId());
                notification.setStaffname(transfer.getStaffName());
                notification.setRemarks(transfer.getRemarks());
                showIncomingTransfer(notification);
            }
        }
    }

    /**
     * Dialog work is posted to the handler from HandlerFactory instead of running on the calling
     * thread.
     */
    public void postVideoInvite(Activity activity, VideoUserInfo videoUserInfo) {
        HandlerFactory.getHandler().post(() -> onVideoInviteMain(activity, videoUserInfo));
    }

    private void onVideoInviteMain(Activity activity, VideoUserInfo videoUserInfo) {
        showVideoInviteDialog(activity, videoUserInfo);
    }

    /**
     * Passes a null activity, so showVideoInviteDialog uses the current activity.
     */
    public void onVideoInvite(VideoUserInfo videoUserInfo) {
        Activity activity = null;
        postVideoInvite(activity, videoUserInfo);
    }

    /**
     * Unregisters first so no new notification opens a dialog while the stored ones are cancelled.
     */
    public void releaseAll() {
        observeCustomNotifications(false);

        // Each recorded transfer and invite dialog that is showing is cancelled, then both arrays
        // are cleared.
        int size = transferDialogs.size();
        for (int i = 0; i < size; i++) {
            Dialog dialog = transferDialogs.valueAt(i);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
        transferDialogs.clear();

        int inviteSize = inviteDialogs.size();
        for (int i = 0; i < inviteSize; i++) {
            Dialog dialog = inviteDialogs.valueAt(i);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
        inviteDialogs.clear();

        // meetingDialog is dismissed and reset only when showing; otherwise the field keeps its
        // value.
        if (meetingDialog != null && meetingDialog.isShowing()) {
            meetingDialog.dismiss();
            meetingDialog = null;
        }
    }
}
