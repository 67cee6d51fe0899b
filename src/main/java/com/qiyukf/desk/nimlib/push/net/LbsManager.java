package com.qiyukf.desk.nimlib.push.net;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.config.Servers;
import com.qiyukf.desk.nimlib.log.NimLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 长连接地址：向 LBS 查询 {"common":{"link.default":["host:port",...],"nos.download":"..."}}，
 * 查询失败时用默认地址
 */
public class LbsManager {

    public static class IPAddress {
        public final String ip;
        public final int port;

        IPAddress(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        static IPAddress parse(String address) {
            int i = address.lastIndexOf(':');
            return new IPAddress(address.substring(0, i), Integer.parseInt(address.substring(i + 1)));
        }
    }

    private static final LbsManager instance = new LbsManager();

    private String[] links;
    private int linkIndex;
    private String nosdl;

    public static LbsManager sharedInstance() {
        return instance;
    }

    /**
     * Called on the connect path (not the main thread): asks LBS once, then walks its list.
     */
    public synchronized IPAddress getLinkAddress() {
        if (links == null) {
            fetch();
        }
        if (links == null || links.length == 0) {
            links = new String[]{Servers.getLink()};
        }
        return IPAddress.parse(links[linkIndex % links.length]);
    }

    /**
     * The current link failed before the handshake: the next one is tried.
     */
    public synchronized void resetLinkAddress() {
        linkIndex++;
    }

    public synchronized void resetAll() {
        links = null;
        linkIndex = 0;
        nosdl = null;
    }

    public String getNosdlAddress() {
        return nosdl;
    }

    private void fetch() {
        HttpURLConnection conn = null;
        try {
            String account = SDKCache.getAccount();
            String url = Servers.getLBS() + "?k=" + URLEncoder.encode(TextUtils.isEmpty(SDKCache.getAppKey()) ? ""
                    : SDKCache.getAppKey(), "UTF-8") + "&id=" + URLEncoder.encode(account == null ? "" : account, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject common = new JSONObject(out.toString("UTF-8")).getJSONObject("common");
            JSONArray array = common.getJSONArray("link.default");
            String[] list = new String[array.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = array.getString(i);
            }
            links = list;
            linkIndex = 0;
            nosdl = common.optString("nos.download", null);
        } catch (Exception e) {
            NimLog.w("core", "lbs request failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
