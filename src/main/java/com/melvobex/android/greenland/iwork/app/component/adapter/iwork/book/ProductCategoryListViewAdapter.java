/*
 * Lists product categories, each row showing an image loaded by the cube ImageLoader, a title, a
 * description and a booking button. Tapping the button reads the logged-in customer from whichever
 * of the two category activities hosts the adapter and checks it with Global.validateToken. A
 * valid token opens the category detail screen, and an invalid one shows a toast and opens the
 * login screen. The hosting Context therefore has to be a HotProductCategoryActivity or a
 * ProductCategoryActivity for the button to find a user.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.HotProductCategoryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.util.Global;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class ProductCategoryListViewAdapter extends BaseAdapter {
    private List<ProductCategoryDto> productCategoryDtos;

    private Context context;

    private Button bookBtn;

    /**
     * Created when the first row is inflated and then shared by every later row, since recycled
     * rows skip the creation step.
     */
    private ImageLoader imageLoader;

    private Intent intent;

    /**
     * Written on each button click from the hosting activity, so it holds the user as of the
     * latest tap rather than one user per row.
     */
    private CustomerDto customerDto;

    public ProductCategoryListViewAdapter(List<ProductCategoryDto> productCategoryDtos, Context context){
        this.productCategoryDtos = productCategoryDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return productCategoryDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return productCategoryDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            imageLoader = ImageLoaderFactory.create(context);

            view = LayoutInflater.from(context).inflate(R.layout.list_view_product_category,viewGroup,false);

            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView) view.findViewById(R.id.textView);

            viewHolder.imageView = (CubeImageView) view.findViewById(R.id.imageView);

            viewHolder.bookAddress = (TextView) view.findViewById(R.id.bookAddress);

            viewHolder.bookBtn = (Button) view.findViewById(R.id.bookBtn);

            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

            ProductCategoryDto productCategory = productCategoryDtos.get(i);

            // The image URL is the fixed asset prefix joined with the category's getPic value.
            viewHolder.imageView.loadImage(imageLoader, "http://www.media-host.example/assets/api/" + productCategory.getPic());

            viewHolder.bookAddress.setText(productCategory.getDescription());

            viewHolder.textView.setText(productCategory.getTitle());

        // The listener is reset on every bind, recycled or not, so its captured position i always
        // matches the row currently shown.
        viewHolder.bookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Which cast applies depends on the host; any other Context leaves customerDto
                    // at its previous value.
                    if (context instanceof HotProductCategoryActivity){
                        customerDto = ((HotProductCategoryActivity)context).getLoginUser();
                    }else if(context instanceof ProductCategoryActivity){
                        customerDto = ((ProductCategoryActivity) context).getLoginUser();
                    }

                    // A valid token alone is not enough: the detail screen opens only when the
                    // customer also has a member record, and with a null member the tap does
                    // nothing.
                    if (Global.validateToken(customerDto.getCreateTime())) {
                        // 如果已经登录了，可以进行页面的跳转
                        if (customerDto.getMember() != null) {

                            if (context instanceof ProductCategoryActivity) {
                                ProductCategoryActivity productCategoryActivity = (ProductCategoryActivity) context;
                                Intent intent = new Intent(productCategoryActivity, ProductCategoryDetailActivity.class);
                                // The id is passed as a String extra, e.g. id 12 becomes "12", so
                                // the detail screen must read it as a String.
                                intent.putExtra("categoryId", "" + productCategoryDtos.get(i).getId());
                                context.startActivity(intent);
                            } else if (context instanceof HotProductCategoryActivity) {
                                HotProductCategoryActivity hotProductCategoryActivity = (HotProductCategoryActivity) context;
                                Intent intent = new Intent(hotProductCategoryActivity, ProductCategoryDetailActivity.class);
                                intent.putExtra("categoryId", "" + productCategoryDtos.get(i).getId());
                                context.startActivity(intent);
                            }

                        }
                    } else {
                        // 如果未登录，需要进行登录的操作
                        Toast.makeText(context, "您还没有登录,请登录", Toast.LENGTH_LONG).show();
                        // Reuses the adapter's intent field; the login screen starts from the same
                        // Context that hosts the list.
                        intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        return view;
    }

     /**
      * Holds the row's views so findViewById runs once per inflated row.
      */
     class ViewHolder{
        TextView textView,bookAddress;
        CubeImageView imageView;
        Button bookBtn;
    }
}
