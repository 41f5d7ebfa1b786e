/*
 * Shows the picture, title, address and memo of one project. newInstance stores the ProjectDto in
 * the arguments bundle under "project", and onCreate reads it back into projectDto. onCreateView
 * fills the views from it and starts loading the picture. Keeping the dto in the arguments lets it
 * be restored when the system recreates the fragment.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 项目介绍：项目图片、名称、地址和简介。 Use the
 * {@link ProjectDescriptionFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class ProjectDescriptionFragment extends BaseFragment {
    /**
     * Set only in onCreate from the arguments. onCreateView reads it without a null check, so the
     * fragment must be built through newInstance.
     */
    private ProjectDto projectDto;

    /**
     * The system uses this constructor when it recreates the fragment, which is why state travels
     * in the arguments.
     */
    public ProjectDescriptionFragment() {
        // Required empty public constructor
    }

    public static ProjectDescriptionFragment newInstance(ProjectDto projectDto) {
        ProjectDescriptionFragment fragment = new ProjectDescriptionFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("project", projectDto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectDto = (ProjectDto) getArguments().getSerializable("project");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_description, container, false);
        // The view is wrapped in ImageViewAware below so the image loader can set the picture into
        // it.
        ImageView projectImage = (ImageView) view.findViewById(R.id.projectDescriptionImage);
        ((TextView) view.findViewById(R.id.projectDescriptionTitle)).setText(projectDto.getTitle());
        ((TextView) view.findViewById(R.id.projectDescriptionAddress)).setText(projectDto.getAddress());
        ((TextView) view.findViewById(R.id.projectDescriptionMemo)).setText(projectDto.getMemo());
        // Same image host as the project list (ProjectAdapter).
        BitmapUtil.loadImage("http://www.media-host.example/assets/api/" + projectDto.getPic(),
                new ImageViewAware(projectImage));
        return view;
    }
}
