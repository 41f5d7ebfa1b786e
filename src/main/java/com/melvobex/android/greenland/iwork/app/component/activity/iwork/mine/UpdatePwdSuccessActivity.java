/*
 * Confirms a successful password change. Its only button finishes this screen and opens
 * MainActivity with CLEAR_TOP and a "pos" extra.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.MineFragment;

/**
 * 修改密码成功页面
 */
public class UpdatePwdSuccessActivity extends BaseActivity {

    private Button updateMobileSuccessBtn;

    private MineFragment mineFragment = new MineFragment();
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_success);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("修改成功");
        updateMobileSuccessBtn = (Button) findViewById(R.id.updateMobileSuccessBtn);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        updateMobileSuccessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // CLEAR_TOP returns to an existing MainActivity in the task and discards screens
                // above it; "pos" is sent as the String "2", not as an int.
                Intent intent = new Intent(UpdatePwdSuccessActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pos","2");
                startActivity(intent);
            }
        });
    }
}
