/*
 * Turns a reply listing paired users into entities. parseErrorCode requires "SUCC" past position
 * 13 and then calls resolveKeyUserData. That method splits the text on ":::", drops the first
 * segment, and decodes each remaining segment into an id, two flags, a name and a six-digit slot
 * label. It returns null for empty text or text without ":::". The resulting list is kept in a
 * public field that is also exposed by a getter.
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.domain.TerminusPairedUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析已配对用户信息
 */
public class PairedUsersResponse extends Response {

    /**
     * Null when no ":::" separator was found.
     */
    public List<TerminusPairedUserEntity> keyUserEntities;

    public PairedUsersResponse(String mReturn) {
        super(mReturn);
    }

    @Override
    protected int parseErrorCode(String data) {
        int errorCode = 0;
        int index = data.indexOf("SUCC");
        if(index>13){
            keyUserEntities = resolveKeyUserData(data);
        }else{
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    public static List<TerminusPairedUserEntity> resolveKeyUserData (String retData){
        if(!TextUtils.isEmpty(retData)&&retData.contains(":::")){
            String[] tmpArray = retData.split(":::");
            if(tmpArray != null && tmpArray.length > 0){
                List<TerminusPairedUserEntity> users = new ArrayList<>();

                // index counts the separator prefix plus each slot consumed, so index-1 is the
                // slot number of the current segment.
                int index = 0;
                for(String tmp: tmpArray){
                    if(index == 0){
                        index++;
                        continue;
                    }

                    // Short segments and segments containing "SUCC" are dropped without advancing
                    // index, so they take no slot number. Length is counted in bytes of the
                    // default charset, so multibyte names count longer than their character count.
                    if(tmp.getBytes().length<42||tmp.contains("SUCC")){
                        continue;
                    }

                    // A segment whose 24-character id is all zeros is skipped but still advances
                    // index, which keeps later slot numbers in step with position.
                    String keyUserMac = tmp.substring(0, 24);
                    if("000000000000000000000000".equals(keyUserMac)){
                        index++;
                        continue;
                    }
                    String name = tmp.substring(28, tmp.length());
                    // Offset 24 is not read. Offset 25 is one flag, 26-27 is a two-character
                    // field, and the name runs from 28 to the end.
                    String isOrdinary = tmp.substring(25, 26);
                    String isexist = tmp.substring(26, 28);

                    if(!TextUtils.isEmpty(name)&&name.contains("#")){
                        // Example: "ab#" becomes "ab***".
                        name = name.replace("#","")+"***";
                    }
                    String tip = "";
                    // Pads index-1 with zeros to six digits. Example: index 3 gives "2", so five
                    // zeros are added, producing "000002".
                    int apendCount = 6-((index-1)+"").length();
                    for(int i = 0; i < apendCount; i ++){
                        tip += "0";
                    }
                    tip = tip+(index-1);
                    TerminusPairedUserEntity entity = new TerminusPairedUserEntity(keyUserMac, isOrdinary, isexist, name, tip);
                    users.add(entity);
                    index++;
                }
                return users;
            }

        }
        return null;
    }

    @Override
    protected boolean parseStatus(String data) {
        if (data.contains("SUCC") || data.toUpperCase().contains("FAIL")) {
            return true;
        }
        return false;
    }

    public List<TerminusPairedUserEntity> getKeyUserEntities() {
        return keyUserEntities;
    }
}
