/*
 * Keeps ModifyPasswordResponse's parsing and only widens parseStatus, so any reply containing
 * "SUCC" or "FAIL" in any case counts.
 */
package com.dorsario.lock.library.response;

/*
 * 完善信息
 */
public class PerfectInformationResponse extends ModifyPasswordResponse {

    public PerfectInformationResponse(String data) {
        super(data);
    }

    @Override
    protected boolean parseStatus(String data) {
        if(data.contains("SUCC") || data.toUpperCase().contains("FAIL")){
            return true;
        }
        return false;
    }

}
