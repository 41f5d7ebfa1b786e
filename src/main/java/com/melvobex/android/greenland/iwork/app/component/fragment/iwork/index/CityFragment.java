/*
 * Displays one city as one page of a paged set. The factory packs the city, its zero-based
 * position and the page count into the arguments, and onCreate reads them back. onCreateView then
 * fills in the name and picture and picks the arrow icon from the position. Tapping the name or
 * the go button opens CityProjectActivity with the same city.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.CityProjectActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows one city page. Use the {@link CityFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class CityFragment extends Fragment implements View.OnClickListener {


    private CityDto cityDto;
    private TextView cityName;
    private ImageView cityImage;
    private ImageView nextPageBtn;
    private ImageView goBtn;
    /**
     * One-based position of this page: onCreate sets it to the passed position plus one, so it can
     * be compared directly with pageCount.
     */
    private int i;
    private int pageCount;


    public CityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CityFragment.
     */
    public static CityFragment newInstance(CityDto cityDto,int i,int pageCount) {
        CityFragment fragment = new CityFragment();
        Bundle args = new Bundle();
        args.putSerializable("cityDto", cityDto);
        args.putInt("i",i);
        // The count is stored under "size", and onCreate reads that same key into pageCount.
        args.putInt("size",pageCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework keeps the arguments across recreation, so these fields are rebuilt the
        // same way each time the fragment is created.
        if (getArguments() != null) {
            cityDto = (CityDto) getArguments().getSerializable("cityDto");
            i=getArguments().getInt("i")+1;
            pageCount=getArguments().getInt("size");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        cityName = (TextView) view.findViewById(R.id.cityName);
        cityImage= (ImageView) view.findViewById(R.id.cityImage);
        nextPageBtn= (ImageView) view.findViewById(R.id.pageNextBtn);
        goBtn= (ImageView) view.findViewById(R.id.goBtn);
        cityName.setText(cityDto.getChName());
        // The city's picture path is appended to a fixed base address and handed to BitmapUtil,
        // with cityImage wrapped in an ImageViewAware.
        BitmapUtil.loadImage("http://www.backend.example/assets/api/"+cityDto.getPic(),new ImageViewAware(cityImage));
        // Example: with 5 pages, position 4 gives i = 5, which equals pageCount, so the last page
        // shows the last-step icon; positions 0 to 3 show the next-step icon.
        if(i==pageCount){
            nextPageBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_last_step));
        }else{
            nextPageBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_step));
        }
        cityName.setOnClickListener(this);
        goBtn.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View view) {
        // Both the name and the go button lead to the same screen, and the city travels as the
        // "cityDto" extra.
        switch (view.getId()){
            case R.id.cityName:
            case R.id.goBtn:
                Intent intent=new Intent(getActivity(),CityProjectActivity.class);
                intent.putExtra("cityDto", cityDto);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
