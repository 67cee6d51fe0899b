/*
 * Keeps two text files, "conf" and "exp", in one root directory and turns their JSON into settings
 * on the DAConfig singleton and an in-memory ExperimentResponse. putConf and putExp write a file
 * first, then parse it and stamp a modification time. initialize reads every file in the directory
 * and dispatches on its name, while getVariable loads the experiment file lazily when nothing is
 * in memory. The cached mExpResponse is state shared by parseExp, clearExp, saveDefaultValue and
 * the readers. Most methods lock the instance, but getVariables, isEmpty and saveDefaultValue do
 * not.
 */
package com.netease.mobidroid;

import android.text.TextUtils;

import com.netease.mobidroid.abtest.Experiment;
import com.netease.mobidroid.abtest.ExperimentResponse;
import com.netease.mobidroid.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Disk cache for the SDK configuration and the A/B test experiments.
 */
public class DiskBasedCache {

    private static final String TAG = "DA.DiskBasedCache";

    /**
     * The file names double as cache keys, and initialize matches directory entries against these
     * exact strings.
     */
    private static final String FILE_NAME_CONF = "conf";

    private static final String FILE_NAME_EXP = "exp";

    private final String mRootDirectory;

    /**
     * Parsed experiments and variables, or null when nothing has been loaded; parseExp fills this
     * object in place and returns it.
     */
    private ExperimentResponse mExpResponse;

    /**
     * Sentinel value that saveDefaultValue stores for a variable and isDefault recognizes.
     */
    private static final String DEFAULT_VARIABLE = "$DEFAULT";

