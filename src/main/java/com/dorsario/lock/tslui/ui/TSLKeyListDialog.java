/*
 * Shows the user's door keys in a blurred dialog as an expandable list. Each key category is one
 * group, and inside a group there is a header row per house followed by that house's key rows.
 * onCreateDialog inflates the layout and calls init, which wires the list and starts InitTask.
 * InitTask's background step, initData, reads and groups keys from KeysDB, and its result is
 * handed to KeyExpandListAdapter. Tapping a key row dismisses the dialog and opens that key's
 * door. Group taps expand the tapped group and collapse the one last recorded in
 * mCurrentGroupPosition.
 */
package com.dorsario.lock.tslui.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.lock.library.TerminusSDK;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.remote.bean.HouseBean;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.base.BaseViewHolder;
import com.dorsario.lock.tslui.domain.SectionBean;
import com.dorsario.lock.tslui.utils.DensityUtils;
import com.dorsario.lock.tslui.utils.ViewUtils;
import com.dorsario.lock.tslui.widget.AnimatedExpandableListView;
import com.dorsario.lock.tslui.widget.CommonListItemView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;
import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The blur settings come from the overrides below: no dimming, no action bar blur, radius mRadius
 * and down-scale mDownScaleFactor, with the blurred region starting at getCreateBitmapY.
 */
public class TSLKeyListDialog extends BlurDialogFragment {

    /**
     * Used as the map key in getVillageHourseKeyBeenByKeys for keys whose houseId is null or
     * empty, so all such keys form one house group.
     */
    private static String DEFAULT_HOUSE_ID = "house_id";
    private AnimatedExpandableListView mExpandList;
    private BlurDialogEngine mBlurEngine;

    /**
     * Returned to the BlurDialogFragment base by getBlurRadius and getDownScaleFactor, so changing
     * them changes the blur it computes.
     */
    private int mRadius = 20;
    private float mDownScaleFactor = 10f;
    private KeyExpandListAdapter mAdapter;

    @Override
    protected boolean isDimmingEnable() {
        return false;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return false;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }

    /**
     * The height ViewUtils.getViewHeightByBitmap reports for the community banner drawable, minus
     * 30. init reuses the same value as the content's top padding, so the list starts at this
     * offset too.
     */
    @Override
    protected int getCreateBitmapY() {
        return ViewUtils.getViewHeightByBitmap(getActivity().getApplicationContext(),R.drawable.community_banner) - 30;
    }

    /**
     * Looks the fragment up by its simple class name and shows a new one only if none is attached
     * under that tag, so repeated calls while the dialog is up add no second copy.
     */
    public static void launch(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(TSLKeyListDialog.class.getSimpleName());
        if (fragment == null) {
            new TSLKeyListDialog().show(fm, TSLKeyListDialog.class.getSimpleName());
        }
    }

