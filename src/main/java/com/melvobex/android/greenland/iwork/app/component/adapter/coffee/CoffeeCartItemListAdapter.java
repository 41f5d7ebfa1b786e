/*
 * Renders cart lines with name, price and count, plus minus and plus buttons that change the
 * quantity. The buttons update the count text in place and forward each change to
 * CoffeeBottomTabFragment, which owns the cart. The adapter never writes productCount or calls
 * notifyDataSetChanged, so the next rebind shows whatever count the DTO holds by then.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeBottomTabFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;

import java.util.List;

public class CoffeeCartItemListAdapter extends BaseAdapter {

    private Context          context;
    private List<CoffeeDto>  coffeeDtos;
    /**
     * Receives every add and remove so the cart outside this list stays in step with the taps.
     */
    private CoffeeBottomTabFragment coffeeBottomTabFragment;
    private MApplication     mApplication;

    public CoffeeCartItemListAdapter(List<CoffeeDto> coffeeDtos, Context context, CoffeeBottomTabFragment coffeeBottomTabFragment) {
        this.coffeeDtos = coffeeDtos;
        this.context = context;
        this.coffeeBottomTabFragment= coffeeBottomTabFragment;
        this.mApplication = MApplication.getInstance();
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_dialog_coffee, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cname = (TextView) convertView.findViewById(R.id.cname);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.coffeenum = (TextView) convertView.findViewById(R.id.coffeenum);
            viewHolder.reduce = (ImageView) convertView.findViewById(R.id.reduce);
            viewHolder.add = (ImageView) convertView.findViewById(R.id.add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cname.setText(coffeeDto.getName());
        // Appending an empty string makes a text value, so setText shows the number instead of
        // treating it as a resource id.
        viewHolder.price.setText(coffeeDto.getPrice() + "");
        viewHolder.coffeenum.setText(coffeeDto.getProductCount() + "");
        // Listeners are re-attached on every bind so a recycled row acts on its current DTO.
        viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the text view, so rapid taps build on what is
                // displayed rather than on the DTO.
                Long count = Long.parseLong(viewHolder.coffeenum.getText().toString());
                // Zero is the floor: with 1 shown, a tap shows 0 and tells the fragment; with 0
                // shown, the tap is ignored and the fragment is not called.
                if (count > 0) {
                    viewHolder.coffeenum.setText(count - 1 + "");
                    coffeeBottomTabFragment.deleteCoffeeFromCart(coffeeDto);
                }

            }
        });
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long count = Long.parseLong(viewHolder.coffeenum.getText().toString());
                // No upper limit; for example, 2 shown becomes 3 and the fragment adds one more of
                // this coffee.
                viewHolder.coffeenum.setText(count + 1 + "");
                coffeeBottomTabFragment.addCoffeeToCart(coffeeDto);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView  cname;
        TextView  coffeenum;
        ImageView add;
        TextView  price;
        ImageView reduce;
    }
}
