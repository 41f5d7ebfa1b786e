/*
 * Inflates the open-door layout into this LinearLayout and moves it through the visual states of
 * unlocking one key: the idle picture for the key type, a loading spinner while opening, cancel,
 * failure or wrong password, success with a battery note, and the open or closed state of a smart
 * cover. The caller must pass a non-null key to bindData first, because the other state methods
 * read its name, type, isTerminusKey flag or mac. bindData also builds the loading animation that
 * setOpening starts. getDSStatusSuccess records the cover state in mIsOpen, and openSuccess reads
 * it later to word the result for type 10 keys. modifyPassword saves a new six-digit password for
 * the bound key's lock address.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.response.OpenLockResponse;
import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.helper.ActivityUIHelper;
import com.dorsario.lock.tslui.utils.LibConfigs;

public class OpenDoorContentView extends LinearLayout {

    /**
     * Kept from the constructor and used for string lookups, the key database, toasts and sound
     * playback.
     */
    private Context mContext;
    View view;
    TextView mDialogTvElec;
    ImageView mDialogIvLoading;
    public ImageView mDialogIvOpen;
    ImageView mDialogIvOpenLow;
    RelativeLayout mDialogRlOpenLayout;
    public TextView mDialogTvBottomAlert;
    public HaloButton mDialogBtnOpenDs;
    RelativeLayout mDialogLlOpenDoor;
    LinearLayout mOpenDoorLayout;
    EditText mDialogEtPwd;
    public HaloButton mDialogBtnRetry;
    LinearLayout mRlPasswordErr;
    public RelativeLayout dianlog_score_ll;
    private TextView mOpenDSTV;

    /**
     * Set only by bindData when it gets a non-null bean; every state method that reads it assumes
     * this has happened.
     */
    public KeyBean data;
    /**
     * Cover state from the last getDSStatusSuccess call, false until then; openSuccess uses it to
     * pick close or open wording for type 10 keys.
     */
    private boolean mIsOpen;

    /**
     * Built in bindData; setOpening starts it on the loading image, so it is null if no key has
     * been bound.
     */
    private Animation mLoadingAnimation;

    public OpenDoorContentView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public OpenDoorContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    /**
     * Attaches the inflated layout to this view, so the returned view is this layout. Both halo
     * buttons start at status 0 and enabled.
     */
    void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.tsl_fragment_open_door, this, true);
        mDialogTvElec = (TextView) view.findViewById(R.id.dialog_tv_elec);
        mDialogIvLoading = (ImageView) view.findViewById(R.id.dialog_open_iv_loading);
        mDialogIvOpen = (ImageView) view.findViewById(R.id.dialog_iv_open);
        mDialogIvOpenLow = (ImageView) view.findViewById(R.id.dialog_iv_open_low);
        mDialogRlOpenLayout = (RelativeLayout) view.findViewById(R.id.dialog_rl_open_layout);
        mDialogTvBottomAlert = (TextView) view.findViewById(R.id.dialog_tv_bottom_alert);
        mDialogBtnOpenDs = (HaloButton) view.findViewById(R.id.dialog_btn_open_ds);
        mDialogBtnOpenDs.setStatus(0);
        mDialogBtnOpenDs.setEnabled(true);
        mDialogLlOpenDoor = (RelativeLayout) view.findViewById(R.id.dialog_ll_open_door);
        mOpenDoorLayout = (LinearLayout) view.findViewById(R.id.dialog_open_door_layout);
        mDialogEtPwd = (EditText) view.findViewById(R.id.dialog_et_pwd);
        mDialogBtnRetry = (HaloButton) view.findViewById(R.id.dialog_btn_retry);
        mDialogBtnRetry.setStatus(0);
        mDialogBtnRetry.setEnabled(true);
        mRlPasswordErr = (LinearLayout) view.findViewById(R.id.dialog_ll_password_error);
        dianlog_score_ll = (RelativeLayout) view.findViewById(R.id.dianlog_score_ll);
        mOpenDSTV = (TextView) view.findViewById(R.id.dialog_tv_ds_txt);
    }

    /**
     * A null bean is ignored, so the earlier key and animation stay in place. The loading
     * animation is rebuilt on each call, with a linear interpolator and its duration forced to
     * 1000 ms whatever the resource says.
     */
    public void bindData(KeyBean keBean) {
        if (null != keBean) {
            mLoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
            mLoadingAnimation.setInterpolator(new LinearInterpolator());
            mLoadingAnimation.setDuration(1000);

            data = keBean;
            mDialogIvOpen.setEnabled(true);
            mDialogTvBottomAlert.setVisibility(View.GONE);
            mDialogBtnOpenDs.setVisibility(GONE);
            // Terminus keys and other keys use separate type tables. For example, type 10 shows
            // the ds picture only for a terminus key; other keys need type 98 for it. Any unlisted
            // type falls back to the men picture.
            if(keBean.isTerminusKey) {
                switch (keBean.type) {
                    case 11:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_tk);
                        break;
                    case 5:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_village);
                        break;
                    case 7:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                    case 13:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                    case 10:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_ds);
                        break;
                    case 9:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_gate);
                        break;
                    case 0:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                    case 6:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_village);
                        break;
                    case 95:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_gate);
                        break;
                    case 96:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_village);
                        break;
                    case 97:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_build);
                        break;
                    default:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                }
            }else{
                // Several types share a picture here: 11, 99 and 100 give the tk picture, and 6,
                // 96 and 101 give the village picture.
                switch (keBean.type) {
                    case 11:
                    case 99:
                    case 100:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_tk);
                        break;
                    case 98:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_ds);
                        break;
                    case 95:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_gate);
                        break;
                    case 0:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                    case 6:
                    case 96:
                    case 101:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_village);
                        break;
                    case 97:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_build);
                        break;
                    default:
                        mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_men);
                        break;
                }
            }
        }
    }

    /**
     * @bref 获取ds智能盖的开关状态成功，根据状态设置弹起
     */
    public void getDSStatusSuccess(boolean isOpen) {
        // The open image is disabled and the ds button shown, so the user acts through the button.
        // Picture and button text offer the opposite of the current state. For example, isOpen
        // true shows the close animation and the close label.
        mIsOpen = isOpen;
        mDialogIvLoading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        dianlog_score_ll.setVisibility(View.VISIBLE);
        mDialogIvOpen.setEnabled(false);
        mDialogIvLoading.clearAnimation();
        if (isOpen) {
            mDialogIvOpen.setBackgroundResource(R.drawable.anim_close_door_ds);
            mDialogTvElec.setText("【" + data.name + "】"
                    + mContext.getString(R.string.auto_state_opened) + "\n");
            mOpenDSTV.setText(R.string.auto_btn_close);
        } else {
            mDialogIvOpen.setBackgroundResource(R.drawable.anim_open_door_ds);
            mDialogTvElec.setText("【" + data.name + "】" + mContext.getString(R.string.auto_state_closed) + "\n");
            mOpenDSTV.setText(R.string.auto_btn_open);
        }
        mDialogTvBottomAlert.setVisibility(GONE);
        mDialogBtnOpenDs.setVisibility(VISIBLE);
    }

    public void setOpening() {
        // Hides the password error panel and shows the open panels again, so a retry after a wrong
        // password returns to the main view. Requires bindData to have run, because data and the
        // loading animation are both used here.
        mDialogIvLoading.setBackgroundResource(R.drawable.dialog_fragment_circle_bg);
        mRlPasswordErr.setVisibility(View.GONE);
        mDialogLlOpenDoor.setVisibility(View.VISIBLE);
        mOpenDoorLayout.setVisibility(View.VISIBLE);
        mDialogIvLoading.startAnimation(mLoadingAnimation);
        mDialogTvElec.setText(mContext.getString(R.string.being_used) + "【" + data.name + "】\n"
                + mContext.getString(R.string.click_again_to_cancel));
    }

    /**
     * The cancel message is written only when isOpening is true; otherwise the call just stops the
     * spinner, re-enables the open image and hides the bottom alert and ds button.
     */
    public void cancelOpenDoor(boolean isOpening) {
        if (isOpening) {
            mDialogTvElec.setText(mContext.getString(R.string.my_query_cancel_ok) + "【" + data.name + "】\n"+mContext.getString(R.string.click_again_to_try_again));
        }
        mDialogIvLoading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        mDialogIvLoading.clearAnimation();
        mDialogIvOpen.setEnabled(true);
        mDialogIvLoading.clearAnimation();
        mDialogTvBottomAlert.setVisibility(View.GONE);
        mDialogBtnOpenDs.setVisibility(GONE);
    }

    /**
     * errcode -1 shows the caller's message as given. A password error on a terminus key swaps in
     * the password panel and leaves the text as it was. Every other code shows the library's
     * description for that code plus a try-again hint.
     */
    public void openDoorFail(int errcode, String message) {
        dianlog_score_ll.setVisibility(View.GONE);
        mDialogIvOpen.setEnabled(true);
        mDialogIvLoading.clearAnimation();
        mDialogIvLoading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        if (errcode == -1) {
            mDialogTvElec.setText(message + "\n");
        } else {
            if (errcode == Response.ERROR_PASSWORD && data.isTerminusKey) {
                openDoorPasswordError();
            } else {
                mDialogTvElec.setText(Response.getErrorDescription(errcode) + "\n"
                        + mContext.getString(R.string.click_again_to_try_again));
            }
        }
    }

    /**
     * @bref 开门密码错误
     */
    private void openDoorPasswordError() {
        mRlPasswordErr.setVisibility(View.VISIBLE);
        mOpenDoorLayout.setVisibility(View.GONE);
    }

    /**
     * The input is trimmed and must be exactly six digits. For example, " 123456 " is saved, while
     * "12345" or "12a456" shows a toast. Returns true only after the database update for the key's
     * mac has been issued.
     */
    public boolean modifyPassword() {
        String newPwd = mDialogEtPwd.getText().toString().trim();
        boolean success = false;
        if (newPwd != null && newPwd.matches("\\d{6}")) {
            TerminusKeysDB.getInstance(mContext).updateKeyPasswordByLockAddress(data.mac, newPwd);
            success = true;
        } else {
            ActivityUIHelper.toast(mContext.getString(R.string.incorrect_password), mContext);
        }

        return success;
    }

    /**
     * Builds the result text. For a type 10 key, mIsOpen picks close or open success. For a
     * terminus key with a response, battery codes 1, 3 and 5 append a level note. Code 9 and
     * unknown codes replace the text, and a null response or a non-terminus key gives plain open
     * success. The close wording therefore survives only with codes 1, 3 or 5. For example, type
     * 10, mIsOpen true and code 3 gives close success, a comma, then the moderate note.
     */
    public void openSuccess(Response response) {
        mDialogIvLoading.clearAnimation();
        mDialogIvLoading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        mDialogBtnOpenDs.setVisibility(GONE);
        mDialogTvElec.setVisibility(View.VISIBLE);
        String battyNotion = mContext.getString(R.string.open_success);
        if (data.type == 10) {
            if (mIsOpen) {
                battyNotion = mContext.getString(R.string.close_lock_success);
            }else {
                battyNotion = mContext.getString(R.string.open_success);
            }
        }
        if ((null != response) && data.isTerminusKey) {
            // Assumes any response for a terminus key is an OpenLockResponse; any other Response
            // subclass makes this cast throw ClassCastException.
            OpenLockResponse res = (OpenLockResponse) response;
            switch (res.getBatteryLife()) {
                case 1:
                    battyNotion += "," + mContext.getString(R.string.electricity_sufficient) + "\n";
                    mDialogTvElec.setText(battyNotion);
                    break;
                case 3:
                    battyNotion += "," + mContext.getString(R.string.electricity_moderate) + "\n";
                    mDialogTvElec.setText(battyNotion);
                    break;
                case 5:
                    battyNotion += "," + mContext.getString(R.string.electricity_low) + "\n";
                    mDialogTvElec.setText(battyNotion);
                    break;
                case 9:
                    battyNotion = mContext.getString(R.string.open_sucess_low_battery) + "·\n";
                    SpannableStringBuilder builder = new SpannableStringBuilder(battyNotion);
                    ForegroundColorSpan yellowSpan =
                            new ForegroundColorSpan(Color.parseColor("#FF4E70"));
                    // Colors from index 5 to the end, so the first five characters keep the
                    // default color. This assumes the low-battery string plus the appended dot and
                    // newline is at least five characters long, or setSpan throws.
                    builder.setSpan(yellowSpan, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mDialogTvElec.setText(builder);
                    break;
                default:
                    battyNotion = mContext.getString(R.string.open_success) + "\n";
                    mDialogTvElec.setText(battyNotion);
                    break;
            }
        } else {
            battyNotion = mContext.getString(R.string.open_success) + "\n";
            mDialogTvElec.setText(battyNotion);
        }
        // The background may not be an AnimationDrawable; the failed cast is caught and logged
        // only in debug mode. Stopping before starting makes the animation play again from its
        // first frame even if it was already running.
        try {
            AnimationDrawable ad = (AnimationDrawable) mDialogIvOpen.getBackground();
            ad.stop();
            ad.start();
        } catch (Exception e) {
            if (LibConfigs.isDebugLog()) {
                Log.d(OpenDoorContentView.class.getSimpleName(), "-->" + e.toString());
            }
        }
        playShakeMusic(R.raw.opendoor);
        // For battery code 9 the animated background just restarted is replaced by the static
        // low-battery icon.
        if ((null != response) && data.isTerminusKey) {
            OpenLockResponse res = (OpenLockResponse) response;
            switch (res.getBatteryLife()) {
                case 9:
                    mDialogIvOpen.clearAnimation();
                    mDialogIvOpen.setBackgroundResource(R.drawable.low_batter_door_icon);
                    break;
            }
        }

        // Enables the open image again 1200 ms later, through this view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialogIvOpen.setEnabled(true);
            }
        }, 1200);

    }

    /**
     * 播放指定的音效
     */
    public void playShakeMusic(int id){
        // Each call creates its own player, which releases itself in the completion listener.
        // Returning false from the error listener makes MediaPlayer call the completion listener
        // next, so a failed play also reaches the stop and release steps.
        final MediaPlayer mMediaPlayer = MediaPlayer.create(mContext, id);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mMediaPlayer.reset();
                return false;
            }
        });
        mMediaPlayer.start();
    }
}
