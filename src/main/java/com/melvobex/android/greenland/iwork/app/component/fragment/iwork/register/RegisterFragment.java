/*
 * Lets the logged-in member book a visitor. It collects the visitor's name, mobile, head count,
 * visit date and reason, checks them with checkForm, and sends them through
 * Api.createVisitorRecord. On success it opens InviteActivity with the returned invitation code.
 * The contacts icon starts a pick with request code 0, and onActivityResult copies the chosen
 * contact's name and number into the form through getPhoneContacts. The date text opens a calendar
 * dialog from TimeClick; picked days are staged in tempDate by setTempDate and reach the text view
 * and registerTime only when confirm passes the not-before-today check.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.register;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.register.InviteActivity;
import com.melvobex.android.greenland.iwork.app.component.common.view.MyTheme;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.VisitRecordDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访客预约
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RelativeLayout registrationRootView;
    private EditText registrationName;
    private EditText registrationMobile;
    private EditText registrationCount;
    private RadioGroup registrationReasonTextView;
    private TextView registrationInformTextView;
    private Button registrationBtn;
    private CheckBox registrationTime;
    private TextView registrationTimeText;
    private RelativeLayout registrationTimeLayout;
    private TextView registrationVisitedName;
    private ImageView visitorSwift;
    /**
     * Flipped by taps on visitorSwift, whose drawable is switched in the same branch so image and
     * flag stay in step; sent as the notify argument of the request.
     */
    private Boolean notifyVisitor = false;
    /**
     * Stays 0 until a reason radio button is checked, and checkForm refuses submission while it is
     * 0; onCheckedChanged sets it to 1 to 4.
     */
    private Integer visitTypeId = 0;
    private ImageView tongxunlu;
    /**
     * Starts as the current time in onCreateView and is replaced by the confirmed day in the
     * dialog; the request itself sends the text of registrationTimeText, not this field.
     */
    private Date registerTime;
    /**
     * Day string in yyyy-MM-dd held while the calendar dialog is open; confirm reads it, so it
     * must be seeded before any pick happens.
     */
    private String tempDate;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        fragment.onResume();
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Logged-in user; loaded in onCreate and reloaded on every click, and onCreateView reads the
     * member name from it.
     */
    CustomerDto customerDto;
    /**
     * Today truncated to midnight, recomputed on each confirm tap and compared against the staged
     * day.
     */
    Date now;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because onCreateView, which runs after onCreate, dereferences
        // customerDto.getMember().
        customerDto = getLoginUser();
        // Keeps the soft keyboard closed when the screen first appears, even though the form
        // starts with text fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_visitor_register, container, false);

        tongxunlu = (ImageView) view.findViewById(R.id.tongxunlu);
        registrationName = (EditText) view.findViewById(R.id.registrationName);
        registrationMobile = (EditText) view.findViewById(R.id.registrationMobile);
        registrationCount = (EditText) view.findViewById(R.id.registrationCount);
        registrationReasonTextView = (RadioGroup) view.findViewById(R.id.registrationReasonTextView);
        registrationInformTextView = (TextView) view.findViewById(R.id.registrationInformTextView);
        registrationBtn = (Button) view.findViewById(R.id.registrationBtn);
        registrationTimeText = (TextView) view.findViewById(R.id.registrationTimeText);
        registrationRootView = (RelativeLayout) view.findViewById(R.id.registrationRootView);
        registrationTimeLayout = (RelativeLayout) view.findViewById(R.id.registrationTimeLayout);
        registrationVisitedName = (TextView) view.findViewById(R.id.registrationVisitedName);
        // The visited person is always the logged-in member; this label text is what the request
        // sends as the visited name.
        registrationVisitedName.setText(customerDto.getMember().getName());
        visitorSwift = (ImageView) view.findViewById(R.id.visitorSwift);
        // Starts with the off image to match notifyVisitor's initial false.
        visitorSwift.setImageResource(R.drawable.switch_off);
        registrationTimeText = (TextView) view.findViewById(R.id.registrationTimeText);
        // TimeClick later splits this text on a space and on hyphens and parses the first two
        // hyphen parts as integers, so the DATE_FORMAT_DATE output must start with numeric year
        // and month.
        registerTime = new Date();
        registrationTimeText.setOnClickListener(new TimeClick());
        registrationTimeText.setText(TimeUtil.getTime(registerTime, TimeUtil.DATE_FORMAT_DATE));

        visitorSwift.setOnClickListener(this);
        registrationBtn.setOnClickListener(this);
        tongxunlu.setOnClickListener(this);
        registrationReasonTextView.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reused by the success callback below to launch InviteActivity.
     */
    Intent intent;

    @Override
    public void onClick(View v) {
        customerDto = getLoginUser();
        switch (v.getId()) {
            case R.id.tongxunlu: {
                // Request code 0 is the case onActivityResult handles to fill the name and mobile
                // fields.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.visitorSwift:
                if (!notifyVisitor) {
                    visitorSwift.setImageResource(R.drawable.switch_on);
                    notifyVisitor = true;
                } else {
                    visitorSwift.setImageResource(R.drawable.switch_off);
                    notifyVisitor = false;
                }
                break;
            case R.id.registrationBtn:
                // checkForm shows a toast for the first failing field and returns false, so
                // nothing is sent and the button is left unchanged.
                Boolean pass = checkForm();
                if (pass) {

                    // The button is disabled and greyed out during the request to block duplicate
                    // submissions; it is re-enabled in onFinished, after success or failure.
                    registrationBtn.setText("生成中...");
                    registrationBtn.setClickable(false);
                    registrationBtn.setBackgroundColor(getResources().getColor(R.color.home_grey));
                    // The date argument is the text view content: either the initial formatted
                    // date or a confirmed yyyy-MM-dd string. The head count is parsed from the raw
                    // count text, which checkForm only requires to be non-empty.
                    Api.createVisitorRecord(getActivity(), getLoginUser().getLoginToken(), registrationVisitedName
                            .getText().toString(), registrationMobile.getText().toString(), registrationTimeText.getText().toString(),
                            Integer.parseInt(registrationCount.getText().toString()), visitTypeId, registrationName.getText().toString(),
                            notifyVisitor, new ApiDefaultHandler<VisitRecordDto>() {
                                @Override
                                public void onSuccess(Context context, VisitRecordDto returnObject) {
                                    // The invitation code from the server is passed to
                                    // InviteActivity under the "invitationCode" extra.
                                    intent = new Intent(getActivity(), InviteActivity.class);
                                    intent.putExtra("invitationCode", returnObject.getInvitationCode());
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinished(Context context) {
                                    super.onFinished(context);
                                    // Restores the label, clickability and main colour that were
                                    // changed before the request.
                                    registrationBtn.setText("生成邀请码");
                                    registrationBtn.setClickable(true);
                                    registrationBtn.setBackgroundColor(getResources().getColor(R.color.main_color));
                                }
                            });
                }
                break;
            default:
                break;
        }
    }


    /**
     * Parses a yyyy-MM-dd day and formats it back, which pads the fields, so month 3 and day 7
     * come out as 03 and 07. On a parse failure the error is logged and tempDate keeps its
     * previous value.
     */
    public void setTempDate(String calendarTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
			Date date=simpleDateFormat.parse(calendarTime);
			tempDate= simpleDateFormat.format(date);
		} catch (ParseException e) {
			Global.errorLog(e);
		}
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. Name and mobile are
     * trimmed before checking, while count and time are taken as typed; the time fails only when
     * it still reads the "请选择" placeholder.
     */
    private boolean checkForm() {

        boolean result = false;

        String registrationNameValue = registrationName.getText().toString().trim();
        String registrationMobileValue = registrationMobile.getText().toString().trim();
        String registrationCountValue = registrationCount.getText().toString();
        String registrationTimeTextValue = registrationTimeText.getText().toString();

        if (registrationNameValue == null || registrationNameValue.equals("")) {
            makeToast("请输入访客姓名");
        } else if (registrationMobileValue == null || registrationMobileValue.equals("")) {
            makeToast("请输入访客电话");
        } else if (!Global.validatePhoneNum(registrationMobileValue)) {
            makeToast("请输入正确的手机号");
        } else if (registrationCountValue == null || registrationCountValue.equals("")) {
            makeToast("请输入人数");
        } else if (registrationTimeTextValue == null || registrationTimeTextValue.equals("请选择")) {
            makeToast("请选择时间");
        } else if (visitTypeId == 0) {
            makeToast("请选择事由");
        } else {
            result = true;
        }


        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reads the group's current checked id rather than the checkedId argument. An id outside
        // the four buttons, such as -1 after the check is cleared, leaves visitTypeId at its last
        // value.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.registrationRadioMeeting:
                visitTypeId = 1;
                break;
            case R.id.registrationRadioInterview:
                visitTypeId = 2;
                break;
            case R.id.registrationRadioCommerce:
                visitTypeId = 3;
                break;
            case R.id.registrationRadioOther:
                visitTypeId = 4;
                break;
            default:
                break;
        }
    }

    /**
     * 遍历ViewGroup以查找NumberPicker
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Depth-first search that collects NumberPicker children of this group and descends only
        // into LinearLayout children. As soon as a nested search finds any picker, that list is
        // returned and pickers already collected at this level are dropped; for example, children
        // [picker A, LinearLayout holding B] yield [B]. A null group gives an empty list.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void setNumberPickerTextSize(ViewGroup viewGroup) {
        // findNumberPicker never returns null, so the loop runs once for each found picker and
        // looks up its EditText child.
        List<NumberPicker> npList = findNumberPicker(viewGroup);
        if (npList != null) {
            for (NumberPicker np : npList) {
                findEditText(np);
            }
        }
    }

    /**
     * Returns the first direct EditText child of the picker, or null when the picker is null or
     * has none; deeper descendants are not searched.
     */
    private EditText findEditText(NumberPicker np) {
        if (null != np) {
            for (int i = 0; i < np.getChildCount(); i++) {
                View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    /**
     * Gives every picker found in the TimePicker a fixed width of 80 and horizontal margins of 10.
     * These raw pixel values are not scaled for density, and the LinearLayout params assume the
     * pickers sit inside a LinearLayout.
     */
    private void resizeTimerPicker(TimePicker tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            np.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Code 0 is the contact pick from onClick. With data, the fields are filled and break
            // falls through to super; without data, the method returns early and super is not
            // called.
            case 0:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getPhoneContacts(uri);
                    registrationName.setText(contacts[0]);
                    registrationMobile.setText(contacts[1]);
                    break;
                }
                return;

           default:
               break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the display name and _ID from the first row of the picked contact's URI, then queries
     * the phone table for rows with that contact id and takes data1 of the first row. The result
     * array is name then number; the number stays null when there is no phone row, and the method
     * returns null when the first query yields no cursor.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getActivity().getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract
                    .PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex
                    (ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone
                    .CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone
                    .CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null && phone.moveToFirst()) {
                contact[1] = phone.getString(phone.getColumnIndex
                        ("data1"));
				// Splitting on single spaces and joining the pieces back removes every space, so
				// "12 34 56" becomes "123456".
				String[] sz = contact[1].split(" ");
				 contact[1] = "";
				for (int i = 0; i < sz.length; i++) {
					contact[1] += sz[i];
				}
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }


    /**
     * Each tap on the date text builds a fresh dialog, calendar and button row, so no picker state
     * carries over between openings.
     */
    class TimeClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {

            // v is registrationTimeText, the only view this listener is attached to; its current
            // text seeds the calendar and receives the confirmed day.
            String date = ((TextView) v).getText().toString();
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();//创建AlertDialog
            // The dialog is shown first, and its window content is replaced with the picker at the
            // end of this method.
            dialog.show();
            // Sets the calendar theme on the shared manager before the DatePicker is constructed
            // below.
            DPTManager.getInstance().initCalendar(new MyTheme());
            // Seeds tempDate with the text before its first space, so confirming without picking a
            // day keeps the current date.
            tempDate = date.split(" ")[0];
            ArrayList<String> temps = new ArrayList<>();
            temps.add(tempDate);
            // Marks that day for decoration; drawDecorBG below paints it as a red circle whose
            // diameter equals the cell width.
            DPCManager.getInstance().setDecorBG(temps);

            final DatePicker picker = new DatePicker(getActivity());
            // With text in year-month-day form, ymd[0] is the year and ymd[1] the month, so the
            // calendar opens on the month already shown.
            String[] ymd = date.split("-");
            picker.setDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]));
            picker.setDPDecor(new DPDecor() {
                @Override
                public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
                }
            });
            // Single-selection mode; each pick goes through setTempDate, so the text view is
            // untouched until confirm.
            picker.setMode(DPMode.SINGLE);
            picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {

                    setTempDate(date);
                }
            });
            // Used at the end so the picker, together with the lines and buttons appended to it,
            // fills the dialog window.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//添加分割线
            lineParams.height = 2;//分割线高度
            View topLine = new View(getActivity());//顶部分割线的定义
            topLine.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));//设置颜色
            topLine.setLayoutParams(lineParams);
            // The top line, bottom line and button row are appended to the picker's own children
            // in that order, so they show after the calendar.
            picker.addView(topLine);
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout buttonRow = new LinearLayout(getActivity());
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);//子view  水平排列
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Text divider between the two buttons; it takes the same weight as each button.
            TextView line = new TextView(getActivity());
            line.setGravity(Gravity.CENTER);
            line.setText("|");
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button cancelBtn = new Button(getActivity());
            cancelBtn.setText("取消");
            cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Cancel only closes the dialog; tempDate may hold an unconfirmed pick, but the next
            // opening reseeds it from the text view.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancelBtn.setBackgroundColor(getResources().getColor(R.color.white));//设置颜色
            Button confirmBtn = new Button(getActivity());
            confirmBtn.setText("确认");
            // confirmBtn shares buttonParams while cancelBtn and the divider get their own, but all three
            // have weight 1, so the row splits into equal thirds.
            confirmBtn.setLayoutParams(buttonParams);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Formatting and re-parsing drops the time of day, so now is midnight
                        // today. At 15:00, now becomes 00:00 today, equal to a staged day of
                        // today, which passes the strict greater-than test below.
                        now = formatter.parse(formatter.format(new Date()));
	                } catch (ParseException e) {
						Global.errorLog(e);
                    }
                    try {
                        // Only days strictly before today are refused; the toast shows and the
                        // early return keeps the dialog open for another pick.
                        if ( now.getTime()> formatter.parse(tempDate).getTime()) {
                            makeToast("不能选择之前的日期");
                            return;
                        }
	                } catch (ParseException e) {
						Global.errorLog(e);
	                }
                    ((TextView) v).setText(tempDate);
                    try {
                        registerTime = new SimpleDateFormat("yyyy-MM-dd").parse(tempDate);
	                } catch (ParseException e) {
						Global.errorLog(e);
	                }
                    dialog.dismiss();
                }
            });
            confirmBtn.setBackgroundColor(getResources().getColor(R.color.white));//设置颜色
            View bottomLine = new View(getActivity());
            ViewGroup.LayoutParams bottomLineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//添加分割线
            bottomLineParams.height = 2;//分割线高度
            bottomLine.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));//设置颜色
            bottomLine.setLayoutParams(bottomLineParams);
            buttonRow.setBackgroundColor(getResources().getColor(android.R.color.white));//设置颜色
            buttonRow.setLayoutParams(buttonRowParams);
            buttonRow.addView(cancelBtn);
            buttonRow.addView(line);
            buttonRow.addView(confirmBtn);

            // The bottom line is added before the button row so it sits between the calendar and
            // the buttons.
            picker.addView(bottomLine);
            picker.addView(buttonRow);

            dialog.getWindow().setContentView(picker, params);//将picker和button同时添加到dialogWindow中
            // Centres the dialog window on screen.
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

}
