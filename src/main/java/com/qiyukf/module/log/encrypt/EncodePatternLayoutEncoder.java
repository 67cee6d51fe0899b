/*
 * Logback encoder that formats each event with the pattern layout and writes the bytes to the
 * output stream, optionally DES-encrypted with the configured key. Events from four special
 * logger-name prefixes are dropped once a log type has been set. Any failure while encoding is
 * printed and swallowed, so a bad event or key never throws out of doEncode.
 */
package com.qiyukf.module.log.encrypt;

import android.text.TextUtils;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import com.qiyukf.module.log.encrypt.utils.EncryptUtil;
import com.qiyukf.module.log.entry.LogConstants;

import java.io.IOException;

/**
 * 加密类
 */
public class EncodePatternLayoutEncoder extends PatternLayoutEncoder {
    private String key = "";
    private String mLogType;
    public void setKey(String key) {
        this.key = key;
    }

    private Boolean doEncryption = true;

    public void setDoEncryption(Boolean encryption) {
        doEncryption = encryption;
    }

    public void setLogType(String logType) {
        this.mLogType = logType;
    }

    /**
     * getBytes without an argument uses the platform default charset.
     */
    private byte[] convertToBytes(String s) {
        return s.getBytes();
    }

    @Override
    public void doEncode(ILoggingEvent event) throws IOException {
        if (event == null) {
            return;
        }

        try {
            String name = event.getLoggerName();
            // The skip applies only when mLogType is non-empty; with no log type, these loggers
            // are encoded like any other.
            if (!TextUtils.isEmpty(mLogType) && !TextUtils.isEmpty(name) && (name.startsWith(LogConstants.LBS_LOG) || name.startsWith(LogConstants.AGENT_LOG) ||
                    name.startsWith(LogConstants.EVENT_LOG) || name.startsWith(LogConstants.NET_LOG))) {

                return;
            }

            String txt = layout.doLayout(event);
            String encodeTxt;
            if (doEncryption) {
                // The newline is added after encryption, so each encrypted record is one line,
                // which line-by-line decoding in getDecodeFile depends on.
                encodeTxt = EncryptUtil.desEncode(txt, key) + "\n";
            } else {
                // Plain text is written exactly as the layout produced it, with no extra newline.
                encodeTxt = txt;
            }
            outputStream.write(convertToBytes(encodeTxt));
            if (isImmediateFlush()) {
                outputStream.flush();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
