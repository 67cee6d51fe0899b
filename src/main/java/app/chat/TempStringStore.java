package app.chat;

import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内字符串键值存储，用于在 Activity 间传递大文本
 * （如 OCR 识别结果），跳转时传 key，目标页按 key 取内容。
 * 单进程内存对象，写入后持续保留直到显式 {@link #remove(String)}。
 */
public final class TempStringStore {

    private static final ConcurrentHashMap<String, String> store = new ConcurrentHashMap<>();

    /**
     * 注册一段字符串，返回用于「跨 Activity 传递」的 key。
     */
    public static String register(@Nullable String value) {
        // Random UUID keys keep entries apart. Null values are stored as an empty string, so
        // lookup returns null only for unknown keys.
        String key = UUID.randomUUID().toString();
        store.put(key, value == null ? "" : value);
        return key;
    }

    /**
     * 按 key 取出字符串；key 不存在或为 null 时返回 null。
     * 调用方负责显式 {@link #remove(String)} 释放内存。
     */
    @Nullable
    public static String lookup(@Nullable String key) {
        if (key == null) return null;
        return store.get(key);
    }

    /**
     * 移除 key 关联的字符串。
     */
    public static void remove(@Nullable String key) {
        if (key != null) {
            store.remove(key);
        }
    }
}