    /**
     * 缓存目录地址初始化
     *
     * @param rootDirectory 缓存目录地址
     */
    public DiskBasedCache(String rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    /**
     * Returns "" when the file is missing; otherwise copies it byte by byte into memory and
     * decodes it with the platform default charset.
     */
    private synchronized String getResponseFromDisk(String key) {
        String result = "";
        // getFileForKey also creates the root directory if it is absent.
        File file = getFileForKey(key);
        if (!file.exists()) {
            return result;
        }
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream arrayOutputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            arrayOutputStream = new ByteArrayOutputStream();
            int data;
            while ((data = inputStream.read()) != -1) {
                arrayOutputStream.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (arrayOutputStream != null) {
                // Converted inside finally, so a read error still returns whatever bytes arrived
                // before it.
                result = arrayOutputStream.toString();
                arrayOutputStream.toString();
            }
        }
        return result;
    }

    /**
     * Creating the directory on every lookup means a following write through put never fails for a
     * missing parent.
     */
    public File getFileForKey(String key) {
        makeRootDirectory(mRootDirectory);
        return new File(mRootDirectory, key);
    }

    /**
     * Creates the given directory if it does not exist yet.
     */
    public static void makeRootDirectory(String mRootDirectory) {
        File file = new File(mRootDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * 解析配置
     *
     * @param content 配置内容
     */
    private void parseConf(String content) {

        // Applies only the recognized keys of the "sdk" object, and "autoLog" is accepted without
        // changing anything. Any exception ends parsing silently, keeping the settings already
        // applied.
        try {
            JSONObject conf = new JSONObject(content);
            JSONObject sdk = conf.optJSONObject("sdk");
            Iterator<String> it = sdk.keys();
            DAConfig config = DAConfig.getInstance();
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "enableABTest":
                        config.enableABTest(sdk.optBoolean(key));
                        break;
                    case "autoLog":
                        break;
                    case "pageLog":
                        config.enablePageLog(sdk.optBoolean(key));
                        break;
                    case "updateInterval":
                        // Converts hours to milliseconds, for example 0.5 becomes 0.5 * 3,600,000
                        // = 1,800,000 ms.
                        config.setUpdateInterval((long) (sdk.optDouble(key) * 60 * 60 * 1000));
                        break;
                    case "abTestInterval":
                        config.setAbTestInterval((long) (sdk.optDouble(key) * 60 * 60 * 1000));
                        break;
                    case "uploadInterval":
                        // Taken as a number and truncated; a non-numeric value gives NaN, which
                        // casts to 0 and so leaves the flush interval unchanged.
                        long interval = (long) sdk.optDouble(key);
                        if (interval != 0) {
                            config.setFlushInterval(interval);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析实验相关内容
     *
     * @param content 实验内容
     * @return 实验响应
     */
    private ExperimentResponse parseExp(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray experimentsJson = jsonObject.optJSONArray("experiments");
            // A missing "experiments" array yields an empty array rather than null.
            Experiment[] experiments = new Experiment[experimentsJson == null ? 0 : experimentsJson.length()];
            for (int i = 0; i < experiments.length; i++) {
                JSONObject experimentJson = experimentsJson.optJSONObject(i);
                Experiment experiment = new Experiment();
                experiment.setExperimentId(experimentJson.optString("experimentId"));
                experiment.setVersionId(experimentJson.optString("versionId"));
                JSONArray variables = experimentJson.optJSONArray("variables");
                // Each experiment's variable names; a missing list gives an empty array.
                String[] variableArray = new String[variables == null ? 0 : variables.length()];
                for (int j = 0; j < variableArray.length; j++) {
                    variableArray[j] = variables.optString(j);
                }
                experiment.setVariables(variableArray);
                experiments[i] = experiment;
            }
            JSONObject variablesJson = jsonObject.optJSONObject("variables");
            Iterator<String> keys = variablesJson.keys();
            Map<String, Object> variables = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                variables.put(key, variablesJson.opt(key));
            }
            // Both parts are stored only after both parsed, so an exception leaves the previous
            // response as it was.
            if (mExpResponse == null) {
                mExpResponse = new ExperimentResponse();
            }
            mExpResponse.setExperiments(experiments);
            mExpResponse.setVariables(variables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mExpResponse;
    }

    /**
     * 添加配置到缓存
     *
     * @param key   缓存Key
     * @param value 缓存Value
     * @throws Exception 写入异常
     */
    private synchronized void put(String key, String value) throws Exception {
        // A null value writes nothing. Otherwise the file is replaced wholesale, encoded with the
        // same default charset that getResponseFromDisk decodes with.
        if (value == null) {
            return;
        }
        File file = getFileForKey(key);
        BufferedOutputStream fos = new BufferedOutputStream(
                createOutputStream(file));
        try {
            fos.write(value.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Rejects a negative length, one larger than the bytes still unread, or one that does not fit
     * an int (3,000,000,000 fails the cast check). readFully then fails if the stream ends early.
     */
    static byte[] streamToBytes(CountingInputStream in, long length) throws IOException {
        long maxLength = in.bytesRemaining();
        if (length < 0 || length > maxLength || (int) length != length) {
            throw new IOException("streamToBytes length=" + length + ", maxLength=" + maxLength);
        }
        byte[] bytes = new byte[(int) length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    /**
     * Clears the cache. Deletes all cached files from disk.
     */
    public synchronized void clear() {
        // Only the files are deleted; mExpResponse stays in memory, so experiment readers keep
        // answering until clearExp runs.
        File[] files = new File(mRootDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        LogUtil.d(TAG, "Cache cleared.");
    }

    /**
     * 清楚实验缓存
     */
    public synchronized void clearExp() {
        // Memory is cleared first, so a later getVariable finds no file and returns null.
        mExpResponse = null;
        File file = getFileForKey(FILE_NAME_EXP);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stream factories used by put and initialize, package-private so subclasses can substitute
     * their own streams.
     */
    InputStream createInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    OutputStream createOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }


    /**
     * Input stream that counts the bytes read from it.
     */
    static class CountingInputStream extends FilterInputStream {
        /**
         * Expected total size; bytesRemaining is this minus what has been read so far.
         */
        private final long length;
        private long bytesRead;

        CountingInputStream(InputStream in, long length) {
            super(in);
            this.length = length;
        }


        long bytesRead() {
            return bytesRead;
        }


        long bytesRemaining() {
            return length - bytesRead;
        }

        @Override
        public int read() throws IOException {
            int result = super.read();
            // End of stream (-1) is not counted.
            if (result != -1) {
                bytesRead++;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                // Adds the number of bytes actually returned, which may be less than count.
                bytesRead += result;
            }
            return result;
        }
    }

    /**
     * 从磁盘读取配置到本地
     */
    public synchronized void getConfigFromDisk() {
        // Unlike initialize, this path does not update the config modification time.
        String content = getResponseFromDisk(FILE_NAME_CONF);
        if (!TextUtils.isEmpty(content)) {
            parseConf(content);
        }
    }

    /**
     * 获取实验内容
     *
     * @return 返回实验内容
     */
    public synchronized Experiment[] getExperiments() {
        // Reads memory only; it never loads the experiment file the way getVariable does.
        if (mExpResponse != null) {
            return mExpResponse.getExperiments();
        }
        return null;
    }

    /**
     * 获取相关变量的变量值
     *
     * @return 返回变量值
     */
    public synchronized Object getVariable(String key) {
        // Lazy load, so the first lookup after clearing memory or before initialize still sees
        // what is on disk.
        if (mExpResponse == null) {
            String expContent = getResponseFromDisk(FILE_NAME_EXP);
            if (!TextUtils.isEmpty(expContent)) {
                mExpResponse = parseExp(expContent);
            }
        }
        // Null when there is no response, no variable map, or no entry for the key.
        return mExpResponse == null ? null : mExpResponse.getVariables() == null ? null : mExpResponse.getVariables().get(key);
    }

    /**
     * 获取所有的变量和变量值
     *
     * @return all variables and values
     */
    public Map<String, Object> getVariables() {
        // Returns the live map from memory without locking or loading from disk.
        return mExpResponse == null ? null : mExpResponse.getVariables();
    }


    /**
     * Initializes the DiskBasedCache
     * by scanning for all files currently in the specified root directory. Creates the root
     * directory if necessary.
     */
    public synchronized void initialize() {
        // A missing directory is created and the method returns, since a new directory holds
        // nothing to load.
        File rootDirectory = new File(mRootDirectory);
        if (!rootDirectory.exists()) {
            if (!rootDirectory.mkdirs()) {
                LogUtil.e(TAG, "Unable to create cache dir " + rootDirectory.getAbsolutePath());
            }
            return;
        }

        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                // The file length is the expected size, so streamToBytes must read exactly that
                // many bytes.
                long entrySize = file.length();
                CountingInputStream cis = new CountingInputStream(
                        new BufferedInputStream(createInputStream(file)), entrySize);
                String result;
                try {
                    result = new String(streamToBytes(cis, entrySize));
                } finally {
                    cis.close();
                }
                if (!TextUtils.isEmpty(result)) {
                    // Each recognized file also records its own on-disk timestamp as the
                    // modification time; any other file name is ignored.
                    switch (file.getName()) {
                        case FILE_NAME_CONF:
                            parseConf(result);
                            DAConfig.getInstance().setConfigModTime(file.lastModified());
                            break;
                        case FILE_NAME_EXP:
                            mExpResponse = parseExp(result);
                            DAConfig.getInstance().setExpModTime(file.lastModified());
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 判断变量是否有默认值或者本地没有变量对应的新的变量值
     * @param value 变量
     * @return 有默认值或者本地没有变量值
     */
    public boolean isDefault(Object value) {
        // True only for a String equal to "$DEFAULT"; any other type or text is false.
        return value != null && DEFAULT_VARIABLE.equals(value);
    }

    public boolean isEmpty() {
        // Checks memory only, so a file on disk that has not been loaded still counts as empty.
        return mExpResponse == null;
    }

    /**
     * 添加配置
     *
     * @param content 配置内容
     */
    public synchronized void putConf(String content) {
        // Null content is ignored entirely, with no write, parse or timestamp.
        if (content == null) return;
        try {
            // Writing comes before parsing, so a failed write skips parsing and memory keeps
            // matching the old file.
            put(FILE_NAME_CONF, content);
            parseConf(content);
            // The current clock is used here, while initialize uses the file's lastModified.
            DAConfig.getInstance().setConfigModTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加实验
     *
     * @param content 实验配置
     */
    public synchronized void putExp(String content) {
        if (content == null) return;
        try {
            put(FILE_NAME_EXP, content);
            mExpResponse = parseExp(content);
            DAConfig.getInstance().setExpModTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录变量的默认值
     *
     * @param key 变量Key
     */
    public void saveDefaultValue(String key) {
        // Marks the key with the sentinel and persists the whole response through putExp, which
        // rewrites the file and re-parses it into the same object. For example {"color":"red"}
        // plus "size" becomes {"color":"red","size":"$DEFAULT"}.
        if (mExpResponse == null) {
            mExpResponse = new ExperimentResponse();
        }
        Map<String, Object> variables = mExpResponse.getVariables() == null ? new HashMap<>() : mExpResponse.getVariables();
        variables.put(key, DEFAULT_VARIABLE);
        mExpResponse.setVariables(variables);
        putExp(mExpResponse.toJsonString());
    }

    /**
     * 获取某个变量可以用的实验
     *
     * @param variable 变量
     * @return 含有变量的相关实验
     */
    public synchronized Experiment getTargetExp(String variable) {
        // Scans the in-memory experiments in order and stops at the first whose variable list
        // contains the name.
        Experiment[] experiments = getExperiments();
        int length = experiments == null ? 0 : experiments.length;
        int i;
        for (i = 0; i < length; i++) {
            Experiment experiment = experiments[i];
            String[] experimentVariables = experiment.getVariables();
            int variableLength = experimentVariables == null ? 0 : experimentVariables.length;
            boolean exist = false;
            for (int j = 0; j < variableLength; j++) {
                if (experimentVariables[j].equals(variable)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                break;
            }
        }
        // i stops at the matching index after a break, or reaches length when no experiment
        // matched, which yields null.
        if (i < length) {
            return experiments[i];
        }
        return null;
    }
}
