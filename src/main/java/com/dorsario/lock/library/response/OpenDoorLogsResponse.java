/*
 * Parses the lock's open-door log reply. The text before SUCCO is split on "::::" and '#' is
 * removed from each piece. A piece containing VT becomes the version from VT onward. Every other
 * piece splits on ':' into a twelve-digit year-to-minute time and a name. parseErrorCode fills
 * keyRecords through resolveOpenDoorLogs only when SUCCO appears after the first character.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.domain.TerminusKeyRecordEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取开门记录返回数据结果
 */
public class OpenDoorLogsResponse extends Response {

    public OpenDoorLogsResponse(String value) {
        super(value);
    }

    public TerminusKeyRecordEntity keyRecords;  //开锁记录

    @Override
    protected int parseErrorCode(String value) {

        int errorCode = 0;
        int sucIndex = value.indexOf("SUCCO");
        // SUCCO at index 0 is a format error, since no log text precedes it.
        if (sucIndex > 0) {
            keyRecords = resolveOpenDoorLogs(value);
            errorCode = keyRecords != null ? 0 : -2;
        } else {
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    public static TerminusKeyRecordEntity resolveOpenDoorLogs(String sourceValue) {
        // A new formatter per call reads times as yyyyMMddHHmm; a piece that fails to parse just
        // has a null time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        TerminusKeyRecordEntity keyRecord = null;

        if (sourceValue != null && sourceValue.indexOf("SUCCO") >= 0) {

            String value = sourceValue.substring(0, sourceValue.indexOf("SUCCO"));

            keyRecord = new TerminusKeyRecordEntity();
            String[] content = value.split("::::");

            for (int i = 0; i < content.length; i++) {

                Date time = null;
                String name = null;

                String recordItem = content[i];
                // Example: "#############:OnceOpen**" becomes ":OnceOpen**", splitting to an empty
                // time and the name "OnceOpen**", so the item keeps a null time.
                recordItem = recordItem.replaceAll("#", "");
                if (recordItem.contains("VT")) {
                    String version = recordItem.substring(recordItem.indexOf("VT"));
                    keyRecord.version = (version);
                } else {

                    String[] dataItem = recordItem.split(":");
                    try {
                        time = sdf.parse(dataItem[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A piece without ':' has no second element; the exception is caught and
                        // name stays null.
                        name = dataItem[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A piece yielding neither a time nor a name, such as an empty one, is
                    // skipped.
                    if (name != null || time != null) {
                        TerminusKeyRecordEntity.Item item = new TerminusKeyRecordEntity.Item(name, time);
                        keyRecord.items.add(item);
                    }
                }
            }
        }

        // Null when the input is null or has no SUCCO.
        return keyRecord;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCCO") || value.toUpperCase().contains("FAIL");
    }


    public TerminusKeyRecordEntity getKeyRecords() {
        return keyRecords;
    }

    /**
     * Runs the parser on a sample reply and prints the resulting entity.
     */
    public static void main(String[] args) {
        String result = "#VTCQ160719095::::#############:ForeverOpe::::#############:OnceOpen**::::#200081823051:8FC320key1::::#200081823051:8FC320key1::::#201607191541:张三#::::SUCCO";
        TerminusKeyRecordEntity entity;
        entity = resolveOpenDoorLogs(result);
        System.out.println(entity);


    }

}
