/*
 * Maps each chat message to the view holder class that renders it, and optionally to a
 * user-supplied message handler. Three static maps hold registrations: built-in holders keyed by
 * attachment class, custom holders keyed by attachment class, and custom holders keyed by message
 * type. The static block creates all three maps and registers the built-in attachment holders
 * before any caller can reach register. getViewHolderByType chooses by message type first and
 * falls back to the attachment class hierarchy, ending at MsgViewHolderUnknown when nothing
 * matches.
 */
package com.qiyukf.uikit.session.viewholder;

import com.qiyukf.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.customization.msg_list.MessageHandlerFactory;
import com.qiyukf.unicorn.api.customization.msg_list.UnicornMessageHandler;

import java.util.HashMap;

public class MsgViewHolderFactory {

    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders;

    private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> customViewholder;

    private static HashMap<MsgTypeEnum, Class<? extends MsgViewHolderBase>> customeTypeViewHolders;

    private static MessageHandlerFactory messageHandlerFactory;

    /**
     * 注册自定义消息的ViewHolder
     * @param attach Attachment类型
     * @param viewHolder ViewHolder类型
     */
    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder, boolean isCustomViewHolder) {

        // Custom entries sit in their own map so that lookup can check them before the built-in
        // ones for the same attachment class; a later put with the same key replaces the earlier
        // holder.
        if(isCustomViewHolder) {
            customViewholder.put(attach, viewHolder);
        } else {
            viewHolders.put(attach, viewHolder);
        }
    }

    /**
     * 根据自定义消息类型注册ViewHold(已过时)
     * @param attach 自定义类型
     * @param viewHolder ViewHold
     */
    @Deprecated
    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        register(attach, viewHolder, false);
    }

    /**
     * 根据系统消息类型注册ViewHold
     * @param type 系统消息类型
     * @param viewHolder ViewHold
     */
    public static void register(MsgTypeEnum type, Class<? extends MsgViewHolderBase> viewHolder) {
        // Only the text and tip keys are ever read back by getViewHolderByType, and the tip key
        // serves notification-type messages as well.
        customeTypeViewHolders.put(type, viewHolder);
    }

    public static int getViewTypeCount() {
        // Counts only the built-in attachment map, so it is 8 with the five holders from the
        // static block; entries in the two custom maps do not change it.
        return viewHolders.size() + 3; // 3：text/unknown/tip
    }

    /**
     * 获取ViewHolder类型
     */
    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        Class<? extends MsgViewHolderBase> viewHolderClass = null;

        MsgTypeEnum msgType = message.getMsgType();
        // Text messages never consult the attachment maps, even if one has an attachment.
        if (msgType == MsgTypeEnum.text) {
            if (customeTypeViewHolders.get(MsgTypeEnum.text) == null) {
                viewHolderClass = MsgViewHolderText.class;
            } else {
                viewHolderClass = customeTypeViewHolders.get(MsgTypeEnum.text);
            }
        } else if (message.getMsgType() == MsgTypeEnum.tip || message.getMsgType() == MsgTypeEnum.notification) {
            if (customeTypeViewHolders.get(MsgTypeEnum.tip) == null) {
                viewHolderClass = MsgViewHolderTips.class;
            } else {
                viewHolderClass = customeTypeViewHolders.get(MsgTypeEnum.tip);
            }
        } else {
            if (message.getAttachment() != null) {
                Class<? extends MsgAttachment> attachClass = message.getAttachment().getClass();
                // Walks up the attachment's type hierarchy one level at a time. At each level the
                // custom map wins over the built-in map. For example, a subclass of a registered
                // attachment class with no entry of its own resolves to its parent's holder. The
                // walk stops on the first hit, or when getSuperClass returns null.
                while (viewHolderClass == null && attachClass != null) {
                    // 先从自定义的查询，没有再从通用里面查询
                    viewHolderClass = customViewholder.get(attachClass);
                    if (viewHolderClass == null) {
                        viewHolderClass = viewHolders.get(attachClass);
                    }
                    if (viewHolderClass == null) {
                        attachClass = getSuperClass(attachClass);
                    }
                }
            }
            // Reached when the attachment is null or no class in its hierarchy is registered.
            if (viewHolderClass == null) {
                viewHolderClass = MsgViewHolderUnknown.class;
            }
        }
        return viewHolderClass;
    }

    /**
     * 获取父类或所实现接口中的Attachment类型，找不到时返回null。
     */
    private static Class<? extends MsgAttachment> getSuperClass(
            Class<? extends MsgAttachment> attachClass) {
        // The superclass is tried before any interface, so a registered parent class beats a
        // registered interface. For an interface, getSuperclass is null, so the walk continues
        // through its super-interfaces.
        Class<?> superClass = attachClass.getSuperclass();
        if (superClass != null
                && MsgAttachment.class.isAssignableFrom(superClass)) {
            return (Class<? extends MsgAttachment>) superClass;
        }
        Class<?>[] interfaces = attachClass.getInterfaces();
        // Takes the first matching interface in declaration order and ignores the others at this
        // level.
        for (Class<?> inter : interfaces) {
            if (MsgAttachment.class.isAssignableFrom(inter)) {
                return (Class<? extends MsgAttachment>) inter;
            }
        }
        return null;
    }


    /**
     * 获取用户定义的消息处理器
     * @param message message
     * @return handler
     */
    public static UnicornMessageHandler getMsgHandlerByType(IMMessage message) {
        UnicornMessageHandler messageHandler = null;
        // Returns null without asking the factory when the message has no attachment or no factory
        // has been set. Otherwise it returns whatever handlerOf gives, which may itself be null.
        if (message.getAttachment() != null && messageHandlerFactory != null) {
            messageHandler = messageHandlerFactory.handlerOf(message);
        }
        return messageHandler;
    }

    /**
     * 设置UnicornMessageHandler
     * @param messageHandlerFactory 消息处理
     */
    public static void setMessageHandlerFactory(MessageHandlerFactory messageHandlerFactory) {
        MsgViewHolderFactory.messageHandlerFactory = messageHandlerFactory;
    }

    // 内建viewHolder注册
    static {
        // The maps must exist before the register calls below run, since register puts straight
        // into them.
        viewHolders = new HashMap<>();
        customViewholder = new HashMap<>();
        customeTypeViewHolders = new HashMap<>();
        register(ImageAttachment.class, MsgViewHolderPicture.class);
        register(AudioAttachment.class, MsgViewHolderAudio.class);
        register(NotificationAttachment.class, MsgViewHolderNotification.class);
        register(FileAttachment.class, MsgViewHolderFile.class);
        register(VideoAttachment.class, MsgViewHolderVideo.class);
    }
}
