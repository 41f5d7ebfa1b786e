/*
 * Drives a screen that opens a door lock with a stored key, either straight away or after the user
 * picks a key from a list that fills while a Bluetooth scan runs. onViewCreated opens at once when
 * a key comes in the arguments or exactly one effective key exists. Otherwise startSearch starts
 * scanning, a 10-second timeout and a 100 ms refresh loop that feeds keys loaded by GetAllKeysTask
 * into DevicesAdapter. Choosing a key calls openDoor, which stops the search, hands the key to a
 * TSLOpenDoorHelper and switches to the OpenDoorContentView; the helper reports back through
 * onSuccess and onFailure. A successful open schedules closeRunnable, which returns the screen to
 * searching after 3.5 seconds, and score broadcasts show a short animated label.
 */
package com.dorsario.lock.tslui.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.remote.bean.HouseBean;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.response.GarateStatusResponse;
import com.dorsario.lock.library.scan.BluetoothScanManager;
import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.UserKeyInfoManager;
import com.dorsario.lock.tslui.base.BaseFragment;
import com.dorsario.lock.tslui.utils.CommonHandler;
import com.dorsario.lock.tslui.utils.DensityUtils;
import com.dorsario.lock.tslui.utils.LibConfigs;
import com.dorsario.lock.tslui.widget.HorizontalListView;
import com.dorsario.lock.tslui.widget.OpenDoorContentView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONObject;

/**
 * Acts as the message handler for mHandler, as the click listener for the refresh icon, the
 * timeout text and the close icon, and as the result listener given to each TSLOpenDoorHelper it
 * creates.
 */
public class TSLOpenDoorFragment extends BaseFragment implements CommonHandler.MessageHandler, View.OnClickListener, TSLOpenDoorListener {

    private static final String TAG = TSLOpenDoorFragment.class.getSimpleName();

    /**
     * Bundle key under which launch stores the KeyBean that onViewCreated reads back; when it is
     * absent the value is null and the screen falls back to the single effective key or a search.
     */
    private static final String EXTRA_KEY = "extra.key";

    private ImageView imgSearching;
    private Animation mLoadingAnimation;
    private TextView mDialogTvLoadingName;
    private OpenDoorContentView mDialogOvOpenview;
    private ImageView imgOpenClose;
    /**
     * Key of the current or last open attempt, set from the arguments, from the single effective
     * key, or by openDoor.
     */
    private KeyBean curOpenKeyBean;
    private RecyclerView rvDeviceList;
    private DevicesAdapter mAdapter;
    private TextView mTVSearchTimeOut;

    /**
     * Handler what codes; what 0, used without a constant, is the 100 ms tick that pushes loaded
     * keys into the list.
     */
    private static final int MSG_SEARCH_TIMEOUT = 1;
    private static final int WHAT_START_SEARCH = 2;
    private static final int MSG_NOT_KEY = 3;
    /**
     * Created with this fragment as its message handler; handleMessage covers every what code
     * posted here, and onDestroyView drops all pending ones.
     */
    private Handler mHandler = new CommonHandler(this);
    private BluetoothScanManager mBluetoothScanManager;

    /**
     * Posted after each tap on the open button to enable it again one second later, which limits
     * the button to one toggle per second.
     */
    Runnable openDoorViewRunnable = new Runnable() {
        @Override
        public void run() {
            mDialogOvOpenview.mDialogIvOpen.setEnabled(true);
        }
    };

