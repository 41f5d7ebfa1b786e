/*
 * Parses pairing replies. parseErrorCode locates "SUCC", steps back 63 characters to the record
 * start and hands the record to the inherited parseLockData. It then reads a six-character secret
 * and, when the reply is long enough, a version and a type. parseStatus accepts "MSUCC", "USUCC"
 * or "FAIL" in any case. name and uuid are only filled through their setters.
 */
package com.dorsario.lock.library.response;

public class PairLockResponse extends OpenLockResponse{

    private String name;

    /*
     *获取密码
     */
    private String secret;

    /*
     * 锁系统版本号，2个字节
     */
    private String lockVersion;

    /*
     * 锁类型，3个字节
     */
    private String lockType;

    private String uuid;

    public PairLockResponse(String data) {
        super(data);
    }

    @Override
    protected int parseErrorCode(String data) {
        int errorCode = 0;
        int index = data.indexOf("SUCC");
        // With "SUCC" at record offset 63, the secret lies at 56-61 and offset 62 is skipped.
        // Version (67-68) and type (69-71) follow the four marker letters. Example: "SUCC" at 70
        // gives a record starting at 7.
        if(index>=63){
            index = index-63;
            String doorStr = data.substring(index);
            parseLockData(doorStr);
            // This read is outside the try, so a record that ends before offset 62 throws out of
            // this method.
            secret = doorStr.substring(56, 62);
            try{
                lockVersion = doorStr.substring(67, 69);
                lockType = doorStr.substring(69, 72);
            }catch (Exception e){
                lockVersion = "UnKnow";
                lockType = "0";
            }
        }else{
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String data) {
        if(data.contains("MSUCC") || data.contains("USUCC") || data.toUpperCase().contains("FAIL")){
            return true;
        }
        return false;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getLockType() {
        return lockType;
    }

    public String getSecret() {
        return secret;
    }

    public String getLockVersion() {
        return lockVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PairLockResponse{" +
                "mName='" + name + '\'' +
                ", mSecret='" + secret + '\'' +
                ", mLockVersion='" + lockVersion + '\'' +
                ", mLockType='" + lockType + '\'' +
                "} " + super.toString();
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
}
