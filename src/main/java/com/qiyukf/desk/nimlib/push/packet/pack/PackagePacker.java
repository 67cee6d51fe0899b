/*
 * Frames outgoing requests and manages the keys that protect the connection. A random 16-byte
 * stream key is made at construction and on reset; decryption with it works at once, but outgoing
 * packets stay plain until setReady builds the encrypting cipher. generateFirstPacket carries that
 * key along with the first request, RSA-encrypted with a public key that loadRsaPublicKey takes
 * from a CRC-checked cache file or else from a bundled app asset. packRequest writes a header and
 * body into a Pack, compressing bodies of 1024 bytes or more, then encrypts the result once ready.
 */
package com.qiyukf.desk.nimlib.push.packet.pack;

import android.content.Context;

import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.config.ServerConfig;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.utils.string.HexDump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.Cipher;

import app.crypto2.Rc4Cipher;
import codec.CompressUtil;

/**
 * 打包请求使用的压缩算法和加密算法
 */
public class PackagePacker {
    /**
     * Bodies at or above this size are compressed in packRequest unless the header is already
     * marked compressed.
     */
    private final int PACKET_COMPRESS_SIZE  = 1024;
    private final int KEY_VERSION           = 0;

    private byte[]      rc4Key          = null;
    private Rc4Cipher   rc4Encrypt;
    private Rc4Cipher   rc4Decrypt;
    /**
     * Taken from the loaded key file or asset; stays 0 if nothing loads.
     */
    private int         keyVersion      = 0;
    /**
     * Stays null when no key loads; the cipher init in rsaEncrypt then fails and that method
     * returns null.
     */
    private PublicKey   publicKey       = null;
    private Context context;

    private static final String LINK_PK_NAME            = "bbgsvirgin";
    private static final String LINK_PK_NAME_TEST       = "bbgsvirgin2";
    private static final String LINK_PK_NAME_INNER      = "bbgsvirgin4";
    private static final String LINK_PK_NAME_TEST_INNER = "bbgsvirgin3";
    private static final String LINK_PK_ASSET           = "keystore_unicorn";
    private static final String LINK_PK_ASSET_TEST      = "keystore_unicorn2";

    public PackagePacker(Context context) {
        this.context = context;
        // The stream key is created before the RSA key is loaded; the two steps do not depend on
        // each other.
        initRC4Key();
        loadRsaPublicKey();
    }

    public void reset() {
        initRC4Key();
    }

    public void initRC4Key() {
        byte[] key = new byte[16];

        SecureRandom random = new SecureRandom(SecureRandom.getSeed(32));
        random.nextBytes(key);
        rc4Key = key;
        // Clearing the encrypting cipher makes ready() false, so packRequest sends plain packets
        // until setReady runs again with the new key.
        rc4Encrypt = null;
        // Incoming data is decrypted with the new key straight away.
        rc4Decrypt = new Rc4Cipher(rc4Key);
    }

    public Pack packRequest(PacketHeader header, ByteBuffer body) {
        Pack out = new Pack();
        ByteBuffer tmp = body;
        // The body's limit is taken as its length, so the body is expected to span index 0 to its
        // limit.
        int len = body.limit();

        // Body 大于1K 压缩
        if (len >= PACKET_COMPRESS_SIZE && !header.isCompressed()) {
            ByteBuffer compress = CompressUtil.compress(body);
            tmp = compress;
            len = compress.limit();
            header.setCompressed();
        }
        // The length covers the header plus the final, possibly compressed, body and must be set
        // before the header is marshalled; e.g. if header.size() is 20 and compression gives 800
        // bytes, the length is 820.
        header.setPacketLength(header.size() + len);

        out.putMarshallable(header);
        out.putBuffer(tmp);

        NimLog.core("send " + header);
        // Encryption happens after logging, in place on the Pack's bytes.
        encrypt(out);
        return out;
    }

    private void encrypt(Pack out) {
        if (rc4Encrypt != null) {
            // getBuffer's duplicate shares the Pack's backing array, so transforming it in place
            // changes the Pack itself; only the first size() bytes are processed.
            byte[] buffer = out.getBuffer().array();
            rc4Encrypt.transform(buffer, 0, out.size());
        }
    }

    public void decrypt(byte[] src, int offset, int byteCount) {
        rc4Decrypt.transform(src, offset, byteCount);
    }

    public boolean ready() {
        return rc4Encrypt != null;
    }