    /**
     * Needs rootView already inflated, which is why onCreateDialog calls it right after inflating
     * and before setContentView. It ends by starting the background load.
     */
    private void init() {
        mExpandList = (AnimatedExpandableListView) rootView.findViewById(R.id.key_list_expand);
        mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Rows with type 0 are house headers and do nothing when tapped; only type 1 key
                // rows open a door. Returning true in every case consumes the click.
                VillageHouseKeyBean key = mAdapter.getChild(groupPosition, childPosition);
                if (key.type != 0) {
                    dismiss();
                    // When the host is TSLOpenDoorActivity, the door is opened there directly. For
                    // any other host, or when getActivity returns null, TSLOpenDoorFragment.launch
                    // is used instead.
                    Activity mActivity = getActivity();
                    if (mActivity != null && mActivity instanceof TSLOpenDoorActivity) {
                        ((TSLOpenDoorActivity) mActivity).openDoor(key.keyBean);
                    } else {
                        TSLOpenDoorFragment.launch(getContext(), key.keyBean);
                    }
                }
                return true;
            }
        });
        mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the tapped group with animation. Returning true below stops
                // ExpandableListView from also toggling it without animation.
                if (mExpandList.isGroupExpanded(groupPosition)) {
                    mExpandList.collapseGroupWithAnimation(groupPosition);
                } else {
                    mExpandList.expandGroupWithAnimation(groupPosition);
                }

                // Collapses the last recorded group unless it is the tapped one. Example: with
                // group 0 expanded, tapping group 2 expands 2 and collapses 0. Tapping 0 while it
                // is expanded only collapses 0, because the indexes match.
                if (mCurrentGroupPosition != groupPosition && mExpandList.isGroupExpanded(mCurrentGroupPosition)) {
                    int position = mCurrentGroupPosition;
                    mExpandList.collapseGroupWithAnimation(position);
                }

                // mCurrentGroupPosition changes only after the animation duration plus 1 ms, when
                // the animations started above are due to end. A second tap before then still
                // compares against the old group.
                mExpandList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentGroupPosition = groupPosition;
                    }
                }, mExpandList.getAnimationDuration() + 1);
                return true;
            }
        });
        // The adapter starts with no data; getGroupCount returns 0 until InitTask's onPostExecute
        // calls setData.
        mAdapter = new KeyExpandListAdapter(mExpandList, getActivity());
        mExpandList.setAdapter(mAdapter);

        View content = rootView.findViewById(R.id.key_list_ll_root);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The top padding equals getCreateBitmapY, the same offset used for the blur bitmap.
        content.setPadding(0, getCreateBitmapY(), 0, 0);
        // A tap on the root layout itself, including its padded area above the list, dismisses the
        // dialog.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Kept in initTask so that onDestroyView can cancel it.
        initTask = new InitTask(rootView).execute();
    }

    private View rootView;

    /**
     * Index of the group that the group-click handler treats as open. It starts at 0, matching the
     * group onPostExecute expands first.
     */
    private int mCurrentGroupPosition = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order matters: the window animation is set on the new dialog, rootView must exist
        // before init looks views up in it, and setContentView then attaches the view init
        // configured.
        TSLKeyListGroupDialog dialog = new TSLKeyListGroupDialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        rootView = getActivity().getLayoutInflater().inflate(R.layout.tsl_layout_key_list, null);
        init();
        dialog.setContentView(rootView);
        // Asks TerminusSDK for the user's keys with a null argument, after init has already
        // started InitTask.
        requestKeys();
        return dialog;
    }

    private void requestKeys() {
        TerminusSDK.getInstance(getContext()).terminusGetUserKeySuccess(null);
    }

    /**
     * Runs on the InitTask worker thread. It merges Terminus keys into KeysDB first, then queries
     * each category by type codes. Sections are built in a fixed order: home, building, village,
     * garage, gate, hotel, elevator, company, other. A category yields a section only when its
     * list is non-null and non-empty, so the result may be empty, which onPostExecute shows as the
     * empty view.
     */
    private ArrayList<SectionBean<VillageHouseKeyBean>> initData() {
        KeysDB.getInstance(getContext()).mergeTerminusKey();
        KeysDB db = KeysDB.getInstance(getContext());
        ArrayList<KeyBean> homeKeys = db.getKeysByType(0);
        ArrayList<KeyBean> gateKeys = db.getKeysByType(95, 9);
        ArrayList<KeyBean> buildingKeys = db.getKeysByType(97, 5);
        ArrayList<KeyBean> garageKeys = db.getKeysByType(10);
        ArrayList<KeyBean> villageKeys = db.getKeysByType(6, 96);
        ArrayList<KeyBean> hotelKeys = db.getKeysByType(13);
        ArrayList<KeyBean> companyKeys = db.getKeysByType(101);
        ArrayList<KeyBean> elevatorKeys = db.getKeysByType(11,99,100);
        // Starts as every key. Each category section below removes its own keys from this list
        // with removeAll, so what remains at the end forms the last section.
        ArrayList<KeyBean> otherKeys = db.getKeys();

        ArrayList<SectionBean<VillageHouseKeyBean>> sections = new ArrayList<SectionBean<VillageHouseKeyBean>>();

        // 家门
        if (homeKeys != null && homeKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, homeKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_home);
            // getGroupView reads the tag to choose the category icon; every tag set in this method
            // has a branch there.
            section.tag = 0;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(homeKeys);
        }

        // 单元门 楼栋门
        if (buildingKeys!=null && buildingKeys.size() > 0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, buildingKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_building);
            section.tag = 97;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(buildingKeys);
        }

        // 小区门
        if (villageKeys!=null && villageKeys.size() > 0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, villageKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_village);
            section.tag = 6;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(villageKeys);
        }

        // 车库
        if (garageKeys != null && garageKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, garageKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_garage);
            section.tag = 10;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(garageKeys);
        }

        // 大门
        if (gateKeys != null && gateKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, gateKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_gate);
            section.tag = 95;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(gateKeys);
        }

        // 酒店
        if (hotelKeys != null && hotelKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, hotelKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_hotel);
            section.tag = 13;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(hotelKeys);
        }

        // 电梯
        if (elevatorKeys != null && elevatorKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, elevatorKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.device_cate_elevator);
            section.tag =11;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(elevatorKeys);
        }

        // 公司
        if ( companyKeys != null && companyKeys.size() >0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, companyKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_user_company);
            section.tag = 101;
            section.items = beans;
            sections.add(section);
            otherKeys.removeAll(companyKeys);
        }

        // 其他
        if (otherKeys != null && otherKeys.size()>0) {
            ArrayList<VillageHouseKeyBean> beans = getVillageHourseKeyBeenByKeys(db, otherKeys);
            SectionBean<VillageHouseKeyBean> section = new SectionBean<VillageHouseKeyBean>();
            section.name = getString(R.string.key_cate_other);
            // The other section's tag is 99, which getGroupView maps to the other icon. The
            // elevator section uses tag 11 even though its query also covers type 99.
            section.tag =99;
            section.items = beans;
            sections.add(section);
        }
        return sections;
    }

    @NonNull
    private ArrayList<VillageHouseKeyBean> getVillageHourseKeyBeenByKeys(KeysDB db, ArrayList<KeyBean> keys) {
        ArrayList<VillageHouseKeyBean> beans = new ArrayList<VillageHouseKeyBean>();
        Map<String,ArrayList<KeyBean>> maps = new HashMap<String,ArrayList<KeyBean>>();
        // 分房子
        for (KeyBean keyBean:keys) {
            String key = TextUtils.isEmpty(keyBean.houseId)?DEFAULT_HOUSE_ID:keyBean.houseId;
            ArrayList<KeyBean> vkeys = maps.get(key);
            if (vkeys == null){
                vkeys = new ArrayList<KeyBean>();
            }
            vkeys.add(keyBean);
            // Putting the list back changes nothing for an existing key and is needed for a newly
            // created list.
            maps.put(key,vkeys);
        }

        // 每个房子一个标题项 后跟其钥匙项
        int count = maps.keySet().size();
        for (int i=0;i<count;i++) {
            String key = (String) maps.keySet().toArray()[i];
            VillageHouseKeyBean bean = new VillageHouseKeyBean();
            // The first key of a group stands for the whole group when looking up its village and
            // checking its type.
            KeyBean firstKey = maps.get(key).get(0);
            VillageBean village = db.getVillageByKey(firstKey);
            // With no village found, keys of type 0 or 10 get no header row, and their key rows
            // follow directly. Other types get a local key header.
            if (village == null) {
                if(firstKey.type != 0 && firstKey.type != 10){
                    bean.villageName = getString(R.string.local_key);
                    bean.type = 0;
                    beans.add(bean);
                }
            } else {
                HouseBean houseBean = db.getHouseById(key);
                // Keys of type 6 or 96, the types queried for the village section, show only the
                // village name. Others join village and house name with |, so village V and house
                // H show as V|H.
                if(firstKey.type == 6 || firstKey.type == 96){
                    bean.villageName = village.name;
                }else {
                    bean.villageName = village.name + "|" + houseBean.name;
                }
                bean.type = 0;
                beans.add(bean);
            }

            // Every key in the group becomes a type 1 row holding its KeyBean, even when no header
            // was added.
            for (KeyBean keyBean : maps.get(key)) {
                VillageHouseKeyBean keyItem = new VillageHouseKeyBean();
                keyItem.keyBean = keyBean;
                keyItem.type = 1;
                beans.add(keyItem);
            }
        }
        return beans;
    }

    private AsyncTask initTask;

    /**
     * Cancelling means onPostExecute is not called afterwards, so the adapter and list are not
     * touched once the view is gone. onCancelled runs instead and does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initTask.cancel(true);
    }

    /**
     * One child row: type 0 is a header that shows villageName and has no keyBean; type 1 is a key
     * row that shows keyBean.
     */
    class VillageHouseKeyBean {
        public String villageName;
        public KeyBean keyBean;
        public int type;
    }

    /**
     * Builds the sections off the main thread through initData and binds them on the main thread.
     * The root view is held through a WeakReference, so a pending task does not keep it reachable.
     */
    private class InitTask extends AsyncTask<Void, Void, ArrayList<SectionBean<VillageHouseKeyBean>>> {

        private final WeakReference<View> mView;
        public InitTask(View view) {
            mView = new WeakReference<View>(view);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected ArrayList<SectionBean<VillageHouseKeyBean>> doInBackground(Void... params) {
            return initData();
        }

        @Override
        protected void onPostExecute(ArrayList<SectionBean<VillageHouseKeyBean>> sections) {
            // Non-empty data goes to the adapter and group 0 is opened without animation, matching
            // the initial value of mCurrentGroupPosition. Otherwise the empty view inside the root
            // layout is made visible.
            if(sections != null && sections.size() > 0){
                mAdapter.setData(sections);
                mExpandList.expandGroup(0);
            }else {
                View view = mView.get();
                view.findViewById(R.id.key_list_ll_empty).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Feeds the AnimatedExpandableListView: groups are SectionBeans and children are their
     * VillageHouseKeyBean rows. mListView is kept so that drawing a group can check its expansion
     * state.
     */
    private class KeyExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater mInflater;
        private ArrayList<SectionBean<VillageHouseKeyBean>> items;
        private AnimatedExpandableListView mListView;

        public KeyExpandListAdapter(AnimatedExpandableListView listview, Context context) {
            mInflater = LayoutInflater.from(context);
            mListView = listview;
        }

        public void setData(ArrayList<SectionBean<VillageHouseKeyBean>> items) {
            this.items = items;
        }

        @Override
        public VillageHouseKeyBean getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses convertView when one is given, taking its KeyViewHolder from the tag set when the
         * view was first created.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            KeyViewHolder holder;
            if (convertView == null) {
                holder = new KeyViewHolder();
                convertView = holder.createView(mInflater, parent);
                convertView.setTag(holder);
            } else {
                holder = (KeyViewHolder) convertView.getTag();
            }

            VillageHouseKeyBean key = getChild(groupPosition, childPosition);
            holder.bindData(key, childPosition, null);
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        /**
         * Counts key rows only, for the number shown in the group header. Example: a section with
         * two headers and five keys has seven rows and a count of 5.
         */
        public int getKeyCount(int groupPosition) {
            ArrayList<VillageHouseKeyBean> items = this.items.get(groupPosition).items;
            int size = items.size();
            int count = size;
            for (int i = 0; i < size; i++) {
                if (items.get(i).type == 0) {
                    count--;
                }
            }

            return count;
        }

        @Override
        public SectionBean getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        /**
         * Returns 0 while items is null, so the list draws nothing before setData. The other
         * accessors assume items is already set.
         */
        @Override
        public int getGroupCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.tsl_section_key_cate, parent, false);
                groupHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                groupHolder.imgCate = (ImageView) convertView.findViewById(R.id.key_cate_img);
                groupHolder.tvCate = (TextView) convertView.findViewById(R.id.key_cate_tv_name);
                groupHolder.tvCount = (TextView) convertView.findViewById(R.id.key_cate_tv_count);
                groupHolder.ivExpanded = (ImageView) convertView.findViewById(R.id.key_cate_iv_expanded);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            SectionBean sectionBean = getGroup(groupPosition);
            groupHolder.tvCate.setText(sectionBean.getName());
            groupHolder.tvCount.setText(getKeyCount(groupPosition) + "");
            // Expanded groups get dark text, the child background and the selected arrow;
            // collapsed groups get white text and the normal section background. Each branch sets
            // all four, so a recycled view keeps no earlier style.
            if (mListView.isGroupExpanded(groupPosition)) {
                groupHolder.tvCate.setTextColor(getResources().getColor(R.color.common_dark));
                groupHolder.tvCount.setTextColor(getResources().getColor(R.color.common_dark));
                convertView.setBackgroundResource(R.color.bg_key_child);
                groupHolder.ivExpanded.setImageResource(R.drawable.ic_key_cate_expand_selected);
            } else {
                groupHolder.tvCate.setTextColor(getResources().getColor(R.color.white));
                groupHolder.tvCount.setTextColor(getResources().getColor(R.color.white));
                convertView.setBackgroundResource(R.color.section_bg_key_cate_normal);
                groupHolder.ivExpanded.setImageResource(R.drawable.ic_key_cate_expand_unselected);
            }

            // Picks the icon by section tag. Tags 6, 96 and 101 share the village icon. Each tag
            // initData sets (0, 97, 6, 10, 95, 13, 11, 101, 99) has a branch here.
            if((Integer)sectionBean.getTag() == 0){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_home);
            }else if (10 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ds_door_icon);
            }else if (97 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.build_door_icon);
            }else if(95 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_gate);
            }else if(6 == (Integer)sectionBean.getTag() || 96 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_village);
            }else if(13 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_hotel);
            }else if(11 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_elevator);
            }else if (101 == (Integer)sectionBean.getTag()) {
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_village);
            }else if(99 == (Integer)sectionBean.getTag()){
                groupHolder.imgCate.setImageResource(R.drawable.ic_device_other);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * View holder for one child row, created through the BaseViewHolder createView and
         * bindData pair.
         */
        private class KeyViewHolder extends BaseViewHolder<VillageHouseKeyBean> {
            CommonListItemView cvKey;

            View line;

            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                // The parent argument is not used; the row is inflated with no parent.
                View rootView = inflater.inflate(R.layout.tsl_item_key_main_list, null);
                cvKey = (CommonListItemView) rootView.findViewById(R.id.item_key_cv);
                cvKey.setBackgroundResource(android.R.color.transparent);
                cvKey.setTextColor(getResources().getColor(R.color.gray_key_name));
                line = rootView.findViewById(R.id.item_key_divider);
                return rootView;
            }

            @Override
            public void bindData(VillageHouseKeyBean data, int pos, Transformation<Bitmap> transformation) {
                // The left dot is set up for every row. Header rows show it at alpha 1 and key
                // rows at alpha 0, which hides it while it keeps its place in the layout.
                cvKey.setLeftIconResource(R.drawable.bg_circle_key_list);
                cvKey.setLeftIconSize(DensityUtils.dip2px(getContext(), 5));
                cvKey.setLeftIconVisibility(View.VISIBLE);

                if (data.type == 0) {
                    cvKey.setText(data.villageName);
                    cvKey.setRightIconVisibility(View.GONE);
                    ViewHelper.setAlpha(cvKey.getLeftImageView(), 1f);
                } else {
                    cvKey.setText(data.keyBean.name);
                    ViewHelper.setAlpha(cvKey.getLeftImageView(), 0f);
                    // Only Terminus keys show a battery icon, based on the PairLockResponse that
                    // TerminusKeysDB returns for the key's mac. A value of 1 shows high, 3 middle
                    // and 5 low; 9 or any other value shows the empty icon tinted red.
                    if (data.keyBean.isTerminusKey) {
                        PairLockResponse key = TerminusKeysDB.getInstance(getContext()).getKeyBean(data.keyBean.mac);
                        switch (key.getBatteryLife()) {
                            case 1:
                                cvKey.setRightIconResource(R.drawable.ic_list_battery_high);
                                break;
                            case 3:
                                cvKey.setRightIconResource(R.drawable.ic_list_battery_middle);
                                break;
                            case 5:
                                cvKey.setRightIconResource(R.drawable.ic_list_battery_low);
                                break;
                            case 9:
                                cvKey.setRightIconResource(R.drawable.ic_list_battery_none);
                                cvKey.getRightImageView().setColorFilter(Color.RED);
                                break;
                            default:
                                cvKey.setRightIconResource(R.drawable.ic_list_battery_none);
                                cvKey.getRightImageView().setColorFilter(Color.RED);
                                break;
                        }

                        cvKey.setRightIconVisibility(View.VISIBLE);
                    } else {
                        cvKey.setRightIconVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Caches the group row's views in the convertView tag, so getGroupView skips the lookups
         * when a view is reused.
         */
        class GroupHolder {
            LinearLayout ll_content;
            ImageView imgCate;
            TextView tvCate;
            TextView tvCount;
            ImageView ivExpanded;
        }
    }
}
