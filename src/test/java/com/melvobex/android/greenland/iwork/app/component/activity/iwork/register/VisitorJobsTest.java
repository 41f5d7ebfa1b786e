/*
 * Exercises the visitor invitation form of MainActivity, the member's visitor records, and a
 * record's detail, checking each screen against AppServer's visitRecords table. inviteForm
 * switches to the form, and pickDate works the calendar dialog by searching its view tree with
 * find. decodeQr reads back the QR images the app draws so they can be compared with the stored
 * invitation code. Each test starts from a reset server and a fresh member login in setUp; the
 * record test creates its invitation through the API rather than the form.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.register;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.views.DatePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.VisitorDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.VisitorInquiryActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.register.RegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Inviting a visitor from tab 3 and sharing the code, the visitor records and a record's detail, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class VisitorJobsTest {

    private MainActivity main;
    private String token;

    @Before
    public void setUp() {
        resetServer();
        main = startMain(MEMBER);
        // The member's login token, read after startMain so requests posted straight to the API
        // act as the same user.
        token = main.getLoginUser().getLoginToken();
    }

    /**
     * Clicks the register button and settles; the nav title check makes sure the invite form is on
     * screen before the fragment's view is returned and any field is used.
     */
    private View inviteForm() {
        main.findViewById(R.id.registerBtn).performClick();
        settle();
        assertEquals("邀请访客", navTitle(main));
        return fragment(main, RegisterFragment.class).getView();
    }

    /**
     * Depth-first search from v in child order. It returns the first view of cls whose text equals
     * text, or any view of cls when text is null, and null when nothing matches. A non-null text
     * needs cls to be a TextView type, since the view is cast to read its text.
     */
    private static View find(View v, Class<?> cls, String text) {
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the visit date's calendar, moves `months` months on, picks the day and confirms. */
    private static void pickDate(View form, int months, int day) {
        form.findViewById(R.id.registrationTimeText).performClick();
        // The calendar opens as a dialog, so its decor view is searched; the picker and the 确认
        // button are not in the activity's views.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DatePicker picker = (DatePicker) find(window, DatePicker.class, null);
        // Each arrow tap moves one month: ">" for a positive count, "<" for a negative one. So -1
        // goes back one month and 0 taps nothing.
        for (int i = 0; i < Math.abs(months); i++) {
            find(picker, TextView.class, months > 0 ? ">" : "<").performClick();
        }
        // The day is found by its number as text: the first TextView in the picker that reads
        // exactly that.
        find(picker, TextView.class, String.valueOf(day)).performClick();
        find(window, Button.class, "确认").performClick();
    }

    private static String decodeQr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with a stride of the bitmap's width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // the app's QR is a clean generated code, so it is read as one (without the hint a code is now and then missed)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The visitor filled in, tomorrow picked, 会议; the invitation's code and QR show and go out by SMS. */
    @Test
    public void inviteAVisitorAndShareTheCode() throws Exception {
        View form = inviteForm();
        // The visited person is filled in from the logged-in member.
        assertEquals("张伟", text(form, R.id.registrationVisitedName));
        type(form, R.id.registrationName, "李娜");
        type(form, R.id.registrationMobile, "13900000000");
        type(form, R.id.registrationCount, "2");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // When tomorrow is day 1 it lies in the next month, so the picker is moved one month on;
        // on a month's last day months becomes 1, and on any other day it is 0.
        boolean nextMonth = tomorrow.get(Calendar.DAY_OF_MONTH) == 1;
        pickDate(form, nextMonth ? 1 : 0, tomorrow.get(Calendar.DAY_OF_MONTH));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals(day, text(form, R.id.registrationTimeText));
        // 会议 is the reason chosen; the row below stores it as visitTypeId 1.
        form.findViewById(R.id.registrationRadioMeeting).performClick();
        form.findViewById(R.id.registrationBtn).performClick();

        // The record is created and InviteActivity started only after the server replies, so the
        // start is awaited.
        InviteActivity invite = awaitStart(main, InviteActivity.class).setup().get();
        List<Map<String, Object>> visits = AppServer.table("visitRecords");
        assertEquals(1, visits.size());
        Map<String, Object> visit = visits.get(0);
        // Note the columns: name holds the visitor typed in (李娜) and visitorName holds the member
        // being visited (张伟).
        assertEquals("李娜", visit.get("name"));
        assertEquals("张伟", visit.get("visitorName"));
        assertEquals("13900000000", visit.get("visitorPhone"));
        assertEquals(2, ((Number) visit.get("number")).intValue());
        assertEquals(1, ((Number) visit.get("visitTypeId")).intValue());
        // visitTime is stored as epoch milliseconds and compared by calendar day in the default
        // time zone.
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd").format(((Number) visit.get("visitTime")).longValue()));
        String code = (String) visit.get("invitationCode");
        assertEquals("登记成功", navTitle(invite));
        assertEquals(code, text(invite, R.id.inviteImageCode));
        assertEquals(code, decodeQr(invite.findViewById(R.id.inviteImageQRCode)));
        File saved = new File(invite.getFilesDir(), "officeplus"); // no SD card here
        assertEquals(1, saved.list().length); // the QR with its caption, for sharing

        invite.findViewById(R.id.shareBtn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        GridView targets = share.findViewById(R.id.shareGridView);
        // settle lets the share grid lay out its cells before getChildAt reads them.
        settle();
        assertEquals("短信", text(targets.getChildAt(1), R.id.shareItemText));
        clickItem(targets, 1);
        // Picking a target closes the share dialog and starts an SENDTO intent whose sms_body is
        // the bare invitation code.
        assertFalse(share.isShowing());
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(code, sms.getStringExtra("sms_body"));
        settle();
        assertEquals("短信分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Mine → 我的访客 lists the invitation under 全部; its detail shows the visit and the code. */
    @Test
    public void visitorRecordsAndDetail() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The record is created through the API with notify false, using the fields the form
        // sends: tomorrow, two people, visitTypeId 1.
        post("/iwork/api/v2/visitRecord/secure/create.do", "loginToken", token, "visitorName", "张伟", "visitorPhone", "13900000000",
                "time", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), "peopleCount", "2", "visitTypeId", "1",
                "name", "李娜", "notify", "false");
        String code = (String) AppServer.table("visitRecords").get(0).get("invitationCode");

        VisitorInquiryActivity records = openMineItem(main, 1, VisitorInquiryActivity.class).setup().get();
        assertEquals("访客查询", navTitle(records));
        ViewPager pager = records.findViewById(R.id.inquiryVisitorViewPager);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        settle();
        // settle first so the pager has built its first page before that page's list is fetched.
        ListView all = pageList(records, R.id.inquiryVisitorViewPager, 0, R.id.inquery_content_view);
        waitFor(() -> count(all) == 1);
        View row = row(all, "李娜");
        assertEquals("13900000000", text(row, R.id.inquiryListItemPhone));
        // The list row shows the date as month and day only; the detail below gives year, month
        // and day.
        assertEquals(new SimpleDateFormat("MM月dd日").format(tomorrow.getTime()), text(row, R.id.inquiryListItemDate));
        assertEquals("未到期", text(row, R.id.inquiryListItemStatus));

        row.performClick();
        VisitorDetailActivity detail = follow(records, VisitorDetailActivity.class).setup().get();
        assertEquals("访客详情", navTitle(detail));
        assertEquals("李娜", text(detail, R.id.visitorDetailName));
        // The detail shows the phone split 3-4-4 with dashes, while the list row shows it
        // unbroken.
        assertEquals("139-0000-0000", text(detail, R.id.visitorDetailPhone));
        assertEquals("2人", text(detail, R.id.visitorDetailCount));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(tomorrow.getTime()), text(detail, R.id.visitorDetailDate));
        assertEquals("会议", text(detail, R.id.visitorDetailReason));
        assertEquals("张伟", text(detail, R.id.visitorDetailVisitedName));
        // A visit dated tomorrow shows 未到期 both in the list row and in the detail.
        assertEquals("未到期", text(detail, R.id.visitorDetailVisitedStatus));
        assertEquals("邀请码：" + code, text(detail, R.id.visitorDetailVisitCode));
        assertEquals(code, decodeQr(detail.findViewById(R.id.visitorDetailQRCode)));
    }

    /** The form's checks: visitor name, phone, a real mobile number, a date not in the past; nothing reaches the server. */
    @Test
    public void inviteFormChecks() {
        View form = inviteForm();
        // Each press shows only the first failing check, so the fields are filled one at a time in
        // the order the checks run: name, then phone, then the phone's form.
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("请输入访客姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.registrationName, "李娜");
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("请输入访客电话", ShadowToast.getTextOfLatestToast());
        // Seven digits are refused.
        type(form, R.id.registrationMobile, "1390000");
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 2 are refused too.
        type(form, R.id.registrationMobile, "23900000000");
        form.findViewById(R.id.registrationBtn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // The field's text before the pick; a refused past date must leave it unchanged.
        String today = text(form, R.id.registrationTimeText);
        // One month back, day 1, always lies before today.
        pickDate(form, -1, 1);
        assertEquals("不能选择之前的日期", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(form, R.id.registrationTimeText));

        // settle lets any late request or screen start happen before checking that nothing was
        // started or stored.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppServer.table("visitRecords").isEmpty());
    }

    /** The server refuses the invitation (more than 50 people): the button comes back for another try. */
    @Test
    public void aRefusedInvitationCanBeSentAgain() {
        View form = inviteForm();
        type(form, R.id.registrationName, "李娜");
        type(form, R.id.registrationMobile, "13900000000");
        // 99 people, with the date left as the form shows it.
        type(form, R.id.registrationCount, "99");
        form.findViewById(R.id.registrationRadioMeeting).performClick();
        Button send = form.findViewById(R.id.registrationBtn);
        send.performClick();
        // The label changes at once on click, before the server has answered.
        assertEquals("生成中...", send.getText().toString());
        // After the refusal the button is clickable again with its label restored; the table stays
        // empty and no screen is started.
        waitFor(() -> send.isClickable() && "生成邀请码".equals(send.getText().toString()));
        assertTrue(AppServer.table("visitRecords").isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
