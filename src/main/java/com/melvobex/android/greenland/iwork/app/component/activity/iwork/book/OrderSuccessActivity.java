/*
 * Shows the result of a booking. onCreate reads the "result" string and the "orderInfoDto" extra
 * before initViews runs, because initViews chooses the layout state from them. On "success" it
 * fills a WebView with an HTML summary of the order. On "fail" it hides the WebView and shows a
 * failure text and icon. Both the button and the back key close this screen and bring MainActivity
 * to the front.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView orderSuccessBtn;
    private TextView orderDescription ;
    private WebView orderDetail ;
    // 操作状态描述信息
    private String content;
    //订单付款后的具体信息对象
    private OrderInfoDto orderInfoDto;
    private ImageView orderDetailLogo;
    //操作后返回的结果
    private String result;
    private Intent intent;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // These extras must be read before initViews below, which uses both of them.
        intent = getIntent();
        //  接受 付款成功 传递过来的订单详情
        result = intent.getStringExtra( "result" );
        orderInfoDto = (OrderInfoDto)intent.getSerializableExtra( "orderInfoDto" );

        setContentView( R.layout.activity_order_success );
        initViews();
        initListeners();
    }


    /**
     * 初始化UI相关的控件
     * */
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        orderDetail = (WebView) findViewById( R.id.orderDetail );
        orderSuccessBtn = (Button) findViewById( R.id.orderSuccessBtn );
        orderDescription = (TextView) findViewById( R.id.orderDescription );
        orderDetailLogo = (ImageView) findViewById( R.id.orderDetailLogo );

        // result must not be null, since equals is called on it. A value other than "success" or
        // "fail" leaves the layout's default texts and sets no title.
        if ( result.equals("success") ){
            setNavBarTitle("预订成功");
            int length = orderInfoDto.getProductRoomNumber().length();
            String RoomNumber = orderInfoDto.getProductRoomNumber().substring( 0, length );
            // Builds a single grey paragraph with the category name, room number and order id.
            content = "<p style='color:#757575;'>您已经成功预订"+orderInfoDto.getProductCategoryName()+"的房号为:("+RoomNumber+")的房间，订单编号："+orderInfoDto.getOrderId()+"</p>";
            orderDetail.getSettings().setDefaultTextEncodingName("UTF -8");
            // loadData takes the content as a data URL, where '#' would start a fragment and cut
            // off the rest. Replacing it with %23 keeps colors such as #757575 intact.
            orderDetail.loadData(content.replace("#", "%23"), "text/html; charset=UTF-8", null);

        } else if ( result.equals("fail") ){
            setNavBarTitle("预订失败");
            orderDetail.setVisibility( View.GONE);
            orderDescription.setText("预定失败");
            // getResources().getDrawable(int) is deprecated on newer APIs, which is why initViews
            // carries the deprecation suppression.
            orderDetailLogo.setImageDrawable( getResources().getDrawable( R.drawable.icon_pay_fail ) );

        }
    }

    /**
     * 初始化监听器
     * */
    @Override
    protected void initListeners() {
        super.initListeners();
        orderSuccessBtn.setOnClickListener( this );
    }


    @Override
    public void onClick( View view ) {
        switch ( view.getId() ){
            case R.id.orderSuccessBtn:
                // This screen finishes and then MainActivity is started with
                // FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task, the screens
                // above it are closed instead of a second copy being stacked.
                finish();
                intent = new Intent(OrderSuccessActivity.this, MainActivity.class);
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);//主页
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Only the first back press (repeat count 0) is handled, and it takes the same route home
        // as the button. Returning true marks the key as consumed.
        if ( keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ) {
            finish();
            Intent intent = new Intent( OrderSuccessActivity.this, MainActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);//主页
            startActivity(intent);
            return true;
        }
        // Other keys return false, meaning they were not handled here.
        return false;
    }
}
