/*
 * Shows the logged-in customer's untaken storage-cabinet orders and routes QR scan results. Each
 * onResume calls Api.queryOrderUntake with the login token from initViews. The response fills the
 * list through StorageUnTakeAdapter, or shows the empty placeholder. The scan button starts
 * CaptureActivity for a result, and onActivityResult sorts the returned text into a station code,
 * a web link or a plain toast. The history label opens StorageHistoryActivity. The list fetched in
 * onResume is the one that request code 2 indexes into, so that path expects a load to have
 * finished.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode.CaptureActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.StorageUnTakeAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 我的储物箱
 *
 */
public class MyStorageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code sent with the scan button; a station scan under this code opens station
	 * selection for the scanned station.
	 */
	private static final int SCANNIN_GREQUEST_CODE_1 = 1;
	/**
	 * Request code whose result carries a row index "i" into orderCabinetDtos; a station scan
	 * opens that order's detail only when the stations match.
	 */
	private static final int SCANNIN_GREQUEST_CODE_2 = 2;
	private ListViewForScrollView myStorageListView;
	private Intent intent;
	private CustomerDto customerDto;
	/**
	 * Last list returned by queryOrderUntake; it is replaced on each resume and read by position
	 * in the request-code-2 branch.
	 */
	private List<OrderCabinetDto> orderCabinetDtos;
	private TextView textHistory;
	private LinearLayout noneCollections;
	private Button storageScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_storage);
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is fetched on every resume, not only in onCreate, so it refreshes after
		// returning from the scanner, history or detail screens. onCreate has already set
		// customerDto and the views by this point.
		showLoading();
			Api.queryOrderUntake(this, customerDto.getLoginToken(),
					new ApiDefaultHandler<List<OrderCabinetDto>>() {

						@Override
						public void onSuccess(Context context,
								List<OrderCabinetDto> returnObject) {
							orderCabinetDtos = returnObject;
                            // An empty result clears the list and shows the "no data" placeholder.
                            if(orderCabinetDtos.size()>0){
                            	StorageUnTakeAdapter storageUnTakeAdapter = new StorageUnTakeAdapter(
        								orderCabinetDtos, MyStorageActivity.this);
        						myStorageListView.setAdapter(storageUnTakeAdapter);
        						noneCollections.setVisibility(View.GONE);
                            }else{
                            	// Dropping the adapter clears any rows left from an earlier
                            	// non-empty load.
                            	myStorageListView.setAdapter(null);
                            	noneCollections.setVisibility(View.VISIBLE);//暂时没有数据
                            }
							
						}

					});
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("我的储物箱");

		customerDto = getLoginUser();
		myStorageListView = (ListViewForScrollView) findViewById(R.id.myStorageListView);
		noneCollections=(LinearLayout)findViewById(R.id.noneCollections);
		textHistory=(TextView) findViewById(R.id.text_history);
		storageScan=(Button)findViewById(R.id.storageScan);

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		textHistory.setOnClickListener(this);
		storageScan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storageScan:// 扫一扫
			intent = new Intent(this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果该Activity在栈中已存在，则在它之上的Activity都结束掉
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE_1);
			break;
		case R.id.text_history:// 使用历史
			intent = new Intent(this, StorageHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches read the scanned text from the "result" extra of the returned data.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE_1:
			if (resultCode == RESULT_OK) {
				intent = getIntent();
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// A station code is the prefix followed by JSON. substring(11) strips the 11
				// characters of "baoqingBox@", so "baoqingBox@{"StationNo":"A1"}" leaves
				// {"StationNo":"A1"}.
				if (result.startsWith("baoqingBox@")) {
					result = result.substring(11);
					ObjectMapper om = new ObjectMapper();
					HashMap<String, Object> resultObject = null;
					try {
						resultObject = om.readValue(result, HashMap.class);
					} catch (IOException e) {
						Global.errorLog(e);
					}
					// A parse failure is only logged, and leaving the switch here means no screen
					// is opened.
					if (resultObject == null) {
						break;
					}
					// StationNo is passed on as a string whatever its JSON type was, e.g. a number
					// 12 becomes "12".
					String stationNo = resultObject.get("StationNo").toString();
					intent = new Intent(MyStorageActivity.this,
							ChooseStorageActivity.class);
					intent.putExtra("stationNo", stationNo);
					startActivity(intent);
				} else if (result.startsWith("http")
						|| result.startsWith("www")) {
					if (result.startsWith("www")) {
						result = "http://" + result;
					}
					Uri uri = Uri.parse(result);
					Intent bro = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(bro);
				} else {
					makeToast("扫描结果:" + result);
				}

			}
			break;
		case SCANNIN_GREQUEST_CODE_2:
			if (resultCode == RESULT_OK) {
				intent = getIntent();
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				if (result.startsWith("baoqingBox@")) {
					// The row position comes back in the same extras as the scan text and indexes
					// the list from the last load.
					int i = bundle.getInt("i");
					OrderCabinetDto orderCabinetDto = orderCabinetDtos.get(i);
					result = result.substring(11);
					ObjectMapper om = new ObjectMapper();
					HashMap<String, Object> resultObject = null;
					try {
						resultObject = om.readValue(result, HashMap.class);
					} catch (IOException e) {
						Global.errorLog(e);
					}
					if (resultObject == null) {
						break;
					}
					String stationNo = resultObject.get("StationNo").toString();
					// When the order's cabinet differs from the scanned station, nothing happens
					// and no message is shown.
					if (orderCabinetDto.getCabinetUniqueNumber().equals(stationNo)) {
						intent = new Intent(MyStorageActivity.this,
								StorageDetailActivity.class);
						intent.putExtra("orderCabinetDto", orderCabinetDto);
						startActivity(intent);
					}

				} else if (result.startsWith("http")
						|| result.startsWith("www")) {
					if (result.startsWith("www")) {
						result = "http://" + result;
					}
					Uri uri = Uri.parse(result);
					Intent bro = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(bro);
				} else {
					makeToast("扫描结果:" + result);
				}

			}
			break;
		}
	}
}
