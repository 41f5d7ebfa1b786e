/*
 * Sets up process-wide services in onCreate (an HTTP client, a lenient Jackson mapper, a disk
 * cache and the image loader) and hands them out through getters on a static instance. It also
 * holds the coffee cart in memory. Adding and deleting change counts per product id,
 * saveCoffeeToLocal replaces the cart from the server's JSON, and shopCartInfo turns the cart back
 * into that JSON, with prices written as strings and read back as integers.
 */
package com.melvobex.android.greenland.iwork.app;

import android.app.Application;

import com.dorsario.lock.library.TerminusSDK;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.AsyncHttpClient;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ShoppingCarDto;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局对象：网络请求、JSON、磁盘缓存，以及咖啡购物车。
 * 购物车在服务器上以 JSON 数组保存，每个元素是一行 ProductJsonDto：
 * [{"productId":7,"productName":"拿铁","proPrice":"25","productCount":2}]
 */
public class MApplication extends Application {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the most the disk cache may hold.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private static MApplication instance;

    private AsyncHttpClient asyncHttpClient;

    private ObjectMapper objectMapper;

    private DiskLruCache diskLruCache;

    // 购物车（界面上的适配器直接持有这个列表）
    private final List<CoffeeDto> coffeeCartItems = new ArrayList<CoffeeDto>();

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for everything that runs afterwards. Before onCreate it
        // returns null.
        instance = this;

        asyncHttpClient = new AsyncHttpClient();

        objectMapper = new ObjectMapper();
        // Fields in the server JSON that the DTOs lack are ignored instead of failing the whole
        // parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            // Opens with cache version 1 and one value per entry. If opening fails, the error is
            // only logged and getDiskLruCache returns null.
            diskLruCache = DiskLruCache.open(new File(getCacheDir(), "disklrucache"), 1, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            Global.errorLog(e);
        }

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public DiskLruCache getDiskLruCache() {
        return diskLruCache;
    }

    public void startThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public TerminusSDK getTerminusSDK() {
        return TerminusSDK.getInstance(this);
    }

    public List<CoffeeDto> getCoffeeCartItems() {
        // Returns the live list, not a copy, so the cart methods change what every holder of this
        // list sees.
        return coffeeCartItems;
    }

    /**
     * 加一份：同一商品（按 id）数量加 1，否则新增一行，数量为 1
     */
    public void addCoffeeToCart(CoffeeDto coffeeDto) {
        CoffeeDto item = findCartItem(coffeeDto.getId());
        if (item != null) {
            item.setProductCount(item.getProductCount() + 1);
        } else {
            // A new row copies the id, name and price, so later changes to the caller's object do
            // not touch the cart.
            item = new CoffeeDto();
            item.setId(coffeeDto.getId());
            item.setName(coffeeDto.getName());
            item.setPrice(coffeeDto.getPrice());
            item.setProductCount(1);
            coffeeCartItems.add(item);
        }
    }

    /**
     * 减一份：数量减到 0 时删除该行
     */
    public void deleteCoffeeFromCart(CoffeeDto coffeeDto) {
        CoffeeDto item = findCartItem(coffeeDto.getId());
        if (item == null) {
            return;
        }
        // A count of 2 becomes 1, and a count of 1 removes the row. An id that is not in the cart
        // is ignored.
        if (item.getProductCount() > 1) {
            item.setProductCount(item.getProductCount() - 1);
        } else {
            coffeeCartItems.remove(item);
        }
    }

    public void emptyCoffeeCart() {
        coffeeCartItems.clear();
    }

    /**
     * 用服务器保存的购物车替换本地购物车
     */
    public void saveCoffeeToLocal(ShoppingCarDto shoppingCarDto) {
        try {
            List<ProductJsonDto> lines = objectMapper.readValue(shoppingCarDto.getProductJson(), new TypeReference<List<ProductJsonDto>>() {
            });
            List<CoffeeDto> items = new ArrayList<CoffeeDto>();
            for (ProductJsonDto line : lines) {
                CoffeeDto item = new CoffeeDto();
                item.setId(line.getProductId());
                item.setName(line.getProductName());
                // Prices arrive as strings: "25" becomes 25, while "25.5" or a non-number throws
                // NumberFormatException.
                item.setPrice(Integer.valueOf(line.getProPrice()));
                item.setProductCount(line.getProductCount());
                items.add(item);
            }
            // The cart is replaced only after every line has converted, so a parse or number
            // failure is logged and leaves the old cart intact. Using clear and addAll keeps the
            // same list object for its holders.
            coffeeCartItems.clear();
            coffeeCartItems.addAll(items);
        } catch (IOException | NumberFormatException e) {
            Global.errorLog(e);
        }
    }

    /**
     * 购物车转成 JSON，保存到服务器
     */
    public String shopCartInfo() {
        List<ProductJsonDto> lines = new ArrayList<ProductJsonDto>();
        for (CoffeeDto item : coffeeCartItems) {
            ProductJsonDto line = new ProductJsonDto();
            line.setProductId(item.getId());
            line.setProductName(item.getName());
            // Written back as a string, so 25 becomes "25", the form that saveCoffeeToLocal
            // parses.
            line.setProPrice(item.getPrice() + "");
            line.setProductCount(item.getProductCount());
            lines.add(line);
        }
        try {
            return objectMapper.writeValueAsString(lines);
        } catch (JsonProcessingException e) {
            Global.errorLog(e);
            // If serialization fails, the caller gets null instead of JSON.
            return null;
        }
    }

    private CoffeeDto findCartItem(Long id) {
        for (CoffeeDto item : coffeeCartItems) {
            // Rows with a null id never match, and a null id argument matches nothing.
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
