/*
 * Shows catalog rows with a product image or placeholder, name, description, price and an add
 * button whose icon depends on the product type. The context must be MyCoffeeActivity: the add
 * button goes to its bottomFragment.addCoffeeToCart, and tapping the row first calls
 * saveCoffeeToServer, then opens CoffeeInfoActivity with the product id. One image loader in a
 * field serves all rows. It is replaced each time a fresh row is inflated.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeInfoActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.MyCoffeeActivity;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.service.CoffeeImageService;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class CoffeeListAdapter extends BaseAdapter {

    private List<CoffeeDto> coffeeDtos;
    private Context         context;
    /**
     * Always set before use, because the first getView call has no recycled view and so creates
     * it. Later inflations replace it, and recycled rows use whichever loader was created last.
     */
    private ImageLoader imageLoader;

    public CoffeeListAdapter(List<CoffeeDto> coffeeDtos, Context context) {
        this.context = context;
        this.coffeeDtos = coffeeDtos;
    }

    public List<CoffeeDto> getCoffeeDtos() {
        return coffeeDtos;
    }

    @Override
    public int getCount() {
        return coffeeDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return coffeeDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // 获取图片加载组件
            imageLoader = ImageLoaderFactory.create(context);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_view_coffee_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.coffeeImage = (CubeImageView) convertView.findViewById(R.id.coffeeImage);
            viewHolder.coffeename = (TextView) convertView.findViewById(R.id.coffeename);
            viewHolder.coffeestyle = (TextView) convertView.findViewById(R.id.coffeestyle);
            viewHolder.coffeeprice = (TextView) convertView.findViewById(R.id.coffeeprice);
            viewHolder.onecup = (ImageView) convertView.findViewById(R.id.onecup);
            viewHolder.givecup = (LinearLayout) convertView.findViewById(R.id.givecup);
            viewHolder.coffeelist = (LinearLayout) convertView.findViewById(R.id.coffeelist);
            viewHolder.noPic = (ImageView) convertView.findViewById(R.id.noPic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CoffeeDto coffeeDto = coffeeDtos.get(position);
        // A null result from getProductImage means the product has no usable picture. Both
        // branches set both visibilities, so a recycled row never shows the wrong one of image and
        // placeholder.
        if(CoffeeImageService.getProductImage(coffeeDto.getProductPictureDtos())!=null){
            viewHolder.coffeeImage.setVisibility(View.VISIBLE);
            viewHolder.noPic.setVisibility(View.GONE);
            // getProductImage is called again here with the same picture list to get the image to
            // load.
            viewHolder.coffeeImage.loadImage(imageLoader, CoffeeImageService.getProductImage(coffeeDto.getProductPictureDtos()));
        }else{
            viewHolder.coffeeImage.setVisibility(View.GONE);
            viewHolder.noPic.setImageResource(R.drawable.img_nopic);
            viewHolder.noPic.setVisibility(View.VISIBLE);
        }
        viewHolder.productId = coffeeDto.getId();
        viewHolder.coffeename.setText(coffeeDto.getName());
        viewHolder.coffeestyle.setText(coffeeDto.getDescription());
        // The price is appended after the currency sign as plain concatenation.
        viewHolder.coffeeprice.setText("￥"+coffeeDto.getPrice());
        // Only a type name equal to this exact literal gets the one-cup button icon; every other
        // type gets the piece icon.
        if (coffeeDto.getTypeName().equals("咖啡")) {
            viewHolder.onecup.setImageResource(R.drawable.btn_onecup);
        } else {
            viewHolder.onecup.setImageResource(R.drawable.btn_piece);
        }
        //加入购物车
        viewHolder.givecup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails unless the adapter's context is MyCoffeeActivity.
                MyCoffeeActivity mA = (MyCoffeeActivity)context;
                mA.bottomFragment.addCoffeeToCart(coffeeDto);
            }
        });
        //点击列表跳转详情页
        viewHolder.coffeelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String productId;
                MyCoffeeActivity mA = (MyCoffeeActivity)context;
                // The cart is saved before leaving, so the detail screen is opened only after the
                // save call has been made.
                mA.bottomFragment.saveCoffeeToServer();
                Intent intent = new Intent(context, CoffeeInfoActivity.class);
                // The id goes in as a String extra named productId, so the detail screen must read
                // it as a string.
                productId = String.valueOf(coffeeDto.getId());
                intent.putExtra("productId",productId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CubeImageView coffeeImage;
        TextView    coffeename;
        TextView    coffeestyle;
        TextView    coffeeprice;
        ImageView   onecup;
        LinearLayout givecup;
        LinearLayout coffeelist;
        ImageView   noPic;
        Long productId;
    }
}
