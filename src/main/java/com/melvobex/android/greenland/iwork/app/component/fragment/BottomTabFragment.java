/*
 * Draws a bottom bar of four tabs (home, order, mine, register) and reports the chosen position, 0
 * to 3, to the host activity through OnFragmentInteractionListener. onAttach captures the host as
 * the listener. onCreateView looks up each tab and icon and marks home as selected. onClick swaps
 * the icons through changeTabbedBtnColor and then notifies the listener. The register tab is
 * gated: it needs a login that passes Global.validateToken and a member status equal to the
 * activated value. Otherwise the user is sent to login or shown a toast, and the selection stays
 * where it was.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.util.Global;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.melvobex.android.greenland.iwork.app.component.fragment.BottomTabFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BottomTabFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout orderBtn;
    private ImageView orderBtnIcon;
    private LinearLayout mineBtn;
    private ImageView mineBtnIcon;
    private LinearLayout indexBtn;
    private ImageView indexBtnIcon;
    private LinearLayout registerBtn;
    private ImageView registerBtnIcon;
    /**
     * The login user, read fresh on each register tap.
     */
    private CustomerDto customerDto;
    private Intent intent;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BottomTabFragment.
     */
    public static BottomTabFragment newInstance() {
        BottomTabFragment fragment = new BottomTabFragment();
        return fragment;
    }

    public BottomTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the icon fields below must be assigned
        // before changeTabbedBtnColor uses them.
        View view = inflater.inflate(R.layout.fragment_bottom_tab, container, false);
        orderBtn = (LinearLayout) view.findViewById(R.id.orderBtn);
        orderBtnIcon = (ImageView) view.findViewById(R.id.orderBtnIcon);
        mineBtn = (LinearLayout) view.findViewById(R.id.mineBtn);
        mineBtnIcon = (ImageView) view.findViewById(R.id.mineBtnIcon);
        indexBtn = (LinearLayout) view.findViewById(R.id.indexBtn);
        indexBtnIcon = (ImageView) view.findViewById(R.id.indexBtnIcon);
        registerBtn = (LinearLayout) view.findViewById(R.id.registerBtn);
        registerBtnIcon = (ImageView) view.findViewById(R.id.registerBtnIcon);

        orderBtn.setOnClickListener(this);
        mineBtn.setOnClickListener(this);
        indexBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // Starts with position 0 highlighted for the home tab; the listener is not notified here,
        // so the host chooses its own initial content.
        changeTabbedBtnColor(0);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.registerBtn:
                customerDto = getLoginUser();
                // Validity is judged from the user's create time. On failure a login screen is
                // opened, and the break leaves the tab icons and the listener untouched.
                if (!Global.validateToken(customerDto.getCreateTime())) {
                    makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                //是会员，才能进入该页
                if(customerDto.getMember().getMemberStatus() !=null && customerDto.getMember().getMemberStatus().value == MemberStatus.已激活.value){
                    // Reached only when the status is non-null and its value matches the activated
                    // one; the null test comes first, so .value is never read on null.
                    changeTabbedBtnColor(3);
                    mListener.onTabSelected(3);
                }  else {
                    makeToast("您还不是会员");
                    break;
                }
                break;

            // Home, order and mine switch with no login or membership check.
            case R.id.indexBtn:
                changeTabbedBtnColor(0);
                mListener.onTabSelected(0);
                break;
            case R.id.orderBtn:
                changeTabbedBtnColor(1);
                mListener.onTabSelected(1);
                break;
            case R.id.mineBtn:
                changeTabbedBtnColor(2);
                mListener.onTabSelected(2);
                break;
            default:
                break;

        }
    }

    /**
     * Sets exactly one of the four tab icons to its selected drawable and the other three to
     * unselected. Positions 0 to 3 map to home, order, mine and register, and any other value
     * changes nothing. For example, pos 2 shows the mine icon selected and the rest unselected.
     */
    public void changeTabbedBtnColor(int pos){
        switch (pos){
            case 0:
                indexBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_home_selected));
                orderBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_order_unselected));
                mineBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_mine_unselected));
                registerBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_register_unselected));
                break;
            case 1:
                indexBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_home_unselected));
                orderBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_order_selected));
                mineBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_mine_unselected));
                registerBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_register_unselected));
                break;
            case 2:
                indexBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_home_unselected));
                orderBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_order_unselected));
                mineBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_mine_selected));
                registerBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_register_unselected));
                break;
            case 3:
                indexBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_home_unselected));
                orderBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_order_unselected));
                mineBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_mine_unselected));
                registerBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_btn_register_selected));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener for onClick to report tabs; a
            // failed cast is logged rather than rethrown.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            Global.errorLog(e);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the departed activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity; position is 0 home, 1 order, 2 mine, 3 register, matching
     * changeTabbedBtnColor.
     */
    public interface OnFragmentInteractionListener {
        public void onTabSelected(int position);
    }

}
