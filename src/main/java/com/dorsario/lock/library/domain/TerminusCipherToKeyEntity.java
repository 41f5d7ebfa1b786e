/*
 * Holds the five string values (lock address, password, pair address, address index and lock
 * category) set once in the constructor. They are read back through getters, and no setters exist.
 * The fields are package-private, so code in the same package can still change them directly.
 */
package com.dorsario.lock.library.domain;

public class TerminusCipherToKeyEntity {
    String  lockAddress;
    String  password;
    String  pairAddress;
    String  addressIndex;
    String  lockCategory;

    public TerminusCipherToKeyEntity(String lockAddress, String password, String pairAddress, String addressIndex, String lockCategory) {
        this.lockAddress = lockAddress;
        this.password = password;
        this.pairAddress = pairAddress;
        this.addressIndex = addressIndex;
        this.lockCategory = lockCategory;
    }

    public String getmLockAddress() {
        return lockAddress;
    }

    public String getmPassword() {
        return password;
    }

    public String getmPairAddress() {
        return pairAddress;
    }

    public String getmAddressIndex() {
        return addressIndex;
    }

    /**
     * Returns the same field that is filled from the constructor's lockCategory argument.
     */
    public String getmLockCategroy() {
        return lockCategory;
    }

    @Override
    public String toString() {
        // The output lists every field, including the password value as stored, so any log of this
        // string contains it.
        return "TerminusCipherToKeyEntity{" +
                "mLockAddress='" + lockAddress + '\'' +
                ", mPassword='" + password + '\'' +
                ", mPairAddress='" + pairAddress + '\'' +
                ", mAddressIndex='" + addressIndex + '\'' +
                ", mLockCategroy='" + lockCategory + '\'' +
                '}';
    }
}
