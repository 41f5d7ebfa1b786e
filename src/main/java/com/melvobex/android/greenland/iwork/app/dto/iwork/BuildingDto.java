/*
 * Names one building and links it to the ProjectDto it belongs to.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：楼宇
 */
public class BuildingDto implements Serializable {

    private Long id;
    private String name;
    /**
     * Nested, so serializing a building writes its project as well, and ProjectDto must stay
     * Serializable.
     */
    private ProjectDto project;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProjectDto getProject() {
        return project;
    }

    public void setProject(ProjectDto project) {
        this.project = project;
    }
}