    /**
     * Posted 3.5 seconds after a successful open; it cancels helper work, hides the open view and
     * the close icon, and restarts the search. openDoor, cancelOpenDoor, the close click,
     * showKeyListDialog and onDestroyView remove it, so an old post cannot close a newer attempt.
     */
    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            cancelOpenDoor();
            mDialogOvOpenview.setVisibility(View.GONE);
            imgOpenClose.setVisibility(View.GONE);
            startSearch();
        }
    };

    /**
     * Passes the key through TSLOpenDoorActivity.createIntent under EXTRA_KEY, so onViewCreated
     * finds it and opens straight away.
     */
    public static void launch(Context context, KeyBean key) {
        Bundle bundles = new Bundle();
        bundles.putParcelable(EXTRA_KEY, key);
        TSLOpenDoorActivity.createIntent(context, bundles, TSLOpenDoorFragment.class);
    }

    /**
     * Variant with empty arguments; onViewCreated then finds no key and falls back to the single
     * effective key or a search.
     */
    public static void launch(Context context) {
        Bundle bundles = new Bundle();
        TSLOpenDoorActivity.createIntent(context, bundles, TSLOpenDoorFragment.class);
    }

    /**
     * The view is told whether the helper was still opening before the helper is cleaned, and any
     * pending closeRunnable is dropped. The helper reference stays set, so later isOpening checks
     * still find an object.
     */
    public void cancelOpenDoor() {
        if (mOpenDoorHelper != null) {
            mDialogOvOpenview.cancelOpenDoor(mOpenDoorHelper.isOpening());
            mOpenDoorHelper.clean();
        }
        mDialogOvOpenview.removeCallbacks(closeRunnable);
    }

    /**
     * The search is stopped first so scanning and the refresh loop stop changing the list. A new
     * helper then replaces any earlier one and its open starts before the view switches from the
     * list to the opening state.
     */
    public void openDoor(KeyBean keyBean) {
        getStatus = false;
        mDialogOvOpenview.removeCallbacks(closeRunnable);
        curOpenKeyBean = keyBean;
        stopSearch();
        imgSearching.setVisibility(View.GONE);
        imgSearching.clearAnimation();
        mOpenDoorHelper = new TSLOpenDoorHelper(getContext(), keyBean);
        mOpenDoorHelper.setListener(this);
        mOpenDoorHelper.open();
        mDialogTvLoadingName.setVisibility(View.GONE);
        rvDeviceList.setVisibility(View.GONE);
        mDialogOvOpenview.setVisibility(View.VISIBLE);
        mDialogOvOpenview.bindData(curOpenKeyBean);
        mDialogOvOpenview.setOpening();
        imgOpenClose.setVisibility(View.VISIBLE);
    }

    /**
     * Helper for the current attempt; null until the first openDoor, then replaced on each new
     * attempt and never set back to null.
     */
    private TSLOpenDoorHelper mOpenDoorHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tsl_fragment_search_open_door, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBluetoothScanManager = BluetoothScanManager.getInstance(getContext());

        // Null when launched without a key, which leads to the fallback at the end of this method.
        curOpenKeyBean = getArguments().getParcelable(EXTRA_KEY);

        imgSearching = (ImageView) view.findViewById(R.id.dialog_iv_loading);
        mDialogTvLoadingName = (TextView) view.findViewById(R.id.dialog_tv_loading_name);
        mDialogOvOpenview = (OpenDoorContentView) view.findViewById(R.id.dialog_ov_openview);
        imgOpenClose = (ImageView) view.findViewById(R.id.dialog_img_open_close);
        imgOpenClose.setColorFilter(Color.WHITE);
        imgOpenClose.setOnClickListener(this);

        mTVSearchTimeOut = (TextView) view.findViewById(R.id.dialog_tv_search_timeout);

        imgSearching.setOnClickListener(this);
        mTVSearchTimeOut.setOnClickListener(this);

        // Cancels when the helper is opening, otherwise reopens with the key bound to the view.
        // The button is then disabled, and openDoorViewRunnable enables it after 1000 ms; removing
        // any earlier post first leaves only one pending re-enable.
        mDialogOvOpenview.mDialogIvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOpenDoorHelper != null && mOpenDoorHelper.isOpening()) {
                    cancelOpenDoor();
                } else {
                    openDoor(mDialogOvOpenview.data);
                }

                mDialogOvOpenview.mDialogIvOpen.setEnabled(false);
                mDialogOvOpenview.mDialogIvOpen.removeCallbacks(openDoorViewRunnable);
                mDialogOvOpenview.mDialogIvOpen.postDelayed(openDoorViewRunnable, 1000);


            }
        });
        // Sends the direct lock command through the existing helper, so it relies on openDoor
        // having created one. The button and the bottom alert are hidden while the view shows the
        // opening state again.
        mDialogOvOpenview.mDialogBtnOpenDs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStatus = false;
                mDialogOvOpenview.setOpening();
                mOpenDoorHelper.openLockDirect();
                mDialogOvOpenview.mDialogBtnOpenDs.setVisibility(View.GONE);
                mDialogOvOpenview.mDialogTvBottomAlert.setVisibility(View.GONE);
            }
        });
        // Retries with the same helper only when modifyPassword on the view returns true;
        // otherwise the tap does nothing.
        mDialogOvOpenview.mDialogBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogOvOpenview.modifyPassword()) {
                    mOpenDoorHelper.open();
                    mDialogOvOpenview.setOpening();
                }
            }
        });

        // Listens for result reports that carry a score; onDestroyView unregisters it, so the two
        // calls must stay paired.
        IntentFilter scoreFilter = new IntentFilter();
        scoreFilter.addAction("com.dorsario.lock.library.report.RESULT");
        getActivity().registerReceiver(mReceiver, scoreFilter);

        initDeviceListView(view);

        // With no key in the arguments, exactly one effective key is opened directly; zero or
        // several keys start a search after 100 ms through WHAT_START_SEARCH.
        if (curOpenKeyBean != null) {
            openDoor(curOpenKeyBean);
        } else {
            Map<String, KeyBean> keys = UserKeyInfoManager.getEffectiveKeys(getContext());
            if (keys.size() == 1) {
                curOpenKeyBean = keys.values().iterator().next();
                openDoor(curOpenKeyBean);

            } else {
                mHandler.sendEmptyMessageDelayed(WHAT_START_SEARCH, 100);
            }

        }

    }

    /**
     * Set only while waiting for Bluetooth to turn on after checkBT asked for it; cleared once
     * STATE_ON arrives.
     */
    BluetoothStateReceiver mStateReceiver;

    /**
     * When Bluetooth is off, checkBT asks for it and this call does nothing; the state receiver
     * calls it again later. Otherwise it shows the list and spinner, restarts the scan, replaces
     * any pending timeout with a new 10-second one, starts the what 0 loop and reloads local keys
     * in the background.
     */
    private void startSearch() {
        if (checkBT()) {
            mDialogTvLoadingName.setText(R.string.open_door_list_hint_select_key);
            mTVSearchTimeOut.setVisibility(View.GONE);
            rvDeviceList.setVisibility(View.VISIBLE);
            imgSearching.setVisibility(View.INVISIBLE);

            mDialogTvLoadingName.setVisibility(View.VISIBLE);
            imgSearching.setImageResource(R.drawable.dialog_fragment_door_loading);
            imgSearching.startAnimation(mLoadingAnimation);
            // Stopping before starting restarts a scan that may already be running.
            mBluetoothScanManager.stopSacn();
            mBluetoothScanManager.startScan();
            mHandler.removeMessages(MSG_SEARCH_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 10 * 1000);
            // The tick does nothing until GetAllKeysTask has set mUserAllKeys; from then on it
            // posts itself again every 100 ms.
            mHandler.sendEmptyMessage(0);

            refreshLocalKeys();

        }
    }

    /**
     * Ends the scan, the refresh loop and the timeout, and turns the spinner into a refresh icon.
     * The icon is made visible only while the open view is not showing. A debug log line is
     * written when debug logging is on.
     */
    private void stopSearch() {
        if (LibConfigs.isDebugLog()) {
            Log.d(TAG, "停止搜索");
        }

        mDialogTvLoadingName.setText(R.string.open_door_hint_retry);
        imgSearching.clearAnimation();
        imgSearching.setImageResource(R.drawable.ic_open_device_refresh);
        if (mDialogOvOpenview.getVisibility() != View.VISIBLE) {
            imgSearching.setVisibility(View.VISIBLE);
        }
        mBluetoothScanManager.stopSacn();
        mHandler.removeMessages(0);
        mHandler.removeMessages(MSG_SEARCH_TIMEOUT);
    }

    private void initDeviceListView(View view) {
        // initDeviceListView must run before any startSearch or openDoor, since both use
        // rvDeviceList and startSearch plays this animation; onViewCreated calls it before either.
        mLoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingAnimation.setDuration(500);
        rvDeviceList = (RecyclerView) view.findViewById(R.id.rv_device_list_searched);
        rvDeviceList.setVisibility(View.VISIBLE);
        rvDeviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Gives every row a 10-pixel gap above it.
        rvDeviceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.top = 10;
            }
        });
        // New rows slide up over 300 ms as update inserts them.
        SlideInUpAnimator animator = new SlideInUpAnimator();
        animator.setAddDuration(300);
        rvDeviceList.setItemAnimator(animator);

        mAdapter = new DevicesAdapter();
        rvDeviceList.setAdapter(mAdapter);
    }

    @Override
    public void handleMessage(Message msg) {
        mHandler.removeMessages(msg.what);
        // On timeout the search-over text replaces the list only when no key was added; stopSearch
        // runs in both cases.
        if (msg.what == MSG_SEARCH_TIMEOUT) {
            mHandler.removeMessages(0);
            if (mAdapter.getItemCount() == 0) {
                rvDeviceList.setVisibility(View.GONE);
                mTVSearchTimeOut.setVisibility(View.VISIBLE);
                mTVSearchTimeOut.setText(R.string.open_door_search_over);
                mDialogOvOpenview.setVisibility(View.GONE);
                imgOpenClose.setVisibility(View.GONE);
                mDialogTvLoadingName.setVisibility(View.VISIBLE);

            }
            stopSearch();
        } else if (msg.what == WHAT_START_SEARCH) {
            startSearch();
        } else if (msg.what == 0) {
            // Filters the loaded keys down to the effective ones, appends new ones to the list and
            // schedules the next tick. While mUserAllKeys is still null the tick ends without
            // posting again, and GetAllKeysTask starts it later.
            if (mUserAllKeys != null) {
                Map<String, KeyBean> keyMap = UserKeyInfoManager.getEffectiveKeys(getContext(), mUserAllKeys);
                mAdapter.update(keyMap.values());
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        } else if (msg.what == MSG_NOT_KEY) {
            rvDeviceList.setVisibility(View.GONE);
            mTVSearchTimeOut.setVisibility(View.VISIBLE);
            mTVSearchTimeOut.setText(R.string.open_door_no_keys);
            mDialogOvOpenview.setVisibility(View.GONE);
            imgOpenClose.setVisibility(View.GONE);
            mDialogTvLoadingName.setVisibility(View.VISIBLE);
            stopSearch();
        }
    }

    /**
     * Runs a new load on every startSearch, so keys changed between searches are picked up.
     */
    private void refreshLocalKeys() {
        getAllKeysTask = new GetAllKeysTask().execute();
    }


    @Override
    public void onClick(View v) {
        // The refresh icon clears the list before searching, but only when no scan is running. The
        // timeout text searches again and keeps existing rows. The close icon goes back to the
        // search only while no open is in progress, and it needs a helper to exist.
        int id = v.getId();
        if (id == R.id.dialog_iv_loading) {
            if (!mBluetoothScanManager.isScanning()) {
                mAdapter.clearData();
                startSearch();
            }
        } else if (id == R.id.dialog_tv_search_timeout) {
            startSearch();
        } else if (id == R.id.dialog_img_open_close) {
            if (!mOpenDoorHelper.isOpening()) {
                mDialogOvOpenview.removeCallbacks(closeRunnable);
                mDialogOvOpenview.setVisibility(View.GONE);
                imgOpenClose.setVisibility(View.GONE);
                startSearch();
            }
        }
    }

    /**
     * Tears down the same way as cancelOpenDoor, also stops the search, then shows the key list
     * dialog.
     */
    public void showKeyListDialog() {
        if (mOpenDoorHelper != null) {
            mDialogOvOpenview.cancelOpenDoor(mOpenDoorHelper.isOpening());
            mOpenDoorHelper.clean();
        }
        mDialogOvOpenview.removeCallbacks(closeRunnable);
        stopSearch();
        TSLKeyListDialog.launch(getFragmentManager());
    }

    /**
     * Set true when a garage status response arrives and reset to false whenever an open or a
     * direct open starts.
     */
    private boolean getStatus;

    /**
     * Status responses only update the door state shown; any other response counts as a successful
     * open, which schedules closeRunnable after 3500 ms and shows the close icon.
     */
    @Override
    public void onSuccess(Response response) {
        if (response instanceof GarateStatusResponse) {
            getStatus = true;
            mDialogOvOpenview.getDSStatusSuccess(((GarateStatusResponse) response).isOpened());
        } else {
            mDialogOvOpenview.openSuccess(response);
            mDialogOvOpenview.postDelayed(closeRunnable, 3500);
            imgOpenClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorDesc) {
        // Errors go straight to the open view and no closeRunnable is posted, so the screen does
        // not return to the search by itself.
        mDialogOvOpenview.openDoorFail(errorCode, errorDesc);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getAllKeysTask != null) {
            getAllKeysTask.cancel(true);
        }

        mDialogOvOpenview.removeCallbacks(closeRunnable);
        stopSearch();
        getActivity().unregisterReceiver(mReceiver);
        if (mOpenDoorHelper != null) {
            mOpenDoorHelper.clean();
        }

        mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Returns true only when the adapter is already on. Otherwise it calls enable() and waits for
     * the state broadcast instead of searching now.
     */
    private boolean checkBT() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            mStateReceiver = new BluetoothStateReceiver();
            getActivity().registerReceiver(mStateReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED));
            return false;
        }

        return true;
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which is not STATE_ON, so such broadcasts and every
            // other state are ignored; only STATE_ON unregisters the receiver and starts the
            // search.
            int nState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (BluetoothAdapter.STATE_ON == nState) {
                if (null != mStateReceiver) {
                    getActivity().unregisterReceiver(mStateReceiver);
                    mStateReceiver = null;
                }
                startSearch();
            }
        }
    }

    /**
     * Row for one key in the device list; tapping the row opens that key, and grouped gate keys
     * show a scrollable strip of the group's keys instead of the name.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvKeyName;
        private TextView tvAddress;
        private KeyBean curKey;
        private FrameLayout flGateGroup;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_open_device_address);
            tvKeyName = (TextView) itemView.findViewById(R.id.tv_open_device_name);
            flGateGroup = (FrameLayout) itemView.findViewById(R.id.fl_open_device_gate_group);
            itemView.setOnClickListener(this);
        }

        /**
         * Picks the category text and icon from key.type. Terminus keys use fixed category
         * strings. Most other keys show the village name and the house name joined by a bar, with
         * an empty house part when the house is missing or unnamed; for example village A with no
         * house gives "A|".
         */
        public void bind(KeyBean key) {
            curKey = key;
            int res;
            if (key.isTerminusKey) {
                switch (key.type) {
                    case 5:
                        tvAddress.setText(R.string.key_cate_building);
                        res = R.drawable.build_door_icon;
                        break;
                    case 9:
                        tvAddress.setText(R.string.key_cate_gate);
                        res = R.drawable.ic_device_gate;
                        break;
                    case 0:
                        tvAddress.setText(R.string.key_cate_home);
                        res = R.drawable.ic_device_home;
                        break;
                    case 6:
                        tvAddress.setText(R.string.key_cate_village);
                        res = R.drawable.ic_device_village;
                        break;
                    case 13:
                        tvAddress.setText(R.string.key_cate_hotel);
                        res = R.drawable.ic_device_hotel;
                        break;
                    case 10:
                        tvAddress.setText(R.string.key_cate_garage);
                        res = R.drawable.ds_door_icon;
                        break;
                    case 11:
                        tvAddress.setText(R.string.device_cate_elevator);
                        res = R.drawable.ic_device_elevator;
                        break;
                    default:
                        tvAddress.setText(R.string.key_cate_other);
                        res = R.drawable.ic_device_other;
                        break;

                }

            } else {
                // Only type 98 handles a missing village, where it falls back to the garage
                // category text.
                HouseBean h = KeysDB.getInstance(getContext()).getHouseById(key.houseId);
                VillageBean v = KeysDB.getInstance(getContext()).getVillageByKey(key);

                switch (key.type) {
                    case 95:
                        // Type 95 shows its group name when it has one, and the village|house text
                        // otherwise.
                        if (TextUtils.isEmpty(key.groupName)) {
                            tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        } else {
                            tvAddress.setText(key.groupName);
                        }


                        res = R.drawable.ic_device_gate;
                        break;
                    case 6:
                    case 96:
                        tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        res = R.drawable.ic_device_village;
                        break;
                    case 97:
                        tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        res = R.drawable.build_door_icon;
                        break;
                    case 98:
                        if (v == null) {
                            tvAddress.setText(R.string.key_cate_garage);
                        } else {
                            tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        }
                        res = R.drawable.ds_door_icon;
                        break;
                    case 100:
                    case 99:
                    case 11:
                        tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        res = R.drawable.ic_device_elevator;
                        break;
                    case 101:
                        tvAddress.setText(v.name + "|" + (h != null ? (TextUtils.isEmpty(h.name) ? "" : h.name) : ""));
                        res = R.drawable.ic_device_village;
                        break;
                    case 0:
                        tvAddress.setText(R.string.key_cate_home);
                        res = R.drawable.ic_device_home;
                        break;
                    case 10:
                        tvAddress.setText(R.string.key_cate_garage);
                        res = R.drawable.ds_door_icon;
                        break;
                    case 13:
                        tvAddress.setText(R.string.key_cate_hotel);
                        res = R.drawable.ic_device_hotel;
                        break;
                    default:
                        res = R.drawable.ic_device_other;
                        break;
                }

            }

            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first; without bounds the icon would not be drawn.
            Drawable drawable = getResources().getDrawable(res);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvAddress.setCompoundDrawables(drawable, null, null, null);

            tvKeyName.setText(key.name);

            // Gate types 95 and 9 with a group id replace the name with a newly built strip of the
            // group's keys; removeAllViews drops the strip left by an earlier bind of this
            // recycled holder.
            if (key.type == 95 || key.type == 9) {
                if (key.groupId > 0) {
                    tvKeyName.setVisibility(View.GONE);
                    flGateGroup.setVisibility(View.VISIBLE);
                    flGateGroup.removeAllViews();
                    flGateGroup.addView(createPublicKeysView());
                } else {
                    tvKeyName.setVisibility(View.VISIBLE);
                    flGateGroup.setVisibility(View.GONE);
                }
            } else {
                tvKeyName.setVisibility(View.VISIBLE);
                flGateGroup.setVisibility(View.GONE);

            }
        }


        @Override
        public void onClick(View v) {
            openDoor(curKey);
        }

        /**
         * Loads the group's keys, or just this key when it has no group, sorts them with
         * PublicKeyBeanComparable, and wires previous and next arrows that scroll by one item
         * width. The previous arrow starts disabled because the strip starts at its first item;
         * the next arrow looks enabled only with more than 3 gates.
         */
        private View createPublicKeysView() {
            ArrayList<KeyBean> gates;
            if (curKey.groupId > 0) {
                gates = KeysDB.getInstance(getContext()).getGroupKeysByGroupType(curKey.groupId);
            } else {
                gates = new ArrayList<>();
                gates.add(curKey);
            }
            Collections.sort(gates, new KeyBean.PublicKeyBeanComparable());
            final View root = LayoutInflater.from(getContext()).inflate(R.layout.tsl_item_open_device_gates, null);
            View rlPre = root.findViewById(R.id.rl_gate_pre);
            rlPre.setEnabled(false);
            View rlNext = root.findViewById(R.id.rl_gate_next);
            final ImageView preImg = (ImageView) root.findViewById(R.id.pre_img);
            preImg.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
            final ImageView nextImg = (ImageView) root.findViewById(R.id.next_img);

            if (gates.size() > 3) {
                nextImg.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
            } else {
                nextImg.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
            }
            final HorizontalListView listview = (HorizontalListView) root.findViewById(R.id.keys_list);

            rlPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int width = listview.getLeftmostChild().getWidth();
                    int first = listview.getFirstVisiblePosition();
                    if (first >= 0) {
                        listview.post(new Runnable() {
                            @Override
                            public void run() {
                                listview.scrollTo((listview.getFirstVisiblePosition() - 1) * width);
                            }
                        });

                    }

                }
            });
            final ArrayList<KeyBean> gateList = gates;
            // Scrolls right only while the last gate is not yet visible; for example 5 gates with
            // positions 0 to 2 visible gives 4 > 2, so it scrolls to (0 + 1) times the item width.
            rlNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int width = listview.getLeftmostChild().getWidth();
                    if (gateList.size() - 1 > listview.getLastVisiblePosition()) {
                        listview.post(new Runnable() {
                            @Override
                            public void run() {
                                listview.scrollTo((listview.getFirstVisiblePosition() + 1) * width);
                            }
                        });

                    }

                }
            });

            final HorizontalAdapter adapter = new HorizontalAdapter(gates);
            listview.setAdapter(adapter);
            listview.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            // Tapping a gate in the strip opens that gate's key rather than the row's key.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    openDoor(adapter.getItem(i));
                }
            });

            // When scrolling settles, each arrow is disabled if the visible edge item has the same
            // cipher as the first or last gate, and enabled otherwise.
            listview.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
                @Override
                public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                    if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                        String firstChiperId = adapter.getItem(listview.getFirstVisiblePosition()).cipher;
                        String chiperId = gateList.get(0).cipher;
                        if (TextUtils.equals(firstChiperId, chiperId)) {
                            preImg.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
                            root.findViewById(R.id.rl_gate_pre).setEnabled(false);
                        } else {
                            preImg.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
                            root.findViewById(R.id.rl_gate_pre).setEnabled(true);
                        }
                        String lastChiperId = adapter.getItem(listview.getLastVisiblePosition()).cipher;
                        if (TextUtils.equals(lastChiperId, gateList.get(gateList.size() - 1).cipher)) {
                            nextImg.setBackgroundResource(R.drawable.bg_one_key_public_next_unenable);
                            root.findViewById(R.id.rl_gate_next).setEnabled(false);
                        } else {
                            nextImg.setBackgroundResource(R.drawable.bg_one_key_public_next_enable);
                            root.findViewById(R.id.rl_gate_next).setEnabled(true);
                        }
                    }
                }
            });
            return root;
        }

        /**
         * Adapter for the strip; its item views are built in code rather than inflated.
         */
        private class HorizontalAdapter extends BaseAdapter {
            private List<KeyBean> keys;

            public HorizontalAdapter(List<KeyBean> list) {
                this.keys = list;
            }

            @Override
            public int getCount() {
                return keys != null ? keys.size() : 0;
            }

            @Override
            public KeyBean getItem(int i) {
                return keys.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                Holder holder;
                if (view == null) {
                    holder = new Holder();
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Each item is one fifth of the screen width minus dip2px of 20; if dip2px
                    // returns 60, a 1080-pixel screen gives (1080 - 60) / 5 = 204 pixels.
                    ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams((DensityUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 20)) / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayout.setLayoutParams(vlp);
                    linearLayout.setGravity(Gravity.CENTER);
                    ImageView iv = new ImageView(getContext());
                    iv.setImageResource(R.drawable.public_item_icon);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    TextView tv = new TextView(getContext());
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.height = DensityUtils.dip2px(getContext(), 24);
                    tv.setMaxLines(1);
                    tv.setLayoutParams(lp);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tv.setTextColor(Color.parseColor("#345463"));
                    tv.setGravity(Gravity.CENTER);
                    linearLayout.addView(iv);
                    linearLayout.addView(tv);
                    holder.tv = tv;
                    view = linearLayout;
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }
                // Grouped keys are labelled with remoteSort and others with name; concatenating ""
                // turns the value into text, and a null name becomes the text null.
                if (getItem(i).groupId > 0) {
                    holder.tv.setText(getItem(i).remoteSort + "");
                } else {
                    holder.tv.setText(getItem(i).name + "");
                }

                return view;
            }

            class Holder {
                TextView tv;
            }
        }

    }

    /**
     * Append-only list of keys shown during a search; update adds rows and only clearData removes
     * them.
     */
    private class DevicesAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        private LayoutInflater mInflater;
        private List<KeyBean> keys;

        public DevicesAdapter() {
            mInflater = LayoutInflater.from(getContext());
            keys = new ArrayList<>();
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(mInflater.inflate(R.layout.tsl_item_open_device, null));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bind(keys.get(position));
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        /**
         * Removes already listed keys from the given collection, judged by KeyBean equality, so
         * the caller's collection changes too; then appends the rest in iteration order and
         * announces only the appended range. Example: with A and B listed and values A, B, C, D,
         * where D is a grouped gate key with B's group id, start is 2, only C is added and one
         * item is inserted at position 2.
         */
        public void update(Collection<KeyBean> values) {
            values.removeAll(keys);
            int start = keys.size();
            Iterator<KeyBean> iterator = values.iterator();
            while (iterator.hasNext()) {
                KeyBean k = iterator.next();
                if (k.type == 95 || k.type == 9) {
                    // grouped gate keys are listed once per group
                    if (k.groupId > 0) {
                        boolean add = true;
                        for (int i = 0; i < keys.size(); i++) {
                            KeyBean lk = keys.get(i);
                            if (k.groupId == lk.groupId) {
                                add = false;
                                break;
                            }
                        }
                        if (add) {
                            keys.add(k);
                        }
                    } else {
                        keys.add(k);
                    }

                } else {
                    keys.add(k);
                }
            }
            // When nothing was appended the count is 0 and no rows are animated.
            notifyItemRangeInserted(start, keys.size() - start);
        }

        /**
         * Used before a manual refresh, so the next update adds every key again with the insert
         * animation.
         */
        public void clearData() {
            keys.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Latest key loading task, kept so onDestroyView can cancel it.
     */
    private AsyncTask getAllKeysTask;
    /**
     * Keys from the last non-empty load; they stay set across later searches, and an empty load
     * leaves the earlier value in place.
     */
    private Collection<KeyBean> mUserAllKeys;

    private class GetAllKeysTask extends AsyncTask<Void, Void, Collection<KeyBean>> {


        public GetAllKeysTask() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Collection<KeyBean> doInBackground(Void... voids) {
            // Runs off the main thread and returns only the values of the loaded device map.
            return UserKeyInfoManager.getAllLocalDevices(getContext()).values();
        }

        @Override
        protected void onPostExecute(Collection<KeyBean> keys) {
            // Back on the main thread, a non-empty result feeds the refresh loop through what 0,
            // while a null or empty result shows the no-keys message.
            if (keys != null && keys.size() > 0) {
                mUserAllKeys = keys;
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(MSG_NOT_KEY);
            }

        }
    }

    /**
     * Reads the JSON string in the data extra and shows its Score field; optString yields an empty
     * string when Score is missing, and a malformed string is caught and only printed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.dorsario.lock.library.report.RESULT")) {
                String json = intent.getStringExtra("data");
                try {
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        String score = jsonObject.optString("Score");
                        showIntegralView(score);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Shows the score as white text on the bottom alert and animates the score container: it
     * slides up 30 dp while fading and growing from 0.6 to full over 500 ms. The hide set starts
     * at the same moment but waits 1000 ms, so the label rests for 500 ms before rising another 30
     * dp and fading out over 500 ms.
     */
    private void showIntegralView(String score) {
        mDialogOvOpenview.mDialogTvBottomAlert.setVisibility(View.VISIBLE);
        mDialogOvOpenview.mDialogTvBottomAlert.setText(getString(R.string.open_door_integral) + score);

        SpannableString mSp = new SpannableString(mDialogOvOpenview.mDialogTvBottomAlert.getText());
        mSp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, mSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDialogOvOpenview.mDialogTvBottomAlert.setText(mSp);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "translationY", DensityUtils.dip2px(getActivity(), 30), 0),
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "alpha", 0.6f, 1.0f),
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "scaleX", 0.6f, 1.0f),
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "scaleY", 0.6f, 1.0f)
        );
        set.setDuration(500).start();

        AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "translationY", 0, -DensityUtils.dip2px(getActivity(), 30)),
                ObjectAnimator.ofFloat(mDialogOvOpenview.dianlog_score_ll, "alpha", 1.0f, 0.0f)
        );
        hideSet.setStartDelay(1000);
        hideSet.setDuration(500).start();

    }

}
