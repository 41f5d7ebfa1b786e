/*
 * Holds one value-added service as an id and a name, with plain get/set pairs and no checks.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：增值服务
 */
public class ServiceDto {

    private Long id;
    private String name;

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
}
