/*
 * Shows the coffee cart bar: a badge with the item count, the total price, a collapsible cart
 * list, a clear button and a pay button. The cart contents live in the MApplication singleton.
 * This fragment loads them from the server when the view is created, edits them through
 * addCoffeeToCart, deleteCoffeeFromCart and emptyCoffeeCart, and sends them back with
 * saveCoffeeToServer after clearing or checkout. Every local change ends in updateCoffeeCart,
 * which recomputes the badge and total and refreshes the list adapter, so the adapter must exist
 * before any of these run.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.coffee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.SubmitCoffeeOrderActicity;
import com.melvobex.android.greenland.iwork.app.component.adapter.coffee.CoffeeCartItemListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ShoppingCarDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CoffeeBottomTabFragment extends BaseFragment {


    /**
     * Declared again here, hiding the protected field of the same name in BaseFragment; this one
     * is set in onCreateView.
     */
    private MApplication mApplication;
    private LinearLayout cart;
    private TextView cartClearAllBtn;
    private LinearLayout clearCar;
    private ListView cartListView;
    private CoffeeCartItemListAdapter coffeeCartItemListAdapter;
    private ImageView shoppingCar;
    private TextView circleTextview;
    private ImageView gopay;
    private TextView totalPrice;

    /**
     * Set to merge only when the server returns no cart record.
     */
    private String flg;
    private ProductJsonDto productJsonDto;
    private List<ProductJsonDto> productJsonDtoList;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CoffeeBottomTabFragment.
     */
    public static CoffeeBottomTabFragment newInstance() {
        CoffeeBottomTabFragment fragment = new CoffeeBottomTabFragment();
        return fragment;
    }

    public CoffeeBottomTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_coffee_bottom_tab, container, false);

        cart = (LinearLayout) view.findViewById(R.id.cart);
        cartClearAllBtn = (TextView) view.findViewById(R.id.cartClearAllBtn);
        clearCar = (LinearLayout) view.findViewById(R.id.clearCar);
        cartListView = (ListView) view.findViewById(R.id.cartListView);
        shoppingCar = (ImageView) view.findViewById(R.id.shoppingCar);
        circleTextview = (TextView) view.findViewById(R.id.circleTextview);
        gopay = (ImageView) view.findViewById(R.id.gopay);
        totalPrice = (TextView) view.findViewById(R.id.totalPrice);


        mApplication = MApplication.getInstance();
        //购物车隐藏
        cart.setVisibility(View.GONE);


        //点击图片事件
        shoppingCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a hidden cart (INVISIBLE or GONE) becomes VISIBLE, and a visible one
                // becomes GONE.
                if (cart.getVisibility() == View.INVISIBLE || cart.getVisibility() == View.GONE) {
                    cart.setVisibility(View.VISIBLE);
                } else if (cart.getVisibility() == View.VISIBLE) {
                    cart.setVisibility(View.GONE);
                }
            }
        });

        //清空购物车
        clearCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart only gets a toast; otherwise a confirm dialog guards the clear.
                if (getCoffeeInCarts().size() == 0) {
                    makeToast("您的购物车已经很干净了啦");
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The local clear comes first so that the emptied cart is what
                                    // saveCoffeeToServer serializes and sends.
                                    emptyCoffeeCart();
                                    //保存购物车信息
                                    saveCoffeeToServer();
                                }
                            })
                            .setMessage("确认清空购物车吗？")
                            .show();
                }
            }
        });

        //付款
        gopay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubmitCoffeeOrderActicity.class);
                Bundle bundle = new Bundle();
                List<CoffeeDto> coffeeDtoList = getCoffeeInCarts();
                productJsonDtoList = new ArrayList<>();

                if (coffeeDtoList.size() == 0 || coffeeDtoList.size() < 0) {
                    makeToast("您的购物车还没有商品");
                } else {
                    // The badge text already holds the total quantity computed by
                    // updateCoffeeCart, so it is passed on as the count string.
                    String allCount = circleTextview.getText() + "";
                    int allFree = 0;
                    for (CoffeeDto coffeeDto : coffeeDtoList) {
                        productJsonDto = new ProductJsonDto();
                        productJsonDto.setProductCount(coffeeDto.getProductCount());
                        productJsonDto.setProductId(coffeeDto.getId());
                        productJsonDto.setProPrice(coffeeDto.getPrice() + "");
                        productJsonDto.setProductName(coffeeDto.getName());
                        // Price times quantity per line; for example, 3 cups at 12 add 36 to
                        // allFree.
                        allFree += coffeeDto.getProductCount() * (coffeeDto.getPrice());
                        productJsonDtoList.add(productJsonDto);
                    }
                    // Each cart line has been copied into a ProductJsonDto, and the list goes to
                    // the order screen together with the count string and the total.
                    bundle.putSerializable("productJsonDtoList", (Serializable) productJsonDtoList);
                    bundle.putString("allCount",allCount);
                    bundle.putInt("allFree", allFree);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    //保存购物车信息
                    saveCoffeeToServer();
                }
            }
        });

        //设置购物车view大小
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cartListView.getLayoutParams();
        // The list height is the window height minus 400dp in pixels; with a 1920px window and
        // 400dp equal to 1200px, the list is 720px tall.
        linearParams.height = Global.getWindowHeight(getActivity()) - Global.dip2px(getActivity(), 400);
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        cartListView.setLayoutParams(linearParams);

        //从后台读取购物车信息
        saveCoffeeToLocal();

        // Built from the list that getCoffeeCartItems returns at this moment; updateCoffeeCart
        // relies on this field being set.
        coffeeCartItemListAdapter = new CoffeeCartItemListAdapter(mApplication.getCoffeeCartItems(), getActivity(), this);
        cartListView.setAdapter(coffeeCartItemListAdapter);


        // Fills the badge and total from the cart as it stands when the view is built.
        updateCoffeeCart();
        return view;
    }


    //从后台读取购物车信息并保存到本地
    public void saveCoffeeToLocal() {
        // Requires a logged-in user, since the token comes from getLoginUser(). The reply is
        // handled by case: no record sets flg to merge and leaves the local cart alone. A
        // non-empty product JSON is stored through getProductJson, and an empty string clears the
        // local cart. A null product JSON only shows a toast.
        Api.queryAllCars(getActivity(), getLoginUser().getLoginToken(), new ApiDefaultHandler<ShoppingCarDto>() {
            @Override
            public void onSuccess(Context context, ShoppingCarDto shoppingCarDto) {

                if (shoppingCarDto == null) {
                    flg = "merge";
                } else if (shoppingCarDto.getProductJson() != null) {
                    if (!shoppingCarDto.getProductJson().equals("")) {
                        getProductJson(shoppingCarDto);
                    } else {
                        emptyCoffeeCart();
                    }
                } else {
                    makeToast("暂无商品");
                }

            }
        });

    }

    //保存购物车信息
    public void saveCoffeeToServer() {
        //保存购物车信息
        String shopCartInfo = mApplication.shopCartInfo();
        // Sends the cart as serialized by MApplication.shopCartInfo together with the login token;
        // the reply is not used to change local state.
        Api.editCofeeInCars(getActivity(), getLoginUser().getLoginToken(), shopCartInfo, new ApiDefaultHandler<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean b) {
                Logger.getLogger("购物车信息保存完成");
            }
        });
    }

    public void addCoffeeToCart(CoffeeDto coffeeDto) {
        // Each cart edit goes through MApplication and then updateCoffeeCart, so the badge, the
        // total and the list stay in step with the stored cart.
        mApplication.addCoffeeToCart(coffeeDto);
        updateCoffeeCart();
    }

    //提取购物车json数据
    public void getProductJson(ShoppingCarDto shoppingCarDto) {
        // Hands the server reply to MApplication for storage, then refreshes the display.
        mApplication.saveCoffeeToLocal(shoppingCarDto);
        updateCoffeeCart();
    }

    public void deleteCoffeeFromCart(CoffeeDto coffeeDto) {
        mApplication.deleteCoffeeFromCart(coffeeDto);
        updateCoffeeCart();
    }

    public List<CoffeeDto> getCoffeeInCarts() {
        return mApplication.getCoffeeCartItems();
    }

    public void emptyCoffeeCart() {
        mApplication.emptyCoffeeCart();
        updateCoffeeCart();
    }

    //计算总价格
    public void calculateCartTotalPrice(){
        Long price = 0L;
        List<CoffeeDto> coffeeDtos = mApplication.getCoffeeCartItems();
        for (CoffeeDto coffeeDto : coffeeDtos) {
            price += coffeeDto.getProductCount() * (coffeeDto.getPrice());
        }
    }

    //计算全部商品的数量和价格
    public void updateCoffeeCart() {
        // Sums the quantity, and the price times the quantity, over every item. For 2 cups at 15
        // and 1 at 20, the badge shows 3 and the total shows 50元. An empty cart shows 0 and 0元.
        Integer count = 0;
        Long price = 0L;
        List<CoffeeDto> coffeeDtos = mApplication.getCoffeeCartItems();
        for (CoffeeDto coffeeDto : coffeeDtos) {
            count += coffeeDto.getProductCount();
            price += coffeeDto.getProductCount() * (coffeeDto.getPrice());
        }

        circleTextview.setText(count + "");
        totalPrice.setText(price + "元");
        // Must run only after the adapter has been assigned in onCreateView.
        coffeeCartItemListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
