package com.qiyukf.desk.nimlib.push.packet.pack;

/**
 * 解包失败：数据不足或格式错误
 */
public class UnpackException extends RuntimeException {

    public UnpackException() {
        super();
    }

    public UnpackException(String message) {
        super(message);
    }
}
