/*
 * Runtime-visible class annotation that pairs one service id with one or more command ids, given
 * as strings, that a response class decodes.
 */
package com.qiyukf.desk.nimlib.biz.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识返回包体命令字，在nim tcp协议中，返回包体的数据由服务ID和命令ID来共同识别<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ResponseID {

    String[] command();

    byte service();
}
