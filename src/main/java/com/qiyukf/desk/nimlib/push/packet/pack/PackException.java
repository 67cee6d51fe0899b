package com.qiyukf.desk.nimlib.push.packet.pack;

/**
 * 打包失败：超出容量或数据无效
 */
public class PackException extends RuntimeException {

    public PackException() {
        super();
    }
}
