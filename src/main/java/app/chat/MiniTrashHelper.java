/*
 * Reads and writes recycle-bin data kept in a message's extension JSON: a tip under miniTrashTip
 * and a status under status, where 3 marks a trashed message. saveTrashTip applies a status
 * notification to the locally stored message, and getTrashTip and isTrashStatus later read the
 * result.
 */
package app.chat;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.protocol.notification.MessageStatusNotification;

import com.qiyukf.common.util.JsonUtils;

import org.json.JSONObject;

public class MiniTrashHelper {

    public static String getTrashTip( IMMessage msg) {
        // Messages that are not outgoing never show a tip and get "" rather than null.
        if (msg.getDirect() != MsgDirectionEnum.Out) {
            return "";
        }
        return  JsonUtils.getString(msg.getExtension(),"miniTrashTip");
    }


    // 回收站   是否是回收站消息
    public static boolean isTrashStatus(IMMessage iMMessage) {
        if (JsonUtils.getInt(iMMessage.getExtension(),"status") == 3) {
            return true;
        }
        return false;
    }


      /**
       * 回收站  保存提示语和状态
       * @param  save 需要修改提示语和状态
       */
   public static void saveTrashTip(MessageStatusNotification save){
        if(save != null && save.valid()){
            // The message is looked up by uuid in local storage; notifications for unknown
            // messages are dropped.
            IMMessage  msg = MessageDao.queryMessageByUuid(save.getMsgUuid());
            if(msg == null){
                return;
            }
            JSONObject extension = msg.getExtension();
            if (extension==null){
                extension = new JSONObject();
            }
            JsonUtils.putString(extension,"miniTrashTip", save.getInfo());
            // The tip is always overwritten, but the status changes only when the notification
            // carries one.
            if(save.hasStatus()){
                JsonUtils.putInt(extension,"status", save.getStatus());
            }
            msg.setExt(extension.toString());
            NIMClient.getService(MsgService.class).updateMessage(msg,  true);
        }
    }




}
