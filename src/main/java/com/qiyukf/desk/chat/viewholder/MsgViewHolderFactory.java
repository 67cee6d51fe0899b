/*
 * Keeps a static registry from attachment classes to row holder classes and picks the holder class
 * for each message. Text messages and notification-type messages are mapped directly. Other
 * messages look up their attachment class, then climb its supertypes until a registered one is
 * found, and fall back to MsgViewHolderUnknown. The static block adds the default mappings, and
 * register lets callers add or replace one.
 */
package com.qiyukf.desk.chat.viewholder;

import com.qiyukf.desk.chat.attahment.UnreadStartAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.CloseSessionAttachment;
import com.qiyukf.desk.protocol.notification.CloseWarningAttachment;
import com.qiyukf.desk.protocol.notification.RobotAnswerAttachment;
import com.qiyukf.desk.protocol.notification.SessionEndAttachment;
import com.qiyukf.desk.protocol.notification.VisitorInAttachment;
import com.qiyukf.desk.protocol.notification.WelcomeAttachment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 消息ViewHolder的工厂类。
 * <p/>
 * 注册某种消息类型的ViewHolder，定义它的展现样式。
 * 目前仅支持消息带有附件的消息显示。可以被覆盖，如：
 * <p/>
 * MsgViewHolderFactory.register(ImageAttachment.class, MsgViewHolderPicture.class);
 */
public class MsgViewHolderFactory {
    /**
     * One holder per attachment class; a second register for the same class replaces the first.
     */
    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();
    /**
     * Distinct holder classes ever registered; a class stays here after its mapping is replaced,
     * and getViewTypeCount still counts it. With only the defaults the set holds six classes, so
     * getViewTypeCount returns 8.
     */
    private static Set<Class<? extends MsgViewHolderBase>> viewHolderTypes = new HashSet<>();

    static {
        // 默认注册的系统消息类型viewHolder
        register(ImageAttachment.class, MsgViewHolderPicture.class);
        register(AudioAttachment.class, MsgViewHolderAudio.class);

        register(NotificationAttachment.class, MsgViewHolderNotification.class);
        register(UnreadStartAttachment.class, MsgViewHolderSeparator.class);
        // Several attachment classes can share a holder; the set still counts that holder once.
        register(VisitorInAttachment.class, MsgViewHolderSeparator.class);
        register(CloseSessionAttachment.class, MsgViewHolderNotification.class);
        register(CloseWarningAttachment.class, MsgViewHolderNotification.class);
        register(WelcomeAttachment.class, MsgViewHolderWelcome.class);
        register(SessionEndAttachment.class, MsgViewHolderNotification.class);
        register(RobotAnswerAttachment.class, MsgViewHolderRobotAnswer.class);
    }

    /**
     * 注册消息展示，目前仅支持消息带有附件的展示
     *
     * @param attach 附件类型
     * @param viewHolder 展示方式
     */
    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // Both collections are a plain HashMap and HashSet, changed with no synchronization.
        viewHolders.put(attach, viewHolder);
        viewHolderTypes.add(viewHolder);
    }

    /**
     * 获取当前消息类型对应的ViewHolder
     *
     * @param message 消息类型
     * @return 消息viewHolder
     */
    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        Class<? extends MsgViewHolderBase> viewHolder = null;
        // Type checks come first, so a text or notification message never reaches the attachment
        // lookup, whatever its attachment.
        if (message.getMsgType() == MsgTypeEnum.text) {
            viewHolder = MsgViewHolderText.class;
        } else if (message.getMsgType() == MsgTypeEnum.notification) {
            // 通知消息
            viewHolder = MsgViewHolderNotification.class;
        } else if (message.getAttachment() != null) {
            Class<? extends MsgAttachment> clazz = (Class<? extends MsgAttachment>) message.getAttachment().getClass();
            // Example: an unregistered subclass of ImageAttachment misses on its own class, then
            // getSuperClass returns ImageAttachment, which maps to MsgViewHolderPicture. A null
            // from getSuperClass ends the walk.
            while (viewHolder == null && clazz != null) {
                viewHolder = viewHolders.get(clazz);
                if (viewHolder == null) {
                    clazz = getSuperClass(clazz);
                }
            }
        }

        if (viewHolder != null) {
            return viewHolder;
        } else {
            return MsgViewHolderUnknown.class;
        }
    }

    /**
     * 获取消息类型对应的ViewHolder 的数量
     *
     * @return 消息viewHolder 的数量
     */
    public static int getViewTypeCount() {
        // 加上未注册的文本和未知类型
        return viewHolderTypes.size() + 2;
    }

    /**
     * 获取给定消息附件类型的父类或接口（需为MsgAttachment类型），以便查找最近的注册类型
     */
    private static Class<? extends MsgAttachment> getSuperClass(Class<? extends MsgAttachment> clazz) {
        // The superclass is tried first. Interfaces are checked only when the superclass is not a
        // MsgAttachment type, and then the first match in getInterfaces order is used, so a single
        // path up the hierarchy is followed.
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null && MsgAttachment.class.isAssignableFrom(superClass)) {
            return (Class<? extends MsgAttachment>) superClass;
        }

        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> cls : interfaces) {
            if (MsgAttachment.class.isAssignableFrom(cls)) {
                return (Class<? extends MsgAttachment>) cls;
            }
        }

        // Null tells the caller's loop to stop climbing.
        return null;
    }
}
