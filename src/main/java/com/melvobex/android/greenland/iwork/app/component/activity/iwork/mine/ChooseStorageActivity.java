/*
 * Lists storage cells for one station, given by the stationNo intent extra. onCreate stores that
 * extra and the logged-in user, then initViews uses both to call Api.getCabinetCategory. When the
 * request succeeds, the station name from the response fills the header and the cell list goes to
 * a StorageCellAdapter on the list view. The adapter also gets this activity, the stationNo and
 * the station name.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.StorageCellAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CabinetCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CabinetDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

public class ChooseStorageActivity extends BaseActivity implements View.OnClickListener {

	private ListViewForScrollView chooseStorage;
	
	/**
	 * Replaced with the response's cell list on each successful load; the same list object is
	 * handed to the adapter.
	 */
	private List<CabinetCategoryDto> cabinetCategoryDtos; 

	// 用户信息
	private CustomerDto customerDto;

	// 项目名称
	private TextView projectName;

	// 传过来的stationNo
	private String stationNo;

	/**
	 * stationNo and customerDto must be set before initViews runs, because initViews sends both
	 * with its request straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_storage);

		// 获得stationNo
		this.stationNo = getIntent().getStringExtra("stationNo");

		// 获取用户信息
		this.customerDto = this.getLoginUser();

		this.initViews();
		this.initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.setDefaultNavBarBtn();
		this.setNavBarTitle("我的储物箱");

		this.projectName = (TextView) findViewById(R.id.projectName);
		// The header stays empty until the request returns a station name.
		this.projectName.setText("");

		this.chooseStorage = (ListViewForScrollView) findViewById(R.id.chooseStorage);

		this.showLoading();
		// The login token from the stored user authenticates the request, and the stationNo extra
		// picks which station's cells come back.
		Api.getCabinetCategory(this, this.customerDto.getLoginToken(), this.stationNo, new ApiDefaultHandler<CabinetDto>() {

			@Override
			public void onSuccess(Context context, CabinetDto returnObject) {

				ChooseStorageActivity.this.projectName.setText(returnObject.getStation());

				ChooseStorageActivity.this.cabinetCategoryDtos = returnObject.getCellList();
				// Besides the cells, the adapter gets the station number and name, so each cell
				// can carry them without another lookup.
				StorageCellAdapter storageCellAdapter = new StorageCellAdapter(ChooseStorageActivity.this.cabinetCategoryDtos,
						ChooseStorageActivity.this, ChooseStorageActivity.this.stationNo, returnObject.getStation());
				ChooseStorageActivity.this.chooseStorage.setAdapter(storageCellAdapter);
			}

		});
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View v) {
	}

}
