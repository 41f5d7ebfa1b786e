/*
 * Shows the result of opening a cabinet to put an item in, using the "result", "category" and
 * "cellNo" intent extras read in onCreate. A "success" result shows a success line with the
 * category and cell number, "fail" shows a failure line, and any other value leaves the layout's
 * own text. Both the nav bar's left button and the Back key finish this screen and return to
 * MyStorageActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;

public class StoragePutResultActivity extends BaseActivity implements
		View.OnClickListener {

	private NavBarFragment navBarFragment;
	private RelativeLayout navBarLeftBtn;
	private String result;
	private String category;
	private String cellNo;

	private TextView takeResult;
	private TextView takeCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_put_result);
		Intent intent = getIntent();
		// result must be non-null, because initViews calls equals on it.
		this.result = intent.getStringExtra("result");
		this.category = intent.getStringExtra("category");
		this.cellNo = intent.getStringExtra("cellNo");


		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("我的储物箱");
		navBarFragment = (NavBarFragment) fragmentManager
				.findFragmentById(R.id.navBarFragment);
		
		this.takeResult = (TextView) findViewById(R.id.takeResult);
		this.takeCategory = (TextView) findViewById(R.id.takeCategory);
				
		// The left button is looked up inside the nav bar fragment's view, so that fragment must
		// already have its view when initViews runs.
		navBarLeftBtn = (RelativeLayout) navBarFragment.getView()
				.findViewById(R.id.navBarLeftBtn);
		
		// 初始化开门信息
		if (this.result.equals("success")) {
			this.takeResult.setText("开箱成功");
			this.takeCategory.setText(category + " " + cellNo + "号");
		} else if (this.result.equals("fail")) {
			this.takeResult.setText("开箱失败");
		}

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		navBarLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBarLeftBtn:
			finish();
			Intent intent = new Intent(this, MyStorageActivity.class);
			// CLEAR_TOP removes any activities above an existing MyStorageActivity in the task, so
			// the storage screens opened in between are dropped.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bReturn = false;  
        //是否按下的返回键并且没有重复  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
        	finish();
			Intent intent = new Intent(this, MyStorageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
            bReturn = true;  
        } else {  
            bReturn = false;  
        }  
        return bReturn;  
    }  
}
