// Stand-in for a classic lock's firmware loader (LockDevice's SPP side): it takes the upgrade command (op 97), then the
// Intel HEX records of the EEPROM image and of the code image, checks each record and each whole image (length, CRC).
package lockdevice;

import com.dorsario.lock.library.util.Unit8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The upgrade command is the usual 48 encrypted chars, plain text "9" secret(6) ... "7", then clear chars. Each
 * image starts with a 16-byte header, little-endian: CRC-16/CCITT of bytes 4..end at 0-1, 0xFFFF at 2-3, version
 * at 4-5, the image length in 4-byte words at 6-7. Each record gets "upeesucc"/"upcosucc" (or "...fail" when its
 * checksum is wrong); the record that completes an image gets "...succ...finish", or "...tifail" if its CRC is wrong.
 */
public class LockFirmware {

    private static final int IDLE = 0;
    private static final int EEPROM = 1;
    private static final int CODE = 2;

    private int phase = IDLE;
    private final byte[] image = new byte[0x10000 + 0xFF];
    private int imageBytes;
    private int imageLength;
    private byte[] code;
    private final List<String> records = new ArrayList<>();

    /** The records taken in the last upgrade, in order. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    /** The version in the installed code image's header; 0 before any upgrade. */
    public synchronized int version() {
        return code == null ? 0 : (code[4] & 0xFF) | (code[5] & 0xFF) << 8;
    }

    /** The lock's answer to a frame that is the upgrade command or, during an upgrade, a record; otherwise null. */
    synchronized String answer(String frame, String secret) {
        if (frame.startsWith(":")) {
            return phase == IDLE ? null : record(frame);
        }
        if (frame.length() < 48) {
            return null;
        }
        String key = secret + secret + secret.substring(0, 4);
        String plain;
        try {
            plain = Unit8.DecryStrHex(frame.substring(0, 16), key) + Unit8.DecryStrHex(frame.substring(16, 32), key)
                    + Unit8.DecryStrHex(frame.substring(32, 48), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!plain.startsWith("9" + secret) || plain.charAt(47) != '7') {
            return null;
        }
        phase = EEPROM;
        records.clear();
        newImage();
        return "UPDATASUCC";
    }

    private String record(String frame) {
        String prefix = phase == EEPROM ? "upee" : "upco";
        byte[] r = parse(frame);
        if (r == null) {
            return prefix + "fail";
        }
        records.add(frame);
        int length = r[0] & 0xFF;
        int address = (r[1] & 0xFF) << 8 | (r[2] & 0xFF);
        // Only data records (type 00) reach the image; Intel HEX end-of-file and extended-address
        // records pass the checksum check and are kept in records, but they change nothing, so
        // every address stays within 16 bits.
        if (r[3] == 0x00) {
            System.arraycopy(r, 4, image, address, length);
            imageBytes += length;
            if (address == 0 && length >= 8) {
                imageLength = ((image[6] & 0xFF) | (image[7] & 0xFF) << 8) * 4;
            }
        }
        if (imageLength == 0 || imageBytes < imageLength) {
            return prefix + "succ";
        }
        byte[] done = Arrays.copyOf(image, imageLength);
        newImage();
        if (crc16(done, 4, done.length) != ((done[0] & 0xFF) | (done[1] & 0xFF) << 8)) {
            return prefix + "tifail";
        }
        if (phase == EEPROM) {
            phase = CODE;
        } else {
            code = done;
            phase = IDLE;
        }
        return prefix + "succ" + prefix + "finish";
    }

    private void newImage() {
        Arrays.fill(image, (byte) 0xFF);
        imageBytes = 0;
        imageLength = 0;
    }

    /** ":LLAAAATT<data>CC" as bytes, or null if it is malformed or its checksum is wrong. */
    private static byte[] parse(String record) {
        if (record.length() < 11 || record.length() % 2 == 0) {
            return null;
        }
        byte[] bytes = new byte[(record.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(record.charAt(1 + 2 * i), 16);
            int lo = Character.digit(record.charAt(2 + 2 * i), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) (hi << 4 | lo);
            sum += bytes[i];
        }
        return bytes.length == (bytes[0] & 0xFF) + 5 && (sum & 0xFF) == 0 ? bytes : null;
    }

    private static int crc16(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        return crc;
    }
}
