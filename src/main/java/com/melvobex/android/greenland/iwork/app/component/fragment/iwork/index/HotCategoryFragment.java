/*
 * Lists the hot product categories of one project and lets a user open a category only after
 * passing login and membership checks. The project comes in through the arguments. onCreateView
 * requests its hot categories from Api and, on success, stores the result and binds it to the list
 * through ProductCategoryListViewAdapter. Because productCategoryDtos is the list the adapter
 * shows, a tapped row's position indexes straight into it when the category detail screen is
 * opened.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.ProductCategoryListViewAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.util.List;

/**
 * Lists the hot product categories of a project. Use the
 * {@link HotCategoryFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class HotCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ProjectDto projectDto;
    private ListView listView;
    /**
     * This is filled only by the success callback. Row positions from onItemClick index into it,
     * so it must stay the same list the adapter was built with.
     */
    private List<ProductCategoryDto> productCategoryDtos;
    private CustomerDto customerDto;
    private Intent intent;

    public HotCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment HotCategoryFragment.
     */
    public static HotCategoryFragment newInstance(ProjectDto projectDto) {
        HotCategoryFragment fragment = new HotCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("project", projectDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read under the "project" key written by newInstance; onCreateView needs its id to
            // make the request.
            projectDto = (ProjectDto) getArguments().getSerializable("project");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_category,
                container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // The loading indicator is shown before the request is sent, and the list stays empty
        // until onSuccess sets its adapter.
        showLoading();
        Api.findHotProductCategoryByProjectId(getActivity(),
                projectDto.getId(),
                new ApiDefaultHandler<List<ProductCategoryDto>>() {

                    @Override
                    public void onSuccess(Context context,
                                          List<ProductCategoryDto> returnObject) {
                        productCategoryDtos = returnObject;
                        listView.setAdapter(new ProductCategoryListViewAdapter(
                                productCategoryDtos, getActivity()));
                        listView.invalidate();

                    }
                });
        // The item listener is attached at once, before the request returns.
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {
        customerDto = getLoginUser();
        // The checks run in order. The login check passes when Global.validateToken accepts the
        // user's create time, and only then is membership checked. If the login check fails, a
        // toast is shown and LoginActivity is opened.
        if (Global.validateToken(customerDto.getCreateTime())) {
            // Statuses are compared by their value field. The null check comes first, so a member
            // without a status gets the not-a-member toast and stays on this screen.
            if (customerDto.getMember().getMemberStatus() != null
                    && customerDto.getMember().getMemberStatus().value == MemberStatus.已激活.value) {
                intent = new Intent(getActivity(),
                        ProductCategoryDetailActivity.class);
                // Appending an empty string sends the id as a String extra under "categoryId"; for
                // example, id 12 becomes "12".
                intent.putExtra("categoryId",
                        productCategoryDtos.get(i).getId() + "");
                startActivity(intent);
            } else {
                makeToast("您还不是会员");
            }

        } else {
            makeToast("您还没有登录,请登录");
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }
}
