/*
 * Process-wide singleton holding the sticker categories and the custom emoji mapping. init starts
 * a background HttpTask that requests the mapping; on success the callback replaces the stored
 * list, while failures and exceptions are only logged. loadStickerCategory rebuilds the category
 * list and name map from server data, treating the entry with id -1 as the switch for default
 * emoji instead of a category. getCustomEmojiUrl resolves "[:...]" patterns to image URLs through
 * the mapping.
 */
package com.qiyukf.uikit.session.emoji;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.g.CustomEmoji;
import com.qiyukf.unicorn.g.StickerCategoryInfo;
import com.qiyukf.unicorn.i.LogUploadService;
import com.qiyukf.unicorn.n.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StickerManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static StickerManager instance;

    private final Logger mLogger = LoggerFactory.getLogger(StickerManager.class);

    /**
     * Reset to true each time categories are reloaded.
     */
    private boolean isNotify = true;

    /**
     * Keeps server order; the map below indexes the same objects by name and both are filled
     * together.
     */
    private List<StickerCategory> stickerCategories = new ArrayList<>();

    private Map<String, StickerCategory> stickerCategoryMap = new HashMap<>();

    /**
     * 是否开启默认emoji
     */
    private boolean isOpenDefaultEmojy = true;

    /**
     * Empty until the first successful fetch, so getCustomEmojiUrl returns null until then.
     */
    private List<CustomEmoji> customEmojiMapping = new ArrayList<>();

    /**
     * Private constructor.
     */
    private StickerManager() {
    }

    /**
     * Get Instance.
     */
    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * init.
     */
    public void init() {

        mLogger.info("Sticker Manager init...");

        getCustomEmojiMappingList();
    }

    public void getCustomEmojiMappingList() {

        RequestCallback<List<CustomEmoji>> callback = new RequestCallback<List<CustomEmoji>>() {

            @Override
            public void onFailed(int code) {
                mLogger.info("getCustomEmojiMappingList is error code={}", code);
            }

            @Override
            public void onException(Throwable exception) {
                mLogger.error("getCustomEmojiMappingList is error", exception);
            }

            @Override
            public void onSuccess(List<CustomEmoji> param) {
                // A null result keeps the previous mapping instead of clearing it.
                if (param != null) {
                    customEmojiMapping.clear();
                    customEmojiMapping.addAll(param);
                }
            }
        };

        new HttpTask<Void, Void>("Unicorn-HTTP") {
            @Override
            protected Void doInBackground(Void... voids) {
                // The request is started inside doInBackground, and the callback above receives
                // its result.
                LogUploadService.requestCustomEmojiMapping(callback);
                return null;
            }
        }.execute();
    }

    /**
     * 控制通知.
     */
    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean isState) {
        isNotify = isState;
    }

    /**
     * Returns the live list itself, which the next loadStickerCategory clears and refills.
     */
    public synchronized List<StickerCategory> getCategories() {
        return stickerCategories;
    }

    public synchronized StickerCategory getCategory(String name) {
        return stickerCategoryMap.get(name);
    }

    public void loadStickerCategory(List<StickerCategoryInfo> stickerCategoryInfos) {

        // Clearing both collections first makes each call replace the previous categories rather
        // than merge with them.
        stickerCategories.clear();
        stickerCategoryMap.clear();
        setNotify(true);

        for (StickerCategoryInfo stickerCategoryInfo : stickerCategoryInfos) {
            // The id -1 entry is a switch, not a category: switchState 0 turns default emoji off
            // and any other value turns it on.
            if (stickerCategoryInfo.getId() == -1) {
                if (stickerCategoryInfo.getSwitchState() == 0) {
                    isOpenDefaultEmojy = false;
                } else {
                    isOpenDefaultEmojy = true;
                }
            } else {
                StickerCategory category = new StickerCategory(stickerCategoryInfo.getName(), stickerCategoryInfo.getUrl(), stickerCategoryInfo.getStickers(), stickerCategoryInfo.getEmojiType());
                stickerCategories.add(category);
                // With duplicate names the list holds both categories but the map keeps only the
                // later one.
                stickerCategoryMap.put(stickerCategoryInfo.getName(), category);
            }
        }
    }

    public String getCustomEmojiUrl(String pattern) {
        // Only "[:" ... "]" patterns are looked up: "[:smile]" is searched, while "[smile]"
        // returns null at once; the first mapping whose keys contain the exact pattern wins.
        if (pattern != null && pattern.startsWith("[:") && pattern.endsWith("]")) {
            for (CustomEmoji emoji : customEmojiMapping) {
                if (emoji.getKeys().contains(pattern)) {
                    return emoji.getUrl();
                }
            }
        }
        return null;
    }

    public boolean isOpenDefaultEmojy() {
        return isOpenDefaultEmojy;
    }
}
