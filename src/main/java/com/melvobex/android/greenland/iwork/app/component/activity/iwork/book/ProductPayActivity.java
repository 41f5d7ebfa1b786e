/*
 * Collects the booking details for a chosen product before payment and passes them to the
 * confirmation screen. initViews reads the booking context from the launching Intent: product ID,
 * time range, room numbers, category, floor, building, hours and price. It then asks the server
 * for the product and for its category's services, and the services fill the grid through
 * CheckboxAdapter. The invoice bar opens InvoiceChooseActivity for a result, and onActivityResult
 * writes the returned company name into a text view. Pressing OK bundles the typed title and memo,
 * that company name, the checked services and every received extra into an Intent for
 * ProductPayConfirmActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.CheckboxAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.NoScrollGridView;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingFloorDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductImageDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ServiceDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the OK button and the invoice bar, while the title field has its
 * own separate listener.
 */
public class ProductPayActivity extends BaseActivity implements View.OnClickListener
{
    private TextView           theme;
    private Button             okBtn;
    private EditText           titleEditText;
    private EditText           memoEditText;
    private TextView           companyNameTextView;
    private TextView           productTitle;
    private RelativeLayout     invoiceItemBar;
    private NoScrollGridView   serviceItemBar;
    private String             productId;
    private ProductDto         productDto;
    private List<ProductImageDto> productImageDtos;
    /**
     * The time range, hours and price are passed on unchanged as strings, and nothing here parses
     * them.
     */
    private String startTime, endTime;
    /**
     * Room numbers from the previous screen. The product callback reads index 0 unconditionally,
     * so the array must hold at least one entry.
     */
    private String[] roomNumber;
    private ProductCategoryDto productCategoryDto;
    private BuildingFloorDto   buildingFloorDto;
    private BuildingDto        buildingDto;
    /**
     * The adapter and list are set only when the services request succeeds, and until then the
     * grid has no adapter.
     */
    private CheckboxAdapter    checkboxAdapter;
    private List<ServiceDto>   serviceDtos;
    /**
     * Reused as scratch while the grid is scanned on OK, so afterwards it holds the last inspected
     * box.
     */
    private CheckBox           checkBox;
    private String totalHour;
    private String totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 装载视图
        setContentView(R.layout.activity_product_pay);

        // 初始化
        this.initViews();

        // 初始化监听器
        this.initListeners();

        // 取消软键盘自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Called from onCreate after setContentView, so findViewById can resolve the layout's views
     * here.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // 取出该产品ID
        Intent intent = getIntent();
        // All extras are expected to be present: productCategoryDto is dereferenced below without
        // a null check, and productId and roomNumber are used by the server requests.
        this.productId = intent.getStringExtra("productId");

        // 取出间隔时间
        this.startTime = intent.getStringExtra("startTime");
        this.endTime = intent.getStringExtra("endTime");

        // 取出房间号
        this.roomNumber = intent.getStringArrayExtra("roomNumber");

        // 取出商品间类别
        this.productCategoryDto = (ProductCategoryDto) intent.getSerializableExtra("productCategoryDto");

        // 取出建筑楼层
        this.buildingFloorDto = (BuildingFloorDto) intent.getSerializableExtra("buildingFloorDto");

        // 取出建筑楼
        this.buildingDto = (BuildingDto) intent.getSerializableExtra("buildingDto");

        // 取出总共多少小时
        this.totalHour = intent.getStringExtra("totalHour");

        // 取出总价
        this.totalPrice = intent.getStringExtra("totalPrice");

        // 设置导航条标题
        this.setNavBarTitle(productCategoryDto.getTitle());
        this.setDefaultNavBarBtn();

        // 检索组件
        this.theme = (TextView) findViewById(R.id.theme);
        this.okBtn = (Button) findViewById(R.id.okBtn);
        this.titleEditText = (EditText) findViewById(R.id.titleEditText);
        this.memoEditText = (EditText) findViewById(R.id.memoEditText);
        this.productTitle = (TextView) findViewById(R.id.productTitle);
        this.serviceItemBar = (NoScrollGridView) findViewById(R.id.serviceItemBar);
        this.invoiceItemBar = (RelativeLayout) findViewById(R.id.invoiceItemBar);
        this.companyNameTextView = (TextView) findViewById(R.id.companyNameTextView);

        // 修改组件名字
        if (productCategoryDto.getTitle() != null && productCategoryDto.getTitle().contains("办公室")) {
            theme.setText("公司名:");
            titleEditText.setHint("请输入公司名");
            if(!"".equals(getLoginUser().getCompanyName())&&getLoginUser().getCompanyName()!=null){
                titleEditText.setText(getLoginUser().getCompanyName());
            }
        }

        // 获得焦点
        productTitle.requestFocus();

        // 请求服务器
        super.showLoading();

