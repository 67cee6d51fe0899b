/*
 * Maps a file name to a drawable resource by its extension. The extension is lowercased and looked
 * up in a static table; anything not listed gets a generic attachment icon. Several extensions
 * share one icon, as in the spreadsheet, archive, image, audio and video groups.
 */
package com.qiyukf.desk.utils.file;

import com.qiyukf.desk.R;

import fileutil.FileSizeFormat;

import java.util.HashMap;
import java.util.Map;

public class FileTypeIcons {

    /**
     * Declared before the static block, because static initializers run in source order and the
     * block needs the map to exist when it fills it.
     */
    private static final Map<String, Integer> EXTENSION_ICONS = new HashMap<>();

    /**
     * Lowercasing makes the lookup ignore case, so an extension returned as "PDF" matches the
     * "pdf" entry. Any extension missing from the table returns img_attachment.
     */
    public static int getIconRes(String fileName) {
        String extension = FileSizeFormat.getExtension(fileName).toLowerCase();
        Integer iconRes = EXTENSION_ICONS.get(extension);
        if (iconRes == null) {
            return R.drawable.img_attachment;
        }
        return iconRes;
    }

    static {
        // Filled once at class load; after that, getIconRes only reads the map.
        EXTENSION_ICONS.put("xls", R.drawable.img_attach_xlsx);
        EXTENSION_ICONS.put("xlsx", R.drawable.img_attach_xlsx);
        EXTENSION_ICONS.put("csv", R.drawable.img_attach_xlsx);

        EXTENSION_ICONS.put("ppt", R.drawable.img_attach_ppt);
        EXTENSION_ICONS.put("pptx", R.drawable.img_attach_ppt);

        EXTENSION_ICONS.put("doc", R.drawable.img_attach_doc);
        EXTENSION_ICONS.put("docx", R.drawable.img_attach_doc);

        EXTENSION_ICONS.put("pdf", R.drawable.img_attach_pdf);

        EXTENSION_ICONS.put("key", R.drawable.img_attach_keynote);

        EXTENSION_ICONS.put("txt", R.drawable.img_attach_txt);
        EXTENSION_ICONS.put("htm", R.drawable.img_attach_txt);
        EXTENSION_ICONS.put("html", R.drawable.img_attach_txt);

        EXTENSION_ICONS.put("zip", R.drawable.img_attach_zip);
        EXTENSION_ICONS.put("rar", R.drawable.img_attach_zip);
        EXTENSION_ICONS.put("7z", R.drawable.img_attach_zip);

        // WorkSheetAttachPreview uses these icons only for attachments that do not report
        // themselves as images; images get a thumbnail instead.
        EXTENSION_ICONS.put("bmp", R.drawable.img_attach_bmp);
        EXTENSION_ICONS.put("jpg", R.drawable.img_attach_bmp);
        EXTENSION_ICONS.put("jpeg", R.drawable.img_attach_bmp);
        EXTENSION_ICONS.put("png", R.drawable.img_attach_bmp);
        EXTENSION_ICONS.put("gif", R.drawable.img_attach_bmp);
        EXTENSION_ICONS.put("exif", R.drawable.img_attach_bmp);

        EXTENSION_ICONS.put("mp3", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("wma", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("ape", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("flac", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("wav", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("aac", R.drawable.img_attach_audio);
        EXTENSION_ICONS.put("ogg", R.drawable.img_attach_audio);

        EXTENSION_ICONS.put("avi", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("mov", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("mkv", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("rmvb", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("wmv", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("3gp", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("flv", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("mp4", R.drawable.img_attach_video);
        EXTENSION_ICONS.put("mpg", R.drawable.img_attach_video);
    }
}
