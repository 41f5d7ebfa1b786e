/*
 * Checks the validators and digest used by login and register, each by calling the static helper
 * directly.
 */
package com.melvobex.android.greenland.iwork.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The rules login and register rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void mobileNumbers() {
        // Eleven digits starting with 1 pass; ten digits, a leading 2, or a letter fail.
        assertTrue(ValidateUtil.isMobile("13800000001"));
        assertTrue(Global.validatePhoneNum("13800000001"));
        assertFalse(ValidateUtil.isMobile("1380000000"));
        assertFalse(ValidateUtil.isMobile("23800000001"));
        assertFalse(ValidateUtil.isMobile("1380000000a"));
    }

    @Test
    public void plateNumbers() {
        EditText plate = new EditText(RuntimeEnvironment.getApplication());
        plate.setText("沪A12345");
        // The same characters without the leading region character are rejected.
        assertTrue(ValidateUtil.isPlateNo(plate));
        plate.setText("A12345");
        assertFalse(ValidateUtil.isPlateNo(plate));
    }

    @Test
    public void passwordDigestIsLowerCaseMd5Hex() throws Exception {
        // The digest must come out as lowercase hex text.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", new String(DigestUtil.bytes2hex(DigestUtil.MD5("123456"))));
    }

    @Test
    public void savedLoginExpires() {
        long day = 24L * 3600 * 1000;
        // The current time is accepted, 31 days ago is expired, and null is rejected rather than
        // throwing.
        assertTrue(Global.validateToken(new Date()));
        assertFalse(Global.validateToken(new Date(System.currentTimeMillis() - 31 * day)));
        assertFalse(Global.validateToken(null));
    }
}
