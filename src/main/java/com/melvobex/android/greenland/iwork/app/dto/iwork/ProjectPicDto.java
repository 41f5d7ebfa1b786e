/*
 * Pairs a picture path with a project name and address in one flat object, so reading an item
 * needs no lookup of a separate project; unlike ProjectDto it is not Serializable.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：项目图片
 */
public class ProjectPicDto {

    private String path;
    private String projectName;
    private String projectAddress;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }
}
