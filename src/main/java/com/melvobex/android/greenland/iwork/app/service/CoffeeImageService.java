/*
 * Static helpers that pick the first square picture from a list and return a fixed upload URL plus
 * its path, or null when none qualifies. getOrderImage and getProductImage compare the
 * width/height ratio after rounding to two decimals, while getBannerImage needs an exact ratio of
 * 1.
 */
package com.melvobex.android.greenland.iwork.app.service;

import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductPictureDto;

import java.text.DecimalFormat;
import java.util.List;

public class CoffeeImageService {
    public static String getOrderImage(List<ProductPictureDto> productImageDtos) {
        String curImage = null;
        DecimalFormat df = new DecimalFormat("0.00");
        // A null list, or a null width or height, throws NullPointerException.
        for (ProductPictureDto productImageDto : productImageDtos) {
            // Rounding to two places lets near-square pictures pass: 1001/1000 formats as "1.00"
            // and matches, but 101/100 gives "1.01" and does not. Both sides use the same
            // formatter, so locale separators agree, and a zero height never formats as "1.00".
            String curRate = df.format((float) productImageDto.getWidth().intValue() / productImageDto.getHeight().intValue());
            String changYong = df.format(1);
            if (curRate.equals(changYong)) {
                curImage = "http://www.app-host.example/assets/api/upload/";
                curImage += productImageDto.getPath();
                break;
            }
        }
        return curImage;
    }

    public static String getProductImage(List<ProductPictureDto> productImageDtos) {
        String curImage = null;
        DecimalFormat df = new DecimalFormat("0.00");
        for (ProductPictureDto productImageDto : productImageDtos) {
            String curRate = df.format((float) productImageDto.getWidth().intValue() / productImageDto.getHeight().intValue());
            String changYong = df.format(1);
            if (curRate.equals(changYong)) {
                curImage = "http://www.app-host.example/assets/api/upload/";
                curImage += productImageDto.getPath();
                break;
            }
        }
        return curImage;
    }

    public static String getBannerImage(List<ProductPictureDto> productImageDtos) {
        String curImage = null;
        for (ProductPictureDto productImageDto : productImageDtos) {
            // This uses float division, so 150/100 gives 1.5 and is rejected. A height of 0
            // gives Infinity or NaN, which never matches.
            if ((float) productImageDto.getWidth().intValue() / productImageDto.getHeight().intValue() == 1) {
                curImage = "http://www.app-host.example/assets/api/upload/";
                curImage += productImageDto.getPath();
                break;
            }
        }
        return curImage;
    }

}
