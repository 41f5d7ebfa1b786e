/*
 * Lists coffee delivery addresses, and each row can make its address the default, choose it for an
 * order, delete it after a confirm dialog, or open it for editing. The address list is shared with
 * the caller and changed in place by the default and delete handlers. Choosing and deleting both
 * cast the activity to CoffeeAddressListActivity, so the adapter must be hosted there for those
 * taps to work. Setting the default updates the local flags and redraws first, then sends the
 * chosen address as JSON through Api.addAddress with the user string. A deleted address leaves the
 * list only in the success callback of Api.deleteAddressList.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeAddAddressActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeAddressListActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.SubmitCoffeeOrderActicity;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.HashMap;
import java.util.List;

public class CoffeeAdrressAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Shared list: the default handler rewrites every element's flag and the delete handler
     * removes elements.
     */
    private List<CoffeeAddressDto> coffeeAddressDtos;
    /**
     * Passed unchanged to Api.addAddress when a default is set.
     */
    private String                 user;
    private Activity               activity;
    /**
     * One map reused by every default tap; its five keys are overwritten each time, so it always
     * reflects the last address tapped.
     */
    private HashMap                addrEditMap = new HashMap();
    /**
     * JSON built from addrEditMap on the last default tap. If serialization throws, this keeps its
     * earlier value, which is then what gets sent.
     */
    private String                 addrEdit;

    public CoffeeAdrressAdapter(List<CoffeeAddressDto> coffeeAddressDtos, String user, Activity context) {
        this.coffeeAddressDtos = coffeeAddressDtos;
        this.user = user;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return coffeeAddressDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return coffeeAddressDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below capture this row's address, not whatever row
        // the recycled view showed before.
        final CoffeeAddressDto coffeeAddressDto = coffeeAddressDtos.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_coffee_address, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.personName = (TextView) convertView.findViewById(R.id.personName);
            viewHolder.personPhone = (TextView) convertView.findViewById(R.id.personPhone);
            viewHolder.coffeeAddressList = (TextView) convertView.findViewById(R.id.coffeeAddressList);
            viewHolder.changeAddress = (LinearLayout) convertView.findViewById(R.id.changeAddress);
            viewHolder.defaults = (LinearLayout) convertView.findViewById(R.id.defaults);
            viewHolder.notchecked = (ImageView) convertView.findViewById(R.id.notchecked);
            viewHolder.deleteAddress = (LinearLayout) convertView.findViewById(R.id.deleteAddress);
            viewHolder.editAddress = (LinearLayout) convertView.findViewById(R.id.editAddress);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.personName.setText(coffeeAddressDto.getName());
        viewHolder.personPhone.setText(coffeeAddressDto.getPhone());
        viewHolder.coffeeAddressList.setText(coffeeAddressDto.getAddress());
        // Both branches set an icon, so a recycled row never keeps the previous address's checked
        // state.
        if (coffeeAddressDto.getIsDefault()) {
            viewHolder.notchecked.setImageResource(R.drawable.checkthe);
        } else {
            viewHolder.notchecked.setImageResource(R.drawable.notchecked);
        }

        // 设置是否为默认地址
        viewHolder.defaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting this one leaves exactly one default locally.
                // For example, with the second of three addresses as default, tapping the third
                // sets all to false, then the third to true, and the redraw moves the check icon
                // to the third row.
                for (CoffeeAddressDto c : coffeeAddressDtos) {
                    c.setIsDefault(false);
                }
                coffeeAddressDto.setIsDefault(true);
                // The redraw happens before the request, so the icon changes without waiting for
                // the server.
                notifyDataSetChanged();
                addrEditMap.put("id", coffeeAddressDto.getId());
                addrEditMap.put("name", coffeeAddressDto.getName());
                addrEditMap.put("address", coffeeAddressDto.getAddress());
                addrEditMap.put("phone", coffeeAddressDto.getPhone());
                addrEditMap.put("isDefault", coffeeAddressDto.getIsDefault());
                ObjectMapper mapper = new ObjectMapper();
                try {
                    addrEdit = mapper.writeValueAsString(addrEditMap);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                // The success handler is empty; the local list was already updated above.
                Api.addAddress(activity, user, addrEdit, new ApiDefaultHandler<Boolean>() {
                    public void onSuccess(Context context, Boolean returnObject) {
                    }
                });
            }
        });

        // 跳转到订单页面并带上所选地址
        viewHolder.changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, phone and address come from this row's text views, which getView just
                // filled from the same DTO, and the id comes from the DTO itself. Afterwards the
                // host, cast to CoffeeAddressListActivity, starts the order screen and finishes
                // itself, so going back does not return to this list.
                Intent intent = new Intent(activity, SubmitCoffeeOrderActicity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", viewHolder.personName.getText().toString());
                bundle.putString("phone", viewHolder.personPhone.getText().toString());
                bundle.putString("address", viewHolder.coffeeAddressList.getText().toString());
                bundle.putLong("addressId", coffeeAddressDto.getId());
                intent.putExtras(bundle);
                ((CoffeeAddressListActivity) activity).startActivity(intent);
                ((CoffeeAddressListActivity) activity).finish();

            }
        });

        // 实现删除地址
        viewHolder.deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dialog with an empty title; the negative button's handler does nothing,
                // so cancelling only closes the dialog.
                new AlertDialog.Builder(activity).setTitle("")
                                                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                     public void onClick(DialogInterface dialog, int which) {
                                                     }
                                                 })
                                                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                     // 点击"确定"后的操作
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         // Falls back to an empty token when the host has no
                                                         // logged-in user, and the request is sent either
                                                         // way.
                                                         String loginToken = "";
                                                         if (((CoffeeAddressListActivity) activity).getLoginUser() != null) {
                                                             loginToken = ((CoffeeAddressListActivity) activity).getLoginUser()
                                                                                                                .getLoginToken();
                                                         }
                                                         Api.deleteAddressList(activity, coffeeAddressDto.getId(),
                                                                               loginToken,
                                                                               new ApiDefaultHandler<Boolean>() {
                                                                                   public void onSuccess(Context context,
                                                                                                         Boolean returnObject) {
                                                                                       ((CoffeeAddressListActivity) context).makeToast("地址删除成功");
                                                                                       // The element is removed and the list redrawn only
                                                                                       // after the server reports success, so a failed
                                                                                       // delete leaves the row in place.
                                                                                       coffeeAddressDtos.remove(coffeeAddressDto);
                                                                                       notifyDataSetChanged();
                                                                                   }

                                                                                   @Override
                                                                                   public void onFinished(Context context) {
                                                                                       // Only delegates to the default handler's finish
                                                                                       // step.
                                                                                       super.onFinished(context);
                                                                                   }
                                                                               });
                                                     }
                                                 }).setMessage("确认").show();

            }
        });

        viewHolder.editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CoffeeAddAddressActivity.class);
                Bundle bundle = new Bundle();
                // The whole DTO goes into the bundle as a Serializable under the key
                // coffeeAddressDto for the edit screen.
                bundle.putSerializable("coffeeAddressDto", coffeeAddressDto);
                intent.putExtras(bundle);
                // Unlike choosing an address, editing leaves this list activity open underneath.
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Holds the row's three text fields, the default icon and the four tappable areas.
     */
    class ViewHolder {
        TextView personName;
        TextView personPhone;
        TextView coffeeAddressList;
        ImageView       notchecked;
        private LinearLayout changeAddress;
        private LinearLayout defaults;
        private LinearLayout deleteAddress;
        private LinearLayout editAddress;
    }

}
