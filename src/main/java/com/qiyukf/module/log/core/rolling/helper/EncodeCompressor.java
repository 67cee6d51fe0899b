/*
 * Builds zip archives of log files with zip4j and extracts them again. Archives use DEFLATE at
 * normal level, get ZIP standard encryption only for a non-blank password, and get an archive
 * comment only when it is non-blank. compress and deCodeCompress first delete any existing target
 * and create missing parent directories through createMissingTargetDirsIfNecessary. After that
 * they delete the source once the archive is written. deCodeCompress decrypts the source line by
 * line with EncryptUtil before writing it as a single entry. Problems are reported through logback
 * status, printStackTrace or the slf4j logger rather than thrown, except in unCompress, which
 * throws ZipException.
 */
package com.qiyukf.module.log.core.rolling.helper;

import android.text.TextUtils;
import android.util.Log;

import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.status.WarnStatus;
import ch.qos.logback.core.util.FileUtil;
import com.qiyukf.module.log.encrypt.utils.EncryptUtil;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodeCompressor extends ContextAwareBase {

    /**
     * Only read by compress for directory input: true (the initial value, and nothing in this
     * class changes it) adds just the folder, so the archive holds a top-level directory; false
     * also adds the direct children individually first.
     */
    private boolean isCreateDir = true;

    /**
     * Package-private slf4j logger used by compressFile, deCodeCompress and mixCompressList for
     * progress and failure messages.
     */
    Logger mLogger = LoggerFactory.getLogger("EncodeCompressor");

    private void addFile(File file, ZipFile zipFile, ZipParameters zipParameters) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zipFile.getFile()));
            ZipOutputStream out = new ZipOutputStream(bos);
            BufferedReader br = new BufferedReader(new FileReader(file));
            br.readLine();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns and returns without touching anything when the source is missing or nameInZip is null;
     * errors after that point are printed, not rethrown.
     */
    public void compress(String alivefile, String zippedFile, String nameInZip, String pwd, String comment) {
        File file = new File(alivefile);
        if (!file.exists()) {
            addStatus(new WarnStatus("The file to compress named [" + alivefile
                    + "] does not exist.", this));
            return;
        }
        if (nameInZip == null) {
            addStatus(new WarnStatus("The innerEntryName parameter cannot be null", this));
            return;
        }
        // Normalises the target name, e.g. "app-log" becomes "app-log.zip" while "app-log.zip" is
        // left as is.
        if (!zippedFile.endsWith(".zip")) {
            zippedFile += ".zip";
        }

        File zippedTargetFile = new File(zippedFile);
        if (zippedTargetFile.exists()) {
            zippedTargetFile.delete();
        }
        // Checked again after the delete so that a target that could not be removed aborts with a
        // warning instead of being written into.
        if (zippedTargetFile.exists()) {

            addStatus(new WarnStatus("The target compressed file named [" + zippedFile + "] exist already.", this));

            return;
        }
        addInfo("ZIP compressing [" + file + "] as [" + zippedTargetFile + "]");


        // Parent directories must exist before zip4j creates the archive file.
        createMissingTargetDirsIfNecessary(zippedTargetFile);
        //构建压缩文件参数
        ZipParameters zipParameters = new ZipParameters();
        //设置压缩方法
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        //设置压缩级别
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);

        // A whitespace-only password such as "  " leaves entries unencrypted, although the raw
        // string is still handed to ZipFile below.
        if (pwd != null && !pwd.trim().equalsIgnoreCase("")) {

            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }

        try {
            // A null password is passed on as a null char array rather than converted.
            ZipFile zipFile = new ZipFile(zippedFile, pwd == null ? null : pwd.toCharArray());
            if (file.isDirectory()) {
                if (!isCreateDir) {

                    File[] subFiles = file.listFiles();

                    ArrayList<File> temp = new ArrayList<File>();
                    Collections.addAll(temp, subFiles);
                    zipFile.addFiles(temp, zipParameters);
                }
                //如果不添加父目录的话，将只添加子文件,否则将在压缩包中创建类似LogFiles的目录
                zipFile.addFolder(file, zipParameters);
            } else {
                zipFile.addFile(file, zipParameters);
            }

            // Blank comments are skipped, so the archive keeps no comment at all.
            if (comment != null && !comment.trim().equals("")) {
                zipFile.setComment(comment);
                Log.e("LXL", "归档压缩，setComment：" + comment);
            }
            // Reached only when every add and the comment succeeded; on an exception the source
            // file is kept.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently, with no status, when the file is missing or the name, password or comment
     * is empty. Unlike compress, it neither deletes an existing target, nor appends ".zip", nor
     * deletes the source.
     */
    public void compressFile(File fileToZip, String zippedFileName, String pwd, String comment) {
        if (fileToZip == null || !fileToZip.exists() || TextUtils.isEmpty(zippedFileName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(comment)) {
            return;
        }
        File targetFile = new File(zippedFileName);
        createMissingTargetDirsIfNecessary(targetFile);
        //构建压缩文件参数
        ZipParameters zipParameters = new ZipParameters();
        // 设置压缩方法
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        // 设置压缩级别
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);

        // The guard above already rules out an empty password, so this only stays false for an
        // all-whitespace one.
        if (pwd != null && !pwd.trim().equalsIgnoreCase("")) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try {
            ZipFile zipFile = new ZipFile(zippedFileName, pwd.toCharArray());
            // Makes addFile run on the calling thread, so the log line and comment below follow a
            // finished add.
            zipFile.setRunInThread(false);
            if (!fileToZip.exists()) {
                return;
            }
            zipFile.addFile(fileToZip, zipParameters);
            mLogger.info("{}.addFile({})", zipFile.getFile().getName(), fileToZip.getName());
            if (comment != null && !comment.trim().equals("")) {
                zipFile.setComment(comment);
            }
        } catch (Exception e) {
            // Failures become a logback error status carrying the exception.
            addError("Failed to compress [" + fileToZip + "] as [" + zippedFileName + "]", e);
        }
    }

    /**
     * Creates parent directories only when FileUtil reports they are needed; a failure is only
     * recorded as an error status and the caller carries on regardless.
     */
    void createMissingTargetDirsIfNecessary(File file) {
        boolean result = FileUtil.isParentDirectoryCreationRequired(file);
        if (result) {
            if (!FileUtil.createMissingParentDirectories(file)) {
                addError("Failed to create parent directories for [" + file.getAbsolutePath() + "]");
            } else {
                addInfo("Created missing parent directories for [" + file.getAbsolutePath() + "]");
            }
        }
    }


    /**
     * Reads the source as text lines, decodes each non-empty line with desKey and streams the
     * plaintext into one entry of a fresh archive. Lines that decode to an empty string are
     * dropped, and nameInZip is not used.
     */
    public void deCodeCompress(String alivefile, String zippedFile, String nameInZip, String pwd, String comment, String desKey) {

        File file = new File(alivefile);
        if (!file.exists()) {
            addStatus(new WarnStatus("The file to compress named [" + alivefile
                    + "] does not exist.", this));
            return;
        }
        if (!zippedFile.endsWith(".zip")) {
            zippedFile += ".zip";
        }

        File zippedTargetFile = new File(zippedFile);
        if (zippedTargetFile.exists()) {
            zippedTargetFile.delete();
        }
        if (zippedTargetFile.exists()) {

            addStatus(new WarnStatus("The target compressed file named [" + zippedFile + "] exist already.", this));

            return;
        }
        addInfo("ZIP compressing [" + file + "] as [" + zippedTargetFile + "]");


        createMissingTargetDirsIfNecessary(zippedTargetFile);
        //构建压缩文件参数
        ZipParameters zipParameters = new ZipParameters();
        //设置压缩方法
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        //设置压缩级别
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);

        if (pwd != null && !pwd.trim().equalsIgnoreCase("")) {

            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

            // Streamed entries need their metadata set up front: the size is the source file's
            // byte length and the entry name is the source file name.
            zipParameters.setEntrySize(file.length());
            zipParameters.setFileNameInZip(file.getName());
        }

        InputStream fileIn = null;
        BufferedReader bos = null;
        ZipOutputStream out = null;
        try {
            fileIn = new FileInputStream(alivefile);
            bos = new BufferedReader(new InputStreamReader(fileIn));
            out = new ZipOutputStream(new FileOutputStream(zippedFile), pwd.toCharArray());
            out.putNextEntry(zipParameters);
            String content = null;
            while ((content = bos.readLine()) != null) {
                if (!TextUtils.isEmpty(content)) {
                    //对称解密
                    String deContent = EncryptUtil.desDecode(content, desKey);
                    if (!TextUtils.isEmpty(deContent)) {
                        // Keeps one decoded record per line, e.g. "abc" is written as "abc\n",
                        // while "abc\n" is written unchanged.
                        if (!deContent.endsWith("\n")) {
                            deContent += "\n";
                        }
                        // getBytes() uses the platform default charset.
                        out.write(deContent.getBytes());
                    }
                }
            }
            // Closing the entry and then the stream finalises the archive; nulling out stops the
            // finally block from closing it twice.
            out.closeEntry();
            out.close();
            out = null;
            mLogger.info("delete temp File：" + file.getName());
            // The source is deleted before the comment is written, so a failure while setting the
            // comment leaves the archive without a comment and the source already gone.
            file.delete();
            mLogger.info("delete temp File isExist:" + file.exists());
            // The comment is set by reopening the finished archive, because the streamed writer
            // above has already been closed.
            ZipFile zipFile = new ZipFile(zippedFile, pwd.toCharArray());
            if (comment != null && !comment.trim().equals("")) {
                zipFile.setComment(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close failures are ignored so that each remaining stream still gets a chance to
            // close.
            try {
                if (out != null) {
                    out.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * @param fileList
     * @param zipFileName      输出的压缩文件全路径
     * @param pwd              压缩密码
     * @param comment          压缩注释
     * @param folderIncludedIn
     */
    public void mixCompressList(List<File> fileList, String zipFileName, String pwd, String comment, String folderIncludedIn) {
        // Adds every existing file in the list to one archive, skipping missing ones. The target
        // is not deleted first, and the sources are kept.
        File targetFile = new File(zipFileName);
        createMissingTargetDirsIfNecessary(targetFile);
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        if (pwd != null && !pwd.trim().equalsIgnoreCase("")) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try {
            ZipFile zipFile = new ZipFile(zipFileName, pwd == null ? null : pwd.toCharArray());
            // Synchronous adds ensure the comment is set after all files are in.
            zipFile.setRunInThread(false);
            for (File file : fileList) {
                if (file.exists()) {
                    // .txt files are only logged here and are then added like any other file.
                    if (file.getName().endsWith(".txt")) {
                        mLogger.info("decodeTxtFile,txtFile = {},decodeFile={}", file.getName(), file.getName());
                        if (file == null || !file.exists()) {
                            continue;
                        }
                    }
                    zipFile.addFile(file, zipParameters);
                    mLogger.info("{}.addFile({})", zipFile.getFile().getName(), file.getName());
                }
            }
            if (comment != null && !comment.trim().equals("")) {
                zipFile.setComment(comment);
            }
        } catch (Throwable t) {
            // Any Throwable, including errors, is logged at info level and swallowed.
            mLogger.info("压缩异常:", t);
        }
    }

    /**
     * 解压文件
     * 自动创建文件夹,并获取文件夹内所有文件
     *
     * @param zipFile zip路径
     * @return
     * @throws ZipException
     */
    public File[] unCompress(String zipFile) throws ZipException {
        File f = new File(zipFile);
        // Extracts into the directory that contains the zip file itself.
        return unCompress(f, f.getParentFile().getAbsolutePath());
    }

    /**
     * 解压文件
     *
     * @param zipFile zip文件路径
     * @param destPath     解压路径
     * @return
     * @throws ZipException
     */
    public File[] unCompress(File zipFile, String destPath) throws ZipException {
        File zip = zipFile;

        ZipFile zipfile = new ZipFile(zip);
        // Rejects missing or corrupt archives before any destination directory is created.
        if (!zipfile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File dest = new File(destPath);
        if (!dest.exists()) {
            // mkdir creates only the last path level, so the parent of destPath is expected to
            // exist.
            dest.mkdir();
        }
        if (zipfile.isEncrypted()) {
            // the archive comment holds the password
            String password = zipfile.getComment();
            if (password != null && !password.trim().equalsIgnoreCase("")) {
                zipfile.setPassword(password.toCharArray());
            }
        }
        zipfile.extractAll(destPath);

        List<FileHeader> headerList = zipfile.getFileHeaders();
        List<File> extractedFileList = new ArrayList<>();
        // Maps each non-directory header onto the destination, e.g. entry "logs/a.txt" with
        // destPath "/d" gives "/d/logs/a.txt"; directory entries are left out of the result.
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(dest, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        return extractedFiles;
    }

}
