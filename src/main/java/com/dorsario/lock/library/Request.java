/*
 * Base for commands sent to a lock over Bluetooth: a subclass supplies the plain text through
 * buildPlainData, getBody encrypts it, and iterator cuts the resulting bytes into 17-byte chunks.
 * The constructor takes either a 64-character cipher string, which is resolved into the lock MAC
 * address, pairing uuid and secret, or a bare MAC address. In the second case uuid and secret stay
 * null until setUUID and setSecret are called. The request id is split into a one-character
 * operation code and the rest as payload. getBody needs the secret to be set, because it builds
 * the encryption key from it.
 */
package com.dorsario.lock.library;

import android.util.Log;

import com.dorsario.lock.library.domain.TerminusCipherToKeyEntity;
import com.dorsario.lock.library.util.Unit8;
import com.dorsario.lock.library.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public abstract class Request {

    /**
     * Also used as the log tag by Response.
     */
    public static final String TAG = "BluetoothGatt";

    /**
     * Two-character ids; the constructor splits any id into its first character and the rest, so
     * "05" yields operation code "0" and payload "5".
     */
    public static final String ID_MODIFY_PASSWORD = "01";
    public static final String ID_OPEN_DOOR_LOGS = "03";
    public static final String OPEN_DOOR_ID = "05";
    public static final String ID_GARATE_STATUS = "07";
    public static final String ID_PAIR_LOCK_ID = "08";
    public static final String PAIR_LOCK_ID = "09";
    public static final String ID_PAIRED_USERS = "17";
    public static final String ID_DELETE_SINGLE_PAIRED_USER = "18";
    public static final String ID_DELETE_ALL_PAIRED_USER = "19";
    public static final String ID_DISABLE_PAIRED_USER = "20";
    public static final String ID_ENABLE_PAIRED_USER = "21";
    public static final String ID_BT_MODULE_RESET = "12";
    public static final String ID_MODIFY_OPEN_DOOR_PASSWORD = "22";
    public static final String ID_PERFECT_INFORMATION = "16";
    public static final String ID_GET_WECHAT_ADDRESS = "88";
    public static final String ID_FACTORY_RESET = "89";
    public static final String ID_NOTIFICATION_UPGRADE = "97";

    public static final String ID_INIT_NFC_ACCESS_CONTROL = "44";
    public static final String ID_READ_NFC_ACCESS_CONTROL = "43";
    // 格式化sdf
    protected static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(
            "MMddHHmm");
    /**
     * SimpleDateFormat is not thread-safe, so these shared static instances should be used from
     * one thread at a time; yyMMddHHmm yields ten digits, two each for year, month, day, hour and
     * minute.
     */
    protected static final SimpleDateFormat yearMonthDayTimeFormat = new SimpleDateFormat(
            "yyMMddHHmm");
    private final TerminusCipherToKeyEntity cipherToKeyEntity;
    private final String operationCode;
    private final String payload;
    /**
     * uuid and secret come from the cipher, or stay null for a MAC-address request until the
     * setters run.
     */
    private String uuid;
    private String secret;
    private final String lockMacAddress;
    private final String requestId;
    /**
     * Construction time in milliseconds, read back through getOptionStartTime.
     */
    private long optionStartTime ;

    /**
     * @param cipherKey 锁的 mac 地址，或 64 位的 cipher 字符串
     * @param requestId 指令 id
     */
    public Request(String cipherKey, String requestId) {
        this.requestId = requestId;

        // Only a non-null string of exactly 64 characters is parsed as a cipher; anything else,
        // including null, is kept as the MAC address.
        if (cipherKey != null && cipherKey.length() == 64) {
            // 解析 cipher 字符串
            this.cipherToKeyEntity = Utils.resolveRemoteCipher(cipherKey);
            if (TslBluetoothManager.DEBUG_LOG()) Log.i(TAG, "cipherToKeyEntity: "
                    + cipherToKeyEntity.toString());
            this.lockMacAddress = cipherToKeyEntity.getmLockAddress();
            uuid = cipherToKeyEntity.getmPairAddress();
            secret = cipherToKeyEntity.getmPassword();

            // requestId must have at least one character, or substring throws; both branches split
            // it the same way.
            operationCode = requestId.substring(0, 1);
            payload = requestId.substring(1);
            
        } else {
            // 直接传入的 macAddress
            this.lockMacAddress = cipherKey;
            this.cipherToKeyEntity = null;

            operationCode = requestId.substring(0, 1);
            payload = requestId.substring(1);
        }

        optionStartTime = System.currentTimeMillis();
    }

    /**
     * 加密前 48 个字符并追加结束标记
     * 
     * @return 发送的数据
     */
    public byte[] getBody() {

        // buildPlainData must return at least 48 characters, since the three blocks below take
        // fixed 16-character slices.
        String plainText = buildPlainData();
        if (TslBluetoothManager.DEBUG_LOG()) Log.i(TAG, "sendData before encode: "
                + plainText);

        final String toEncode = plainText;
        // 密文密钥
        String secret = getSecret();
        // The key repeats the secret twice and adds its first four characters, so a 6-character
        // secret gives a 16-character key; a null secret, or one shorter than 4 characters, makes
        // substring throw.
        String password = secret + secret + secret.substring(0, 4);

        String firstBlock = Unit8.EncryStrHex(toEncode.substring(0, 16), password);
        String secondBlock = Unit8.EncryStrHex(toEncode.substring(16, 32), password);
        String thirdBlock = Unit8.EncryStrHex(toEncode.substring(32, 48), password);

        // Characters from position 48 onward are sent unencrypted.
        String remains = toEncode.substring(48);
        String update = firstBlock + secondBlock + thirdBlock + remains;
        // The suffix is the control character with code 11 followed by "|}~".
        String suffix = String.valueOf((char)11) + "|}~";
        String result = update + suffix;

        if (TslBluetoothManager.DEBUG_LOG()) Log.i(TAG, "sendData after encode: " + result);

        // getBytes uses the platform default charset.
        return result.getBytes();
    }

    public String getRequestId() {
        return requestId;
    }

    protected String getOperationCode() {
        return operationCode;
    }

    protected String getPayload() {
        return payload;
    }

    public String getUUID() {
        return uuid;
    }

    protected String getSecret() {
        return secret;
    }

    protected String formatTimestamp() {
        return monthDayTimeFormat.format(new Date());
    }

    protected abstract String buildPlainData();

    public String getLockMacAddress() {
        return lockMacAddress;
    }

    public TerminusCipherToKeyEntity getCipherToKeyEntity() {
        return cipherToKeyEntity;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * @return a chunk iterator
     */
    public Iterator<byte[]> iterator() {
        // Each call rebuilds and re-encrypts the body through getBody, so one iterator should
        // serve a whole send.
        return new ChunkIterator(getBody());
    }
    
    /**
     * 按每块 17 字节切分数据
     */
    protected class ChunkIterator implements Iterator<byte[]> {

        private byte[] data;

        public ChunkIterator(byte[] data) {
            this.data = data;
        }
        
        @Override
        public boolean hasNext() {
            return offset < data.length;
        }

        int offset = 0;
        public byte[] nextChunk(){
            // Every chunk is 17 bytes except possibly the last: a 40-byte body gives 17, 17 and 6,
            // because at offset 34 the limit 51 exceeds 40 and becomes 40 minus 34.
            int limit = offset + 17;
            if(limit > data.length){
                limit = data.length - offset;
            }else{
                limit = 17;
            }
            
            byte[] out = new byte[limit];
            System.arraycopy(data, offset, out, 0, limit);
            // offset advances by 17 even after a short final chunk; hasNext then returns false
            // because offset has passed the length.
            offset += 17;
            return out;
        }
        
        @Override
        public byte[] next() {
            return nextChunk();
        }

        /**
         * remove does nothing.
         */
        @Override
        public void remove() {
        }
    }
    
    /**
     * Returns the same address as getLockMacAddress.
     */
    public String getTargetAddress() {
        return lockMacAddress;
    }
    
    public long getOptionStartTime() {
        return optionStartTime;
    }
}
