/*
 * Binds read-only order lines showing a product image, name, price after a currency sign, and
 * quantity after an X. Rows carry no click handling. As in the catalog list, the image loader is a
 * field created when a fresh row is inflated and shared by every row after that.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.service.CoffeeImageService;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class CoffeeOrderInfoAdapter extends BaseAdapter {

    private List<CoffeeDto> coffeeDtos;
    private Context         context;
    /**
     * Created on the first inflation before any image loads, and replaced by each later inflation.
     */
    private ImageLoader     imageLoader;

    public CoffeeOrderInfoAdapter(List<CoffeeDto> coffeeDtos, Context context) {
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
        final CoffeeDto coffeeDto = coffeeDtos.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // 获取图片加载组件
            imageLoader = ImageLoaderFactory.create(context);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_view_coffee_orderinfo, parent, false);
            viewHolder = new ViewHolder();
            // The tag is set before the lookups below, which is fine because they fill the same
            // holder object right afterwards.
            convertView.setTag(viewHolder);
            viewHolder.imageCoffeeInfo = (CubeImageView) convertView.findViewById(R.id.imageOrderInfo);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.productName);
            viewHolder.productPrice = (TextView) convertView.findViewById(R.id.productPrice);
            viewHolder.productCount = (TextView) convertView.findViewById(R.id.productCount);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.productName.setText(coffeeDto.getName());
        viewHolder.productPrice.setText("￥"+coffeeDto.getPrice());
        // For example, a product count of 2 is shown as X2.
        viewHolder.productCount.setText("X" + coffeeDto.getProductCount());
        //加载商品图片
        viewHolder.imageCoffeeInfo.loadImage(imageLoader,CoffeeImageService.getOrderImage(coffeeDto.getProductPictureDtos()));
        return convertView;
    }

    class ViewHolder {
        TextView    productName;
        TextView    productCount;
        TextView    productPrice;
        CubeImageView imageCoffeeInfo;
    }
}