    public void setReady() {
        // Built from the same key as the decrypting cipher; from here on packRequest encrypts
        // every packet.
        rc4Encrypt = new Rc4Cipher(rc4Key);
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    /**
     * Returns null when link is null or the RSA step fails.
     */
    public byte[] generateFirstPacket(Request link) {
        if (link == null) {
            return null;
        }

        Pack out = new Pack();
        // Plaintext layout is the length-prefixed stream key, then the header, then the request
        // body; this packet is protected only by RSA, not by the stream cipher.
        out.putVarbin(rc4Key);
        Pack body = link.packRequest();
        PacketHeader header = link.getPacketHeader();
        header.setPacketLength(header.size() + body.size());
        out.putMarshallable(header);
        out.putBuffer(body.getBuffer());
        return rsaEncrypt(out.getBuffer().array(), 0, out.size());
    }

    /**
     * Skips saving when p is null or its CRC32 differs from crc. The file is written as an 8-byte
     * CRC, a 4-byte version and the X.509-encoded key, the layout loadKeyFrom reads when checkCrc
     * is true.
     */
    public void saveRsaPublicKey(int version, byte[] p, long crc) {
        if (p == null || !checkCrc(p, crc)) {
            return;
        }

        try {
            BigInteger modulus = new BigInteger(p);
            BigInteger exponent = new BigInteger("10001", 16);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pulicKey = keyFactory.generatePublic(publicKeySpec);
            byte[] raw = pulicKey.getEncoded();

            // 12 extra bytes hold the 8-byte CRC and the 4-byte version.
            ByteBuffer buf = ByteBuffer.allocate(raw.length + 12);
            buf.putLong(crc);
            buf.putInt(version);
            buf.put(raw);

            File file = new File(keyPath());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(new File(keyPath()));
            try {
                fos.write(buf.array(), 0, buf.capacity());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Any failure deletes the file, so a partial write is never loaded later and loading
            // falls back to the asset.
            new File(keyPath()).delete();
            e.printStackTrace();
        }
    }

    public void removePublicKey() {
        new File(keyPath()).delete();
    }

    private byte[] rsaEncrypt(byte[] src, int offset, int count) {
        if (src == null || offset < 0 || count < 0 || offset + count > src.length) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Plaintext is split into pieces of at most 117 bytes, each encrypted into a 128-byte
            // slot; e.g. count 300 gives (299)/117+1 = 3 blocks and a 384-byte result, with pieces
            // of 117, 117 and 66 bytes.
            int blockCount = (count - 1) / 117 + 1;
            byte[] result = new byte[blockCount * 128];
            int fill = 0;
            int totalBlock = 0;
            while (offset < count) {
                fill = Math.min(count - totalBlock * 117, 117);
                byte[] buf = cipher.doFinal(src, offset, fill);
                System.arraycopy(buf, 0, result, totalBlock * 128, buf.length);
                totalBlock++;
                offset += fill;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private void loadRsaPublicKey() {
        // In inner-server mode this may first write a key file from the cached addresses.
        checkInnerKey();

        // if we have an already saved public key, just use it
        InputStream is = null;
        File keyFile = new File(keyPath());
        try {
            if (keyFile.exists()) {
                is = new FileInputStream(keyFile);
            }

            // A saved file is used only if it parses and passes its CRC check; otherwise the
            // bundled asset is read, without a CRC.
            if (is != null && loadKeyFrom(is, true)) {
                return;
            }

            is = context.getAssets().open(getLinkPK(true));
            loadKeyFrom(is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean loadKeyFrom(InputStream is, boolean checkCrc) {
        // The key data is read with a single read call of at most 256 bytes.
        byte[] buf = new byte[256];
        try {
            int read = is.read(buf);
            long crc = 0;
            ByteBuffer wbuf = ByteBuffer.wrap(buf);
            // Saved files begin with an 8-byte CRC; asset data begins directly with the version.
            if (checkCrc) {
                crc = wbuf.getLong();
                read -= 8;
            }

            keyVersion = wbuf.getInt();
            // 处理异常的pk
            if (keyVersion < 0) {
                return false;
            }
            read -= 4;
            // The bytes left after the CRC and version are the encoded key.
            byte[] pk = new byte[read];
            wbuf.get(pk);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pk);
            publicKey = keyFactory.generatePublic(publicKeySpec);
            if (checkCrc) {
                RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                // The CRC is checked against the modulus bytes, the same data saveRsaPublicKey
                // checks before saving; on a mismatch the file is deleted and no key is kept.
                if (!checkCrc(rsaPublicKey.getModulus().toByteArray(), crc)) {
                    removePublicKey();
                    publicKey = null;
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private boolean checkCrc(byte[] p, long crc) {
        boolean result = false;
        if (p != null) {
            Checksum ck = new CRC32();
            ck.update(p, 0, p.length);
            if (crc == ck.getValue()) {
                result = true;
            }
        }
        return result;
    }

    private final String getLinkPK(boolean asset) {
        // Inner-server names are the same for asset and file; dev and default modes use separate
        // names for the asset and the cached file.
        if (ServerConfig.innerServer()) {
            return ServerConfig.innerTest() ? LINK_PK_NAME_TEST_INNER : LINK_PK_NAME_INNER;
        }

        if (ServerConfig.devServer()) {
            return asset ? LINK_PK_ASSET_TEST : LINK_PK_NAME_TEST;
        }

        return asset ? LINK_PK_ASSET : LINK_PK_NAME;
    }

    private String keyPath() {
        // The cache file name depends on the server mode, so each mode keeps its own key file.
        return AppDirs.cacheDir + "/" + getLinkPK(false);
    }

    /**
     * 内部服务器环境下，若本地无公钥文件，则保存缓存地址中的公钥
     */
    private void checkInnerKey() {
        if (!ServerConfig.innerServer()) {
            return;
        }
        File file = new File(keyPath());
        if (file.exists()) {
            return;
        }
        // The key comes as a hex string from the cached addresses; its CRC is computed here so the
        // check in saveRsaPublicKey passes, and it is saved as version 0.
        String address = SDKCache.getAddresses().publicKey;
        byte[] key = HexDump.restoreBytes(address);
        Checksum ck = new CRC32();
        ck.update(key, 0, key.length);
        long crc = ck.getValue();
        saveRsaPublicKey(0, key, crc);
    }
}
