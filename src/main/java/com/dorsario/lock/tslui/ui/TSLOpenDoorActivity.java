/*
 * Hosts one fragment whose class arrives in the launch intent, loads it through the base class and
 * hands it the intent extras as arguments when it has none. It sizes a header placeholder to the
 * banner bitmap's height and wires a back button and an arrow button. A back press goes to the
 * fragment first when it implements OnBackStackListener. openDoor forwards a key to the fragment
 * registered under the default tag.
 */
package com.dorsario.lock.tslui.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.base.BaseFragmentActivity;
import com.dorsario.lock.tslui.base.OnBackStackListener;
import com.dorsario.lock.tslui.utils.ComponentConstants;
import com.dorsario.lock.tslui.utils.DensityUtils;
import com.dorsario.lock.tslui.utils.ViewUtils;

/**
 * Fragment容器Activity
 */
public class TSLOpenDoorActivity extends BaseFragmentActivity {

    private Fragment mFragment;
    private ImageView mBackImg;

    /**
     * Stores the fragment class as a serializable extra and merges fragParams into the same
     * extras, starts the activity with that intent, then returns it.
     */
    public static Intent createIntent(Context context, Bundle fragParams, Class<? extends Fragment> fragCls) {
        Intent intent = new Intent(context, TSLOpenDoorActivity.class);
        intent.putExtra(ComponentConstants.EXTRA_FRAGMENT_CLASS, fragCls);
        if (fragParams != null) {
            intent.putExtras(fragParams);
        }
        context.startActivity(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityName = getIntent().getStringExtra(ComponentConstants.EXTRA_ACTIVITY_NAME);
        // The extra must hold a Fragment subclass, as createIntent stores it.
        Class<? extends Fragment> fragCls = (Class<? extends Fragment>) getIntent().getSerializableExtra(ComponentConstants.EXTRA_FRAGMENT_CLASS);
        mFragment = loadFragment(fragCls);
        // These extras also hold the fragment-class and activity-name keys, so the fragment's
        // arguments carry them too.
        Bundle fragParams = getIntent().getExtras();
        // Arguments already on the loaded fragment are kept rather than overwritten.
        if (fragParams != null && mFragment.getArguments() == null) {
            mFragment.setArguments(fragParams);
        }
        DensityUtils.getScreenHeight(this);
        // The height the banner drawable takes here, so the placeholder reserves the same vertical
        // space.
        int bitMapHeiht = ViewUtils.getViewHeightByBitmap(this, R.drawable.community_banner);


        View viewPlaceHolder = findViewById(R.id.view_place_holder);
        // Full width, with the height set to the banner bitmap height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitMapHeiht);
        viewPlaceHolder.setLayoutParams(params);


        mBackImg = (ImageView) findViewById(R.id.back);
        mBackImg.setColorFilter(Color.WHITE);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The cast assumes the hosted fragment is a TSLOpenDoorFragment; any other fragment class
        // throws ClassCastException here.
        findViewById(R.id.arrow_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFragment != null) {
                    ((TSLOpenDoorFragment) mFragment).showKeyListDialog();
                }
            }
        });

    }

    @Override
    protected int getMainViewResId() {
        return R.layout.tsl_activity_open_door;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    /**
     * Default back handling runs only when there is no fragment, it is no OnBackStackListener, or
     * its onBackStack returns false; true means the fragment consumed the press.
     */
    @Override
    public void onBackPressed() {
        if (mFragment == null || !(mFragment instanceof OnBackStackListener)
                || !((OnBackStackListener) mFragment).onBackStack()) {
            super.onBackPressed();
        }
    }

    /**
     * The fade animation is set right after finish so it applies to this activity's exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * Looks the fragment up by the base class's default tag rather than using the field, and does
     * nothing unless it is a TSLOpenDoorFragment.
     */
    public void openDoor(KeyBean bean) {
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag(getDefaultFragmentTag());
        if (mFragment instanceof TSLOpenDoorFragment) {
            ((TSLOpenDoorFragment) mFragment).openDoor(bean);
        }
    }

}
