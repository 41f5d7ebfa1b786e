/*
 * Shows the user's license plates as list rows, marks the default plate with a check icon, and
 * lets the user pick a new default or delete a plate. Both actions go through the hosting
 * ManagerCarLicActivity, and the context must be that activity. Picking a default rewrites the
 * isDefault flags in the shared list, redraws, serializes the chosen plate to JSON and passes it
 * to saveLicToServer. Deleting asks for confirmation, calls Api.deletelicNum with the login token
 * and removes the plate from the list once the server reports success. The list is the caller's
 * own and is changed in place.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.parking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melvobex.android.greenland.iwork.app.component.activity.parking.ManagerCarLicActivity;
import com.melvobex.android.greenland.iwork.app.dto.parking.ManagerCarLicDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.HashMap;
import java.util.List;

public class ManagerCarLicAdapter extends BaseAdapter {
    private List<ManagerCarLicDto> managerCarLicDtos;
    private Context context;
    /**
     * Reused on every default pick, and the same three keys are overwritten each time, so no
     * values from an earlier pick remain.
     */
    private HashMap licenseNumEditMap = new HashMap();
    /**
     * Holds the JSON from the latest default pick, an object with the plate's id, licenseNum and
     * isDefault set to true.
     */
    private String licenseNumEdit;

    public ManagerCarLicAdapter(List<ManagerCarLicDto> managerCarLicDtos, Context context) {
        this.managerCarLicDtos = managerCarLicDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return managerCarLicDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return managerCarLicDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final ManagerCarLicDto item = managerCarLicDtos.get(i);
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.list_view_carlic_item,viewGroup,false);
            holder = new ViewHolder();
            holder.carNum = (TextView) view.findViewById(R.id.carNum);
            holder.licNumCheck = (ImageView) view.findViewById(R.id.licNumCheck);
            holder.deleteLicNum = (ImageView) view.findViewById(R.id.deleteLicNum);
            holder.deleteLic = (LinearLayout) view.findViewById(R.id.deleteLic);
            holder.seletedDefalut = (LinearLayout) view.findViewById(R.id.selectedDefalut);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.carNum.setText(item.getLicenseNum());
        // Each bind sets the icon both ways, since a recycled row may still show the check of
        // another plate.
        if(item.getIsDefault())
            holder.licNumCheck.setImageResource(R.drawable.checkthe);
        else
            holder.licNumCheck.setImageResource(R.drawable.notchecked);
        // Listeners are replaced on each bind and capture this row's item, so a recycled row acts
        // on the plate it now shows.
        holder.seletedDefalut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting this one leaves exactly one default after the
                // pick. The list is redrawn before the request is handed to the activity.
                for(ManagerCarLicDto managerCarLicDto:managerCarLicDtos){
                    managerCarLicDto.setIsDefault(false);
                }
                item.setIsDefault(true);
                notifyDataSetChanged();
                licenseNumEditMap.put("id", item.getId());
                licenseNumEditMap.put("licenseNum", item.getLicenseNum());
                licenseNumEditMap.put("isDefault", item.getIsDefault());
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    licenseNumEdit = objectMapper.writeValueAsString(licenseNumEditMap);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                ((ManagerCarLicActivity) context).saveLicToServer(licenseNumEdit, false);
            }
        });
        holder.deleteLic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plate is deleted only from the confirm button. The cancel button's listener
                // does nothing, so the dialog just closes.
                new AlertDialog.Builder(context)
                        .setTitle("")
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String token = "";
                                // The token stays empty when the activity has no login user, and
                                // the request is still sent.
                                if (null != ((ManagerCarLicActivity) context).getLoginUser()) {
                                    token = ((ManagerCarLicActivity) context).getLoginUser().getLoginToken();
                                }
                                Api.deletelicNum(context, token, item.getId(), new ApiDefaultHandler<Boolean>() {
                                    @Override
                                    public void onSuccess(Context context, Boolean returnObject) {
                                        ((ManagerCarLicActivity) context).makeToast("车牌删除成功");
                                        // Removal matches the captured item by equals, so the row
                                        // disappears only after the server confirms the delete.
                                        managerCarLicDtos.remove(item);
                                        notifyDataSetChanged();
                                    }

                                    // Both remaining callbacks only defer to the default handler
                                    // behavior.
                                    @Override
                                    public void onFinished(Context context) {
                                        super.onFinished(context);
                                    }

                                    @Override
                                    public void onServerFailure(Context context, String errorMsg) {
                                        super.onServerFailure(context, errorMsg);
                                    }
                                });
                            }
                        })
                        .setMessage("确认彻底删除该车牌吗").show();
            }
        });
        return view;
    }

    class ViewHolder {
        TextView carNum;
        ImageView licNumCheck;
        LinearLayout deleteLic;
        ImageView deleteLicNum;
        LinearLayout seletedDefalut;
    }

}