        // 根据产品ID获取产品信息
        Api.findProductByProductId(this, productId, new ApiDefaultHandler<ProductDto>() {
            @Override
            public void onSuccess(Context context, ProductDto returnObject) {
                productDto = returnObject;

                // The heading is the product title followed by the room numbers in parentheses, so
                // title "A" with rooms {"101","102"} gives "A (101,102)".
                productTitle.setText(productDto.getTitle() + " (" + roomNumber[0]);
                for (int i = 1; i < roomNumber.length; i++) {
                    productTitle.setText(productTitle.getText() + "," + roomNumber[i]);
                }
                productTitle.setText(productTitle.getText() + ")");

                // 产品图片
                productImageDtos = productDto.getProductImages();
                // Each image gets a new 200x200 ImageView, and BitmapUtil loads the server path
                // plus the image's pic name into it through an ImageViewAware.
                if(productImageDtos != null && productImageDtos.size() > 0){
                    for(ProductImageDto productImageDto : productImageDtos){
                        ImageView imageView = new ImageView(ProductPayActivity.this);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
                        BitmapUtil.loadImage("http://www.booking-portal.example/assets/api/" + productImageDto.getPic(),
                                new ImageViewAware(imageView));
                    }
                }
            }
        });

        // 根据商品类别ID获取所有的服务
        super.showLoading();
        // This request is issued right after the product request, without waiting on it in this
        // method.
        Api.findServicesByProductCategoryId(this, productCategoryDto.getId(), new ApiDefaultHandler<List<ServiceDto>>() {
            @Override
            public void onSuccess(Context context, List<ServiceDto> returnObject) {
                serviceDtos = returnObject;
                // The adapter is built from the list the server returned, and serviceDtos keeps
                // the same list.
                checkboxAdapter = new CheckboxAdapter(serviceDtos,context);
                serviceItemBar.setAdapter(checkboxAdapter);
                }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        okBtn.setOnClickListener(this);
        invoiceItemBar.setOnClickListener(this);

        // Tapping the title field clears it, including any prefilled company name.
        titleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleEditText.setText("");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                String title = this.titleEditText.getText().toString();
                String memo = this.memoEditText.getText().toString();
                // The invoice value is read from companyNameTextView, which keeps its layout text
                // until an invoice is chosen.
                String companyName = this.companyNameTextView.getText().toString();

                if(StringUtil.isEmpty(title)){
                    titleEditText.setText("无");
                }

                Intent intent = new Intent(this, ProductPayConfirmActivity.class);

                // Every value received from the previous screen is forwarded, plus productDto,
                // which stays null until the product request succeeds.
                intent.putExtra("buildingDto", this.buildingDto);
                intent.putExtra("title", title);
                intent.putExtra("memo", memo);
                intent.putExtra("invoice", companyName);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("productCategoryDto", productCategoryDto);
                intent.putExtra("productDto", productDto);
                intent.putExtra("roomNumber", roomNumber);
                intent.putExtra("productId", productId);
                intent.putExtra("buildingFloorDto", buildingFloorDto);
                intent.putExtra("totalHour", totalHour);
                intent.putExtra("totalPrice", totalPrice);

                // 将选中的服务名称拼接、服务ID放入集合中传递到下一页
                StringBuilder sb = new StringBuilder();
                ArrayList<Long> serviceIds = new ArrayList<Long>();
                // Each grid child is read as a RelativeLayout whose first child is the CheckBox,
                // with the service ID stored in its tag as a Long, so the adapter's item layout
                // must keep that shape.
                for (int i = 0; i < serviceItemBar.getCount(); i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) serviceItemBar.getChildAt(i);
                    checkBox = (CheckBox) relativeLayout.getChildAt(0);
                    if (checkBox.isChecked()) {
                        sb.append(checkBox.getText().toString()).append(",");
                        serviceIds.add((Long) checkBox.getTag());
                    }
                }
                String services = "";
                // Drops the trailing comma, so checking "A" and "B" builds "A,B," and sends "A,B".
                // With nothing checked, services stays an empty string.
                if (sb.length() > 0) {services = sb.substring(0, sb.length() - 1);}

                intent.putExtra("services", services);
                // ArrayList is Serializable, so the ID list travels as a serializable extra.
                intent.putExtra("serviceIdList", serviceIds);
                startActivity(intent);
                break;

            case R.id.invoiceItemBar:
                Intent invoiceIntent = new Intent(this, InvoiceChooseActivity.class);
                // Request code 0 is never checked, because onActivityResult switches only on the
                // result code.
                startActivityForResult(invoiceIntent, 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as leaving the chooser, leaves the shown company
        // name unchanged.
        switch (resultCode) {
            case RESULT_OK:
                // With RESULT_OK the returned Intent and its extras are used without a null check,
                // so the chooser must supply a companyName extra.
                Bundle bundle = data.getExtras();
                String companyName = bundle.getString("companyName");

                // 显示公司名称
                this.companyNameTextView.setText(companyName);
                break;

            default:
                break;
        }
    }

}
