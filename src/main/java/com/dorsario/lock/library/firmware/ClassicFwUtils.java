/*
 * Reads firmware for a classic Bluetooth lock upgrade from local Intel HEX text files and packs it
 * into a TerminusFirmwareBean. getUpgradData reads the data file and the optional code file
 * through readRecords. readRecords checks every line with parseRecord and keeps the uppercased
 * line text, not the parsed bytes. A bad record, a read error or a missing end record makes the
 * whole result null, so a caller never gets a partly read file. getLocalFirmwareFiles only lists
 * candidate paths and does no parsing.
 */
package com.dorsario.lock.library.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.library.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 经典蓝牙（SPP）门锁升级的本地固件读取。
 * 固件文件为 Intel HEX 文本：每行一条记录 ":LLAAAATT<数据>CC"，以结束记录 ":00000001FF" 收尾。
 * 每条记录即一个发送包；列表最后一项是结束记录，发送前由调用方去掉。
 */
public class ClassicFwUtils {

    /**
     * Matched against the type byte, record[3], of each parsed record.
     */
    private static final int RECORD_TYPE_EOF = 0x01;

    /**
     * 目录下的固件文件路径（按文件名排序）；目录不存在时为 null。
     */
    public static List<String> getLocalFirmwareFiles(File dir) {
        // listFiles gives null when dir is missing, is not a directory or cannot be read; an empty
        // directory gives an empty list instead.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // File sorts by path name, so the returned order is lexicographic; subdirectories are
        // dropped below.
        Arrays.sort(files);
        List<String> paths = new ArrayList<>();
        for (File f : files) {
            if (f.isFile()) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * 组装升级数据：升级命令 + EEPROM 包 + 程序包。任一文件缺失或记录校验错误时返回 null。
     * 没有程序文件时只升级 EEPROM。
     */
    public static TerminusFirmwareBean getUpgradData(String lockMac, Context context, String dataFilePath, String codeFilePath) {
        List<String> eppList = readRecords(dataFilePath);
        if (eppList == null) {
            return null;
        }
        List<String> codeList = null;
        if (!TextUtils.isEmpty(codeFilePath)) {
            codeList = readRecords(codeFilePath);
            if (codeList == null) {
                return null;
            }
        }
        TerminusFirmwareBean bean = new TerminusFirmwareBean();
        // The upgrade command is built for lockMac and stored next to both record lists; codeList
        // stays null when only EEPROM is upgraded.
        bean.setEpCodeStr(Utils.getUpgradAutoLockData(context, lockMac, false));
        bean.setEppList(eppList);
        bean.setCodeList(codeList);
        return bean;
    }

    /**
     * 读出文件的全部记录，结束记录为最后一项；空行忽略。
     */
    private static List<String> readRecords(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        List<String> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming drops surrounding spaces so they do not change the length checks in
                // parseRecord.
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                byte[] record = parseRecord(line);
                if (record == null) {
                    return null;
                }
                // The text is stored uppercased because each record is sent as it stands, so
                // lowercase hex in the file yields the same packets.
                records.add(line.toUpperCase());
                // Byte 3 is the record type. Reading stops at the first end record, so anything
                // after it is ignored and the end record is the last list item.
                if ((record[3] & 0xFF) == RECORD_TYPE_EOF) {
                    return records;
                }
            }
        } catch (IOException e) {
            return null;
        }
        // 没有结束记录：文件不完整
        return null;
    }

    /**
     * 记录的字节（长度、地址、类型、数据、校验和）；格式或校验和错误时为 null。
     */
    private static byte[] parseRecord(String line) {
        // 11 characters is the shortest record: the colon plus 5 bytes (length, two address bytes,
        // type, checksum) as 10 hex digits. A colon plus pairs of hex digits always gives an odd
        // length.
        if (line.length() < 11 || line.charAt(0) != ':' || line.length() % 2 == 0) {
            return null;
        }
        byte[] bytes = new byte[(line.length() - 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(line.charAt(1 + 2 * i), 16);
            int lo = Character.digit(line.charAt(2 + 2 * i), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        // The length byte counts only data bytes, so the record holds it plus 5 others;
        // ":0100000041BE" has 6 bytes and length 1.
        if (bytes.length != (bytes[0] & 0xFF) + 5) {
            return null;
        }
        int sum = 0;
        for (byte b : bytes) {
            // Bytes are signed, but the low 8 bits of the sum match an unsigned sum. For
            // ":0100000041BE", 01+00+00+00+41 = 42, and adding BE gives 100, so the low byte is 0
            // and the record passes.
            sum += b;
        }
        return (sum & 0xFF) == 0 ? bytes : null;
    }
}
