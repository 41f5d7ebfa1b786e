package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：企业DTO
 */
public class CompanyInfoDto implements Serializable {
}
