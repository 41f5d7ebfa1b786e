/*
 * Holds one map point for a project: a title, the X and Y coordinates kept as strings, and the id
 * of the project it belongs to, all through plain get/set pairs with no checks.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：项目地图点
 */
public class ObjectDto implements Serializable {

    private String title;
    /**
     * Coordinates stay as text here, so any numeric parsing and its failure handling happen where
     * they are read.
     */
    private String pointX;
    private String pointY;
    private String projectId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPointX() {
        return pointX;
    }

    public void setPointX(String pointX) {
        this.pointX = pointX;
    }

    public String getPointY() {
        return pointY;
    }

    public void setPointY(String pointY) {
        this.pointY = pointY;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
