/*
 * Each method here makes one backend call for the app and returns nothing; results come back
 * through an ApiHandler callback. A method builds form fields in a RequestParams and sends them
 * with the shared AsyncHttpClient held by MApplication. On a 2xx reply the body is parsed by the
 * shared ObjectMapper into a JSONResponse for that endpoint's payload type, and handleResult then
 * dispatches on the envelope code. Transport failures and parse errors go to handleError instead,
 * and both paths end with onFinished. A few home-page lookups also keep their last good response
 * body in MApplication's DiskLruCache and replay it when the network call fails.
 */
package com.melvobex.android.greenland.iwork.app.network;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeTypeDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ShoppingCarDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingFloorDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CabinetDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CarouselDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CollectionDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CompanyDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.IndexNewsDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.InvoiceTitleDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONResponse;
import com.melvobex.android.greenland.iwork.app.dto.iwork.LocalServiceDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.MemberDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderMessageDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderPrintDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectPicDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ServiceDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.VisitRecordDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ManagerCarLicDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyNoticeDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyPayDto;
import com.melvobex.android.greenland.iwork.app.dto.refectory.CanteenDto;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Holds no state of its own: every method fetches the MApplication singleton when it is called, so
 * the application must exist before any request is made. Results are never return values; they
 * arrive later through the handler passed in.
 */
public class Api {

    /**
     * Endpoint addresses as compile-time constants. Interface fields are implicitly public static
     * final, so each one is a fixed string joined once from one of the base prefixes below and
     * shared by every caller.
     */
    public interface URL {

         /**
          * Root of the main service tree. Appending /api/v2 to it gives exactly BASE_URL, which is
          * how SSQlogout below lands in the same tree as the other BASE_URL endpoints.
          */
         String BASE_HEALTH_URL = "http://www.sample-host.example/iwork";
         /**
          * Prefix for the building, project, order, cabinet, print, visitor, invoice and member
          * endpoints; every path joined to it ends in .do.
          */
         String BASE_URL         = "http://www.sample-host.example/iwork/api/v2";
         /**
          * Separate service root used for coffee, cart, parking, property, canteen and logout
          * calls. Endpoints joined to it live in a different path tree from BASE_URL, even where
          * the last segment looks alike.
          */
         String BASE_URL_COFFEE  = "http://www.sample-host.example/IbuildingCoffee/api/v2";
         /**
          * Image prefixes end with a slash, unlike the API bases, so a relative picture path can
          * be appended directly without adding a separator.
          */
         String BASE_PHOTO_URL   = "http://www.sample-host.example/assets/api/";
         /**
          * Picture prefix under the coffee-side upload path; it follows the same trailing-slash
          * rule as BASE_PHOTO_URL.
          */
         String BASE_PHOTO_URL_COFFEE   = "http://www.sample-host.example/Ibuilding/assets/api/upload/";
         /**
          * Prefix for news pictures; it also ends in a slash so that a stored relative path can be
          * joined to it directly.
          */
         String BASE_NEWS_PHOTO_URL = "http://www.sample-host.example/assets/front/";

         /**
          * Login target, outside the secure paths; login sends only username and password here and
          * no loginToken.
          */
         String SSOLogin =BASE_URL+"/SSOLogin.do";
         /**
          * Resolves to BASE_URL plus /secure/SSOLogout.do, because BASE_HEALTH_URL followed by
          * /api/v2 equals BASE_URL. SSQlogout posts here, while logout posts to the coffee root
          * instead.
          */
         String SSQlogout =BASE_HEALTH_URL+"/api/v2/secure/SSOLogout.do";
        // ----------------------------------------------------------
        // 登出
        String logout= BASE_URL_COFFEE+"/logout.do";
        // ----------------------------------------------------------
        // 项目
        String findProjectsByCityId = BASE_URL + "/findProjectsByCityId.do";
        /**
         * Single-project lookup; findProjectByProjectId sends its id argument under the field name
         * projectId.
         */
        String findProjectByProjectId = BASE_URL + "/findProjectByProjectId.do";
        /**
         * The only project list read with GET, and it is sent with no parameters at all.
         */
        String findAllProjects = BASE_URL + "/project/queryAllProject.do";
        /**
         * Top-level product categories of one project, keyed by the projectId field.
         */
        String findLevelOneProductCategoryByProjectId = BASE_URL+ "/findLevelOneProductCategoryByProjectId.do";
        /**
         * Needs both productCategoryId and buildingId; the method that calls it always sends both
         * fields.
         */
        String findFloorByProductCategoryIdAndBuildingId = BASE_URL + "/findFloorByProductCategoryIdAndBuildingId.do";
//        咖啡商品列表
        String findAllCoffeeList = BASE_URL_COFFEE+"/product/query.do";
        

        // ----------------------------------------------------------
        // 产品
        String findProductCategoryById = BASE_URL + "/findProductCategoryById.do";
        /**
         * Hot categories of a project; the request has the same shape as the level-one lookup
         * above but goes to a different path.
         */
        String findHotProductCategoryByProjectId = BASE_URL + "/findHotProductCategoryByProjectId.do";

        // ----------------------------------------------------------
        // 收藏
        String queryCollections = BASE_URL + "/customerCollection/secure/queryAll.do";
        /**
         * The three collection calls below share one request shape, productCategoryId plus
         * loginToken, and each is answered with a Boolean payload.
         */
        String queryExistCustomerCollection = BASE_URL + "/customerCollection/secure/queryExist.do";
        /**
         * Adding a collection uses the same two fields as the existence check above.
         */
        String addCustomerCollection = BASE_URL + "/customerCollection/secure/add.do";
        /**
         * Cancelling also sends productCategoryId and loginToken; the category id picks the entry
         * to remove.
         */
        String cancelCustomerCollection = BASE_URL + "/customerCollection/secure/cancel.do";
        // ---------------------------------------------------------
        // 会员
        String memberInfo = BASE_URL + "/member/secure/info.do";
        String projectDescription = BASE_URL + "/projectDescription.do";
        /**
         * Registration code request by phone; forgetPwdMsgCode sends the same single phone field
         * to its own path.
         */
        String msgCode = BASE_URL + "/msgCode.do";
        // 注册
        String register = BASE_URL + "/mobile/register.do";
        // 修改昵称和邮箱
        String changeNicknameAndEmail = BASE_URL + "/customer/secure/changeNicknameAndEmail.do";
        // 修改头像
        String changeHeadIcon = BASE_URL + "/customer/secure/changeHeadIcon.do";
        // 查询热门城市
        String findHotCities = BASE_URL + "/findHotCities.do";
        // 查询全部城市
        String findAllCities = BASE_URL + "/findAllCities.do";
        // 查询轮播图片
        String findAllCarousels = BASE_URL + "/findAllCarousels.do";
        // 查询项目图片
        String queryIworkPicture = BASE_URL + "/project/projectPic/query.do";
        // 查询楼宇地址
        String findBuildingByCategoryId = BASE_URL + "/findBuildingByCategoryId.do";

        // ----------------------------------------------------------
        // 开票信息
        String findAllInvoiceTitle = BASE_URL + "/invoiceTitle/secure/queryAll.do";
        /**
         * Invoice-title creation takes only the token and a company name.
         */
        String addInvoiceTitle = BASE_URL + "/invoiceTitle/secure/add.do";
        /**
         * Removal of an invoice title, reached through deleteBil with a billId field.
         */
        String deleteBil = BASE_URL + "/invoiceTitle/secure/cancel.do";

        // ----------------------------------------------------------
        // 服务
        String findServicesByProductCategoryId = BASE_URL + "/findServicesByProductCategoryId.do";

        // ----------------------------------------------------------
        // 访客
        String createVisitorRecord = BASE_URL + "/visitRecord/secure/create.do";
        /**
         * Paged visitor list; paging goes out as flat page and rows fields, not as a JSON object
         * as on the coffee root.
         */
        String findVisitRecordPagination = BASE_URL + "/visitRecord/secure/findPagination.do";

        // ----------------------------------------------------------
        // 产品
        String findProductByProductId = BASE_URL + "/findProductByProductId.do";

        // ----------------------------------------------------------
        // 订单
        String findOrders = BASE_URL + "/order/secure/findPagination.do";
        /**
         * Order creation on the main API. The coffee order path below is on the other root and
         * takes a single pre-built order list string instead.
         */
        String createOrder = BASE_URL + "/order/secure/create.do";
//        咖啡下单
        String createcoffeeorder = BASE_URL_COFFEE+"/order/create.do";
        /**
         * Transaction-number lookup for a main-API order. getCabinetTN is the cabinet counterpart
         * and sends a total as well.
         */
        String getTN = BASE_URL + "/order/secure/getTN.do";
//        咖啡订单支付
        String goToPayOrder =BASE_URL_COFFEE+"/order/goToPay.do";
        /**
         * Payment for an existing main-API order. Coffee and parking orders pay through the
         * goToPay paths on the coffee root.
         */
        String orderPay = BASE_URL + "/order/secure/pay.do";
//        退订咖啡
        String quitOrder = BASE_URL_COFFEE +"/order/quitOrder.do";
//        停车订单支付
        String orderPayByParking = BASE_URL_COFFEE +"/parking/order/goToPay.do";

        // ----------------------------------------------------------
        // 消息
        String findMessages = BASE_URL + "/orderMessage/secure/findPagination.do";

        // ----------------------------------------------------------
        // 地图
        String map = BASE_URL + "/map.do";

        // ----------------------------------------------------------
        // 密码相关
        String forgetPassword = BASE_URL + "/customer/forgetPassword.do";
        /**
         * Password change for a logged-in user, identified by loginToken, whereas forgetPassword
         * above identifies the user by mobile and message code.
         */
        String passwordReset = BASE_URL + "/customer/secure/passwordReset.do";
        // 忘记密码时的验证码获取方式
        String forgetPwdMsgCode = BASE_URL + "/forgetPwdMsgCode.do";

        // ----------------------------------------------------------
        // 打印
        String queryPrint = BASE_URL + "/print/secure/getPageCount.do";
        /**
         * Creates a print order. updateQuotaByUser sends the same totalPrice and increment fields
         * to its own path.
         */
        String createPrinter = BASE_URL + "/print/secure/createPrinter.do";
        /**
         * Takes username and mfpip with the token, and the reply is only a Boolean.
         */
        String notityQrcode = BASE_URL + "/print/secure/notityQrcode.do";
        /**
         * Quota update for printing; its request has no payType or price, unlike createPrinter.
         */
        String updateQuotaByUser = BASE_URL + "/print/secure/updateQuotaByUser.do";
        
        // ----------------------------------------------------------
        // 地址
        String createCabinet = BASE_URL + "/cabinet/secure/createOrder.do";
//        查询收货地址列表
        String addresList=BASE_URL+"/address/secure/query.do";
//       修改收货地址列表
        String addAddresList=BASE_URL+"/address/secure/edit.do";
//        删除收货地址列表
        String deleteaddresList=BASE_URL+"/address/secure/del.do";
        
        // ----------------------------------------------------------
        //查询商品类型
        String findcoffeeType=BASE_URL_COFFEE+"/merchant/getProductType.do";
        // 订单列表查询
        String findAllCoffeeOrderList=BASE_URL_COFFEE+"/order/query.do";
        // 查询购物车
        String queryAllcars=BASE_URL_COFFEE+"/shop/query.do";
        //编辑购物车接口
        String editCoffeeInCar=BASE_URL_COFFEE+"/shop/edit.do";
        // ----------------------------------------------------------
        // 我的车辆
        // 查询参考停车时间接口
        String getParkingTime=BASE_URL_COFFEE+"/parking/parkingInfo/addPayLicenseNum.do";
        // 默认参考停车时间接口
        String getDefaultParkingTime=BASE_URL_COFFEE+"/parking/parkingInfo/getDefaultLicenseNumParkingInfo.do";
        //查询默认的停车点
        String queryParkingInfo=BASE_URL_COFFEE+"/parking/parkingInfo/query.do";
        //查询车牌
        String querylicenseNumInfo=BASE_URL_COFFEE+"/parking/licenseNum/query.do";
        //编辑车牌接口
        String editlicenseNumInfo=BASE_URL_COFFEE+"/parking/licenseNum/edit.do";
        //删除车牌接口
        String deletelicNum=BASE_URL_COFFEE+"/parking/licenseNum/del.do";
        //创建停车订单
        String createParkingOrder=BASE_URL_COFFEE+"/parking/order/create.do";
        //查询停车列表
        String qyeryParkingOrder=BASE_URL_COFFEE+"/parking/order/query.do";
//        获取支付的车牌信息
        String queryPayLicNum=BASE_URL_COFFEE +"/parking/parkingInfo/getBatchParkingTime.do";
        
        
        // ----------------------------------------------------------
        // 品味生活
        // 查询品味生活列表
        String queryClub=BASE_URL+"/company/secure/queryClub.do";
        // 查询品味生活详情
        String queryClubInfo=BASE_URL+"/company/secure/queryClubInfo.do";
    
        
        // -----------------------------------------------------------
        //主页 
        //查询附近服务
        String queryLocalService=BASE_URL+"/localService/query.do";
        //查询资讯列表
        String queryIndexNews=BASE_URL+"/frontArticle/query.do";
        
        // ------------------------------------------------------------
        // 我的
        //查询物业缴费订单列表
        String findAllPropertyPayOrderList=BASE_URL_COFFEE+"/property/pay/query.do";
        //查询物业通知列表
        String findAllPropertyNoticeList=BASE_URL_COFFEE+"/property/propertyNotice/query.do";
        
        
        // 按类型开柜
        String openByCategory = BASE_URL + "/cabinet/secure/openByCategory.do";
        /**
         * Shared by two methods. queryOrderCabinetHistory sends only the token and reads a plain
         * list, while findOrderCabinetHistory adds page and rows and reads a PageDto.
         */
        String queryOrderCabinetHistory = BASE_URL + "/cabinet/secure/queryAll.do";
        /**
         * Cabinet orders not yet collected, returned as a plain list for the token's user.
         */
        String queryOrderUntake = BASE_URL + "/cabinet/secure/queryOrder.do";
        /**
         * Takes stationNo and answers with one CabinetDto.
         */
        String getCabinetCategory = BASE_URL + "/cabinet/secure/getCabinetCategory.do";
        /**
         * Opens one cell chosen by stationNo and cellNo; the reply is a String.
         */
        String openByCellNo = BASE_URL + "/cabinet/secure/openByCellNo.do";
        /**
         * Takes a guid string and answers with a String status.
         */
        String queryOpenStatus = BASE_URL + "/cabinet/secure/queryOpenStatus.do";
        /**
         * Follow-up after payment that sends the order id and total.
         */
        String updateOrderAfterPay = BASE_URL + "/cabinet/secure/updateOrderAfterPay.do";
        /**
         * Cabinet payment with cabinetId, payType and total; orderPay is the general-order
         * equivalent on the same root.
         */
        String pay = BASE_URL + "/cabinet/secure/pay.do";
        /**
         * Cabinet transaction number; it needs cabinetId and total as well as the token.
         */
        String getCabinetTN = BASE_URL + "/cabinet/secure/getCabinetTN.do";
        
        // 提交维修表单
        String submitRepair = BASE_URL_COFFEE + "/property/repair/create.do";
        
        // 获取物业通知列表详情
        String queryPropertyNoticeDetail =  BASE_URL_COFFEE + "/property/propertyNotice/queryDetail.do";
        
        // 获取物业公司信息
        String queryPropertyCompanyInfo =  BASE_URL_COFFEE + "/property/property/query.do";
        
        // 获取项目信息
        String queryProjectInfo =  BASE_URL + "/project/queryProject.do";
        
        // 获取最新资讯
        String queryNewInfo =  BASE_URL + "/frontArticle/findOne.do";
        
        // 获取食堂信息
        String queryRefectory =  BASE_URL_COFFEE + "/property/canteen/query.do";
        
        // 获取公司信息
        String queryCompanyInfo =  BASE_URL + "/company/secure/query.do";
        }

    // --------------------------------------------------------
    /**
     * 处理服务器的返回结果
     * 
     * @param context
     * @param apiHandler
     * @param result
     * @throws java.io.IOException
     */
    public static void handleResult(Context context, ApiHandler apiHandler, JSONResponse result)
            throws java.io.IOException {

        // Dispatches on the envelope code: 0 carries validation errors, 1 carries the payload, 2
        // means not logged in, 3 carries a server failure message and 4 means the member is not
        // bound. Any other code matches no case, so the handler then gets no outcome callback at
        // all, only onFinished.
        switch (result.getCode()) {
            // 校验错误
            case 0:
                apiHandler.onErrors(context, result.getErrors());
                break;
            // 成功
            case 1:
                // Whatever getReturnObject() holds, null included, is handed on unchecked, so
                // onSuccess has to cope with an empty payload.
                apiHandler.onSuccess(context, result.getReturnObject());
                break;
            // 未登录
            case 2:
                apiHandler.onNotLogin(context);
                break;
            // 服务器处理失败
            case 3:
                apiHandler.onServerFailure(context, result.getMessage());
                break;
            // 会员未绑定
            case 4:
                apiHandler.onMemberUnBind(context);
                break;
        }

        // Runs after every case, unknown codes included, so it is the single point where a caller
        // can always clear loading state. If a callback above throws, the exception propagates and
        // this call is skipped.
        apiHandler.onFinished(context);
    }

    /**
     * 处理异常
     * 
     * @param context
     * @param apiHandler
     * @param e
     */
    public static void handleError(Context context, ApiHandler apiHandler, Throwable e) {
        // Logs the throwable first, then reports only e.getMessage(). That text can be null for
        // exceptions built without a message, so onClientFailure must tolerate null.
        Global.errorLog(e);
        apiHandler.onClientFailure(context, e.getMessage());
        // Ends this path with onFinished just as handleResult does, so a request reaches
        // onFinished whether it failed in transport, in parsing or on the server side.
        apiHandler.onFinished(context);
    }

    /**
     * 登录的api请求
     * 
     * @param context
     * @param username
     * @param passwod
     * @param apiHandler
     */
    public static void login(final Context context, String username, String passwod, final ApiHandler<CustomerDto> apiHandler) {

        // Sends username and password as form fields in a POST body. The request is registered
        // under the application object rather than the caller's context; the caller's context is
        // only passed on to the handler callbacks.
        final MApplication mApplication = MApplication.getInstance();

        RequestParams params = new RequestParams();
        params.add("username", username);
        params.add("password", passwod);

        mApplication.getAsyncHttpClient().post(mApplication, URL.SSOLogin, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The anonymous TypeReference keeps the full generic type
                    // JSONResponse<CustomerDto> at runtime, so Jackson can build the nested
                    // payload as a CustomerDto. A plain class literal would lose the type argument
                    // and leave the payload as a generic map.
                    JSONResponse<CustomerDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CustomerDto>>() {
                    });

                    handleResult(context, apiHandler, result);

                } catch (IOException e) {
                    // Malformed or unexpected JSON lands here as an IOException and is reported
                    // exactly like a network failure, through onClientFailure and then onFinished.
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Reached for non-2xx statuses and for transport errors alike. statusCode and
                // errorResponse are not used, so the handler sees only the Throwable's message.
                handleError(context, apiHandler, e);
            }

        });
    }
    
    
    /**
     * 登出
     * 
     * @param context
     * @param apiHandler
     */
    public static void logout(final Context context,  final ApiHandler<Boolean> apiHandler) {

        // Posts an empty parameter set to the coffee root's logout path. No token or other field
        // is added; the request carries only what the shared client adds on its own.
        final MApplication mApplication = MApplication.getInstance();

        RequestParams params = new RequestParams();

        mApplication.getAsyncHttpClient().post(mApplication, URL.logout, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The payload is read as a Boolean, and handleResult passes it to onSuccess
                    // unchanged.
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });

                    handleResult(context, apiHandler, result);

                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    
    /**
     * 登出
     * 
     * @param context
     * @param apiHandler
     */
    public static void SSQlogout(final Context context,  final ApiHandler<Boolean> apiHandler) {

        // Same empty POST as logout, but aimed at the secure SSO logout path under BASE_URL; the
        // two methods differ only in the target URL.
        final MApplication mApplication = MApplication.getInstance();

        RequestParams params = new RequestParams();

        mApplication.getAsyncHttpClient().post(mApplication, URL.SSQlogout, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });

                    handleResult(context, apiHandler, result);

                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据城市ID获取项目列表
     * 
     * @param context
     * @param cityId
     * @param apiHandler
     */
    public static void findProjectsByCityId(final Context context, Long cityId, final ApiHandler<List<ProjectDto>> apiHandler) {
        // cityId is joined to an empty string, so a null id is sent as the text null rather than
        // being left out of the request.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("cityId", "" + cityId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findProjectsByCityId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The payload is a list of ProjectDto; an empty list reaches onSuccess as an
                    // empty list, not as an error.
                    JSONResponse<List<ProjectDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ProjectDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据项目ID获取商品目分类列表
     * 
     * @param context
     * @param projectId
     * @param apiHandler
     */
    public static void findHotProductCategoryByProjectId(final Context context, Long projectId, final ApiHandler<List<ProductCategoryDto>> apiHandler) {
        // Posts projectId in the same way, as text, and reads the hot categories back as a list of
        // ProductCategoryDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("projectId", "" + projectId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findHotProductCategoryByProjectId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<ProductCategoryDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ProductCategoryDto>>>() {
                    });
                    // Code 1 delivers the list to onSuccess; any other code goes to the matching
                    // handler callback inside handleResult.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    /**
     * 获取所有项目的列表
     * 
     * @param context
     * @param apiHandler
     */
    public static void findAllProjects(final Context context, final ApiHandler<List<Object>> apiHandler) {
        // Uses GET with an empty RequestParams, so nothing is appended to the URL. The payload
        // stays untyped as List<Object>, so each JSON object in it arrives as the map Jackson
        // builds for untyped data.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        mApplication.getAsyncHttpClient().get(mApplication, URL.findAllProjects, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<Object>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<Object>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取一级商品列表
     * 
     * @param context
     * @param projectId
     * @param apiHandler
     */
    public static void findLevelOneProductCategoryByProjectId(final Context context, Long projectId, final ApiHandler<List<ProductCategoryDto>> apiHandler) {
        // Same request shape as the hot-category lookup, a single projectId field, but aimed at
        // the level-one path.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("projectId", "" + projectId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findLevelOneProductCategoryByProjectId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<ProductCategoryDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ProductCategoryDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取楼层信息列表
     * 
     * @param context
     * @param productCategoryId
     * @param buildingId
     * @param apiHandler
     */
    public static void findFloorByProductCategoryIdAndBuildingId(final Context context, Long productCategoryId, Long buildingId,
            final ApiHandler<List<BuildingFloorDto>> apiHandler) {
        // Both ids go out as text fields in one POST; a null id in either place is sent as the
        // word null. Floors come back as BuildingFloorDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("productCategoryId", "" + productCategoryId);
        params.add("buildingId", "" + buildingId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findFloorByProductCategoryIdAndBuildingId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<BuildingFloorDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<BuildingFloorDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 判断商品是否已收藏
     * 
     * @param context
     * @param productCategoryId
     * @param loginToken
     * @param apiHandler
     */
    public static void queryExistCustomerCollection(final Context context, Long productCategoryId, String loginToken, final ApiHandler<Boolean> apiHandler) {
        // Checks whether a category is already collected for the token's user. A true or false
        // result arrives in onSuccess; if the server answers with code 2, handleResult routes it
        // to onNotLogin instead.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("productCategoryId", "" + productCategoryId);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.queryExistCustomerCollection, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 添加收藏
     * 
     * @param context
     * @param productCategoryId
     * @param loginToken
     * @param apiHandler
     */
    public static void addCustomerCollection(final Context context, Long productCategoryId, String loginToken, final ApiHandler<Boolean> apiHandler) {
        // Same two fields as the existence check; the Boolean reply reports the outcome of the
        // add.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("productCategoryId", "" + productCategoryId);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.addCustomerCollection, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 取消收藏
     * 
     * @param context
     * @param productCategoryId
     * @param loginToken
     * @param apiHandler
     */
    public static void cancelCustomerCollection(final Context context, Long productCategoryId, String loginToken, final ApiHandler<Boolean> apiHandler) {
        // Mirror of addCustomerCollection aimed at the cancel path, with the same fields and the
        // same Boolean reply.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("productCategoryId", "" + productCategoryId);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.cancelCustomerCollection, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 查询咖啡商品类型
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void findcoffeeType(final Context context,String loginToken, final ApiHandler<List<CoffeeTypeDto>> apiHandler) {
        // Uses GET, so loginToken travels in the query string instead of a form body; coffee types
        // come back as a list of CoffeeTypeDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().get(mApplication, URL.findcoffeeType, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<CoffeeTypeDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<CoffeeTypeDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }   

    /**
     * 查询所有咖啡列表
     * @param context
     * @param apiHandler
     */
    public static void findAllCofeeList(final Context context,String loginToken, Integer page, Integer rows, Integer typeId, final ApiHandler<PageDto<CoffeeDto>> apiHandler) {
        // Builds two JSON strings by hand: typeId 5, page 1 and rows 10 give searchParams
        // {"typeId":5} and productQuery {"page":1,"pageSize":10}. The values are joined in with
        // string concatenation, so a null Integer appears as null inside the JSON.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        String seachParamJson="{\"typeId\":"+typeId+"}";

        params.add("searchParams", seachParamJson);
        params.add("loginToken", loginToken);

        String jsonPage="{\"page\":"+page+",\"pageSize\":"+rows+"}";

        params.add("productQuery", jsonPage);

        // Sent with GET, so RequestParams URL-encodes both JSON strings into the query string.
        mApplication.getAsyncHttpClient().get(mApplication, URL.findAllCoffeeList, params, new AsyncHttpResponseHandler() {
            
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The payload is a PageDto of CoffeeDto; the page object is parsed as a whole
                    // and passed on unchanged.
                    JSONResponse<PageDto<CoffeeDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<CoffeeDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取咖啡订单列表
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param status
     * @param apiHandler
     */
    public static void findAllCoffeeOrderList(final Context context, String loginToken, Integer page, Integer rows, String status,
            final ApiHandler<PageDto<CoffeeOrderDto>> apiHandler) {
        // Builds a status filter and a paging object as hand-written JSON and sends them with GET
        // to the coffee order list.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        String searchParam="";
        // The fixed status literal checked here sends an empty searchParams, meaning no status
        // filter. Any other status becomes a one-element list; for example PAID gives
        // [{"fieldName":"orderStatus","value":"PAID","operator":"eq"}]. A null status does not
        // equal the literal and is sent as the quoted text null. The status is pasted in
        // unescaped, so it must not contain double quotes.
        if("全部".equals(status)){
            searchParam="";
        }else{
            searchParam="[{\"fieldName\":\"orderStatus\",\"value\":\""+status+"\",\"operator\":\"eq\"}]";
        }
        params.add("searchParams", searchParam);
        // The token is sent twice, once inside orderQuery and once as its own field. With token t,
        // page 2 and rows 10, orderQuery is {"loginToken":"t","page":2,"pageSize":10}.
        String jsonPage="{\"loginToken\":\""+loginToken+"\",\"page\":"+page+",\"pageSize\":"+rows+"}";
        params.add("orderQuery", jsonPage);
        params.add("loginToken",loginToken);

        mApplication.getAsyncHttpClient().get(mApplication, URL.findAllCoffeeOrderList, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PageDto<CoffeeOrderDto>> result = mApplication.getObjectMapper().readValue(response,
                            new TypeReference<JSONResponse<PageDto<CoffeeOrderDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    /**
     * 获取访客记录分页列表
     * 
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param visitorStatus
     * @param apiHandler
     */
    public static void findVisitRecordPagination(final Context context, String loginToken, Integer page, Integer rows, Integer visitorStatus,
            final ApiHandler<PageDto<VisitRecordDto>> apiHandler) {
        // Filter and paging go as flat form fields: visitStatusValue, page and rows are each
        // turned into text, and a null becomes the word null.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("visitStatusValue", "" + visitorStatus);
        params.add("loginToken", loginToken);
        params.add("page", "" + page);
        params.add("rows", "" + rows);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findVisitRecordPagination, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The page of visit records comes back as PageDto<VisitRecordDto>.
                    JSONResponse<PageDto<VisitRecordDto>> result = mApplication.getObjectMapper().readValue(response,
                            new TypeReference<JSONResponse<PageDto<VisitRecordDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取用户收藏列表
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void findCollections(final Context context, String loginToken, final ApiDefaultHandler<List<CollectionDto>> apiHandler) {
        // Takes an ApiDefaultHandler rather than an ApiHandler. It is handed to handleResult and
        // handleError, which take an ApiHandler, so the call only compiles because
        // ApiDefaultHandler is one.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.queryCollections, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The collection list is parsed as List<CollectionDto>; the reply is not
                    // cached.
                    JSONResponse<List<CollectionDto>> result = mApplication.getObjectMapper().readValue(response,
                            new TypeReference<JSONResponse<List<CollectionDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取用户信息
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void memberInfo(final Context context, String loginToken, final ApiDefaultHandler<MemberDto> apiHandler) {
        // Like findCollections it uses the ApiDefaultHandler form; only the token is posted, and
        // one MemberDto comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.memberInfo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<MemberDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<MemberDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 修改密码
     * 
     * @param context
     * @param loginToken
     * @param originalPassword
     * @param newPassword
     * @param apiHandler
     */
    public static void passwordReset(final Context context, String loginToken, String originalPassword, String newPassword,
            final ApiHandler<Boolean> apiHandler) {
        // Sends the token together with the old and new password as plain form fields in the POST
        // body; the reply is a Boolean.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("originalPassword", originalPassword);
        params.add("newPassword", newPassword);

        mApplication.getAsyncHttpClient().post(mApplication, URL.passwordReset, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 忘记密码
     * 
     * @param context
     * @param mobile
     * @param messageCode
     * @param newPassword
     * @param apiHandler
     */
    public static void forgetPassword(final Context context, String mobile, String messageCode, String newPassword,
            final ApiHandler<Boolean> apiHandler) {
        // No loginToken is sent here: the user is identified by mobile and the message code, and
        // the new password goes in the same form.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("messageCode", messageCode);
        params.add("newPassword", newPassword);
        params.add("mobile", mobile);

        mApplication.getAsyncHttpClient().post(mApplication, URL.forgetPassword, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取注册验证码
     * 
     * @param context
     * @param phone
     * @param apiHandler
     */
    public static void msgCode(final Context context, String phone, final ApiHandler<Boolean> apiHandler) {
        // A single phone field is posted, and the Boolean reply reports whether the code request
        // was accepted.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("phone", phone);

        mApplication.getAsyncHttpClient().post(mApplication, URL.msgCode, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取忘记密码验证码
     * 
     * @param context
     * @param phone
     * @param apiHandler
     */
    public static void forgetPwdMsgCode(final Context context, String phone, final ApiHandler<Boolean> apiHandler) {
        // Same phone-only request as msgCode, aimed at the forgotten-password code path.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("phone", phone);

        mApplication.getAsyncHttpClient().post(mApplication, URL.forgetPwdMsgCode, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据商品ID获取商品
     * 
     * @param context
     * @param productId
     * @param apiHandler
     */
    public static void findProductByProductId(final Context context, String productId, final ApiHandler<ProductDto> apiHandler) {
        // The one id is sent under the plural field name productIds, and the string is forwarded
        // as given without any parsing; the reply is still a single ProductDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("productIds", productId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findProductByProductId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ProductDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ProductDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据商品分类ID获取服务列表
     * 
     * @param context
     * @param productCategoryId
     * @param apiHandler
     */
    public static void findServicesByProductCategoryId(final Context context, Long productCategoryId, final ApiHandler<List<ServiceDto>> apiHandler) {
        // productCategoryId is sent as text, and the services come back as a list of ServiceDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("productCategoryId", "" + productCategoryId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findServicesByProductCategoryId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<ServiceDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ServiceDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取全部发票抬头
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void findAllInvoiceTitle(final Context context, String loginToken, final ApiHandler<List<InvoiceTitleDto>> apiHandler) {
        // Only the token is posted, and every invoice title of that user comes back as a list.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findAllInvoiceTitle, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<InvoiceTitleDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<InvoiceTitleDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 添加发票抬头
     * 
     * @param context
     * @param loginToken
     * @param companyName
     * @param apiHandler
     */
    public static void addInvoiceTitle(final Context context, String loginToken, String companyName, final ApiHandler<Boolean> apiHandler) {
        // Sends the token and a company name; the Boolean reply reports the outcome of the add.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("companyName", companyName);

        mApplication.getAsyncHttpClient().post(mApplication, URL.addInvoiceTitle, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 创建访客记录
     * 
     * @param context
     * @param loginToken
     * @param visitorName
     * @param visitorPhone
     * @param time
     * @param peopleCount
     * @param visitTypeId
     * @param name
     * @param notify
     * @param apiHandler
     */
    public static void createVisitorRecord(final Context context, String loginToken, String visitorName, String visitorPhone,
            String time, Integer peopleCount, Integer visitTypeId, String name, Boolean notify,
            final ApiHandler<VisitRecordDto> apiHandler) {
        // Every argument becomes one form field. Integer and Boolean values go through string
        // concatenation, so a notify of true is sent as true and a null count as null; time is
        // forwarded in whatever text format the caller built.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("visitorName", visitorName);
        params.add("visitorPhone", visitorPhone);
        params.add("time", time);
        params.add("peopleCount", "" + peopleCount);
        params.add("visitTypeId", "" + visitTypeId);
        params.add("name", name);
        params.add("notify", "" + notify);

        mApplication.getAsyncHttpClient().post(mApplication, URL.createVisitorRecord, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply is the created visit record as a VisitRecordDto.
                    JSONResponse<VisitRecordDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<VisitRecordDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 创建订单
     * 
     * @param context
     * @param loginToken
     * @param productCategoryId
     * @param serviceIds
     * @param buildingFloorId
     * @param buildingId
     * @param bill
     * @param title
     * @param memo
     * @param startTime
     * @param endTime
     * @param payType
     * @param roomNumber
     * @param productId
     * @param apiHandler
     */
    public static void createOrder(final Context context, String loginToken, Long productCategoryId,
            ArrayList<Long> serviceIds, Long buildingFloorId, Long buildingId, String bill, String title, String memo,
            String startTime, String endTime, Integer payType, String[] roomNumber, String productId,
            final ApiHandler<OrderInfoDto> apiHandler) {
        // Builds the order form: scalar ids and values go out as text, while services and rooms
        // are each joined into one comma-separated field.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("productCategoryId", "" + productCategoryId);
        params.add("buildingId", "" + buildingId);
        params.add("productIds", productId);

        // 服务ID以逗号拼接
        StringBuilder sb = new StringBuilder();
        // serviceIds must not be null; the for-each loop would throw before any request is sent.
        for (Long serviceId : serviceIds) {
            sb.append(serviceId).append(",");
        }
        String serviceIdsStr = "";
        // Removes the trailing comma the loop leaves: ids 3 and 7 build 3,7, and that is cut to
        // 3,7 without the final comma. An empty list leaves sb empty, so serviceIds is sent as an
        // empty string.
        if (sb.length() > 0) {
            serviceIdsStr = sb.substring(0, sb.length() - 1);
        }

        // 房间号以逗号拼接
        StringBuilder room = new StringBuilder();
        // roomNumber must be a non-null array; a null element inside it is appended as the text
        // null.
        for (int i = 0; i < roomNumber.length; i++) {
            room.append(roomNumber[i]).append(",");
        }
        String roomnum = "";
        // Same trimming as for services: rooms A1 and B2 build A1,B2, and that becomes A1,B2
        // without the final comma.
        if (room.length() > 0) {
            roomnum = room.substring(0, room.length() - 1);
        }

        params.add("room", roomnum);
        params.add("serviceIds", serviceIdsStr);
        params.add("buildingFloorId", "" + buildingFloorId);
        params.add("bill", bill);
        params.add("title", title);
        params.add("memo", memo);
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        params.add("payType", "" + payType);

        mApplication.getAsyncHttpClient().post(mApplication, URL.createOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply is the created order as an OrderInfoDto.
                    JSONResponse<OrderInfoDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<OrderInfoDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取订单分页列表
     * 
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param orderStatusValue
     * @param startTime
     * @param apiHandler
     */
    public static void findOrders(final Context context, String loginToken, Integer page, Integer rows,
            String orderStatusValue, Long startTime, final ApiHandler<PageDto<OrderInfoDto>> apiHandler) {
        // Paging, status and start time go out as flat fields. startTime is a Long sent as its
        // decimal text, so 12345 becomes 12345 and a null start time becomes null.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("page", "" + page);
        params.add("rows", "" + rows);
        params.add("startTime", "" + startTime);
        params.add("orderStatusValue", orderStatusValue);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findOrders, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The page of orders is parsed as PageDto<OrderInfoDto>.
                    JSONResponse<PageDto<OrderInfoDto>> result = mApplication.getObjectMapper().readValue(response,
                            new TypeReference<JSONResponse<PageDto<OrderInfoDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 注册
     * 
     * @param context
     * @param mobile
     * @param password
     * @param messageCode
     * @param apiHandler
     */
    public static void register(final Context context, String mobile, String password, String messageCode, final ApiHandler<CustomerDto> apiHandler) {
        // Registration needs mobile, password and the message code fetched earlier through
        // msgCode; no token exists yet at this point.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("mobile", mobile);
        params.add("password", password);
        params.add("messageCode", messageCode);

        mApplication.getAsyncHttpClient().post(mApplication, URL.register, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A successful registration answers with a CustomerDto, the same payload type
                    // that login returns.
                    JSONResponse<CustomerDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CustomerDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 修改昵称
     * 
     * @param context
     * @param loginToken
     * @param nickname
     * @param apiHandler
     */
    public static void changeNicknameAndEmail(final Context context, String loginToken, String nickname, final ApiHandler<Boolean> apiHandler) {
        // Only nickname is sent alongside the token; no email field is added to the form.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("nickname", nickname);

        mApplication.getAsyncHttpClient().post(mApplication, URL.changeNicknameAndEmail, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 修改头像
     * 
     * @param context
     * @param loginToken
     * @param headIcon
     * @param apiHandler
     */
    public static void changeHeadIcon(final Context context, String loginToken, String headIcon, final ApiHandler<String> apiHandler) {
        // headIcon is a string field forwarded as given, and the reply is a String payload.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("headIcon", headIcon);

        mApplication.getAsyncHttpClient().post(mApplication, URL.changeHeadIcon, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据分类ID获取楼宇列表
     * 
     * @param context
     * @param categoryId
     * @param apiHandler
     */
    public static void findBuildingByCategoryId(final Context context, Long categoryId, final ApiHandler<List<BuildingDto>> apiHandler) {
        // categoryId.toString() is called directly, so a null categoryId throws
        // NullPointerException here before any request is made, unlike the concatenation used
        // elsewhere, which sends null as text.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("categoryId", categoryId.toString());

        mApplication.getAsyncHttpClient().post(mApplication, URL.findBuildingByCategoryId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<BuildingDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<BuildingDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 删除发票
     * @param context
     * @param billId
     * @param loginToken
     * @param apiHandler
     */
    public static void deleteBil(final Context context, Long billId, String loginToken, final ApiHandler<Boolean> apiHandler) {
        // Removes an invoice title: billId is sent as text together with the token, and a Boolean
        // comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("billId", "" + billId);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.deleteBil, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取储物柜历史纪录不带分页
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryOrderCabinetHistory(final Context context, String loginToken, final ApiHandler<List<OrderCabinetDto>> apiHandler) {
        // Only the token is posted; the history arrives as one unpaged list of OrderCabinetDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.queryOrderCabinetHistory, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<OrderCabinetDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<OrderCabinetDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取储物柜历史纪录带分页
     * 
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param apiHandler
     */
    public static void findOrderCabinetHistory(final Context context, String loginToken, Integer page, Integer rows, final ApiHandler<PageDto<OrderCabinetDto>> apiHandler) {
        // Shares the endpoint with queryOrderCabinetHistory but adds page and rows, and so parses
        // the reply as a PageDto instead of a list.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);

        params.add("page", "" + page);
        params.add("rows", "" + rows);

        mApplication.getAsyncHttpClient().post(mApplication, URL.queryOrderCabinetHistory, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PageDto<OrderCabinetDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<OrderCabinetDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取储物柜未取纪录
     * 
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryOrderUntake(final Context context, String loginToken, final ApiHandler<List<OrderCabinetDto>> apiHandler) {
        // Posts only the token and reads the uncollected cabinet orders as a list of
        // OrderCabinetDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.queryOrderUntake, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<OrderCabinetDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<OrderCabinetDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取储物柜
     * 
     * @param context
     * @param loginToken
     * @param stationNo
     * @param apiHandler
     */
    public static void getCabinetCategory(final Context context, String loginToken,String stationNo, final ApiHandler<CabinetDto> apiHandler) {
        // Sends stationNo and the token; one CabinetDto comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("stationNo", stationNo);
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.getCabinetCategory, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CabinetDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CabinetDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 开柜
     * 
     * @param context
     * @param loginToken
     * @param stationNo
     * @param category
     * @param apiHandler
     */
    public static void openByCategory(final Context context, String loginToken,String stationNo,String category, final ApiHandler<String> apiHandler) {
        // Sends stationNo, category and the token. The String payload is not read here, only
        // passed to onSuccess.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("stationNo", stationNo);
        params.add("category", category);
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.openByCategory, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 创建储物柜订单
     * 
     * @param context
     * @param loginToken
     * @param stationNo
     * @param price
     * @param cellCategory
     * @param cellNo
     * @param projectName
     * @param cellNumber
     * @param cellSize
     * @param apiHandler
     */
    public static void createCabinet(final Context context, String loginToken, String stationNo, Long price, String cellCategory, String cellNo, String projectName, String cellNumber, String cellSize,
            final ApiHandler<OrderCabinetDto> apiHandler) {
        // price is a Long sent as its decimal text, so 500 becomes 500; the other cell fields are
        // strings forwarded unchanged. The reply is the new order as an OrderCabinetDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("stationNo", stationNo);
        params.add("price", "" + price);
        params.add("loginToken", loginToken);
        params.add("cellCategory", cellCategory);
        params.add("cellNo", cellNo);
        params.add("projectName", projectName);
        params.add("cellNumber", cellNumber);
        params.add("cellSize", cellSize);

        mApplication.getAsyncHttpClient().post(mApplication, URL.createCabinet, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<OrderCabinetDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<OrderCabinetDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 根据格口号开柜
     * @param context
     * @param loginToken
     * @param stationNo
     * @param cellNo
     * @param apiHandler
     */
    public static void openByCellNo(final Context context, String loginToken, String stationNo, String cellNo, final ApiHandler<String> apiHandler) {
        // Opens a cell named by stationNo and cellNo; the String reply is handed on as it is.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("stationNo", stationNo);
        params.add("cellNo", cellNo);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.openByCellNo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 查询开柜状态
     * @param context
     * @param loginToken
     * @param guid
     * @param apiHandler
     */
     public static void queryOpenStatus(final Context context, String loginToken, String guid, final ApiHandler<String> apiHandler) {
            // Sends the guid and the token; the String status goes to onSuccess unread.
            final MApplication mApplication = MApplication.getInstance();
            RequestParams params = new RequestParams();
            params.add("guid", guid);
            params.add("loginToken", loginToken);
    
            mApplication.getAsyncHttpClient().post(mApplication, URL.queryOpenStatus, params, new AsyncHttpResponseHandler() {
    
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                        });
                        handleResult(context, apiHandler, result);
                    } catch (IOException e) {
                        handleError(context, apiHandler, e);
                    }
                }
    
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    handleError(context, apiHandler, e);
                }
    
            });
        }
    
    /**
     * 更新储物柜
     * @param context
     * @param loginToken
     * @param id
     * @param total
     * @param apiHandler
     */
    public static void updateOrderAfterPay(final Context context, String loginToken, Long id, Long total, final ApiHandler<Boolean> apiHandler) {
        // id and total are Longs sent as decimal text; the Boolean reply reports the outcome of
        // the update.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("id", "" + id);
        params.add("loginToken", loginToken);
        params.add("total", "" + total);

        mApplication.getAsyncHttpClient().post(mApplication, URL.updateOrderAfterPay, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 储物柜支付
     * @param context
     * @param loginToken
     * @param cabinetId
     * @param payType
     * @param total
     * @param apiHandler
     */
    public static void pay(final Context context, String loginToken, String cabinetId, Integer payType, Long total, final ApiHandler<String> apiHandler) {
        // payType is an Integer and total a Long, both turned into text; cabinetId is already a
        // string. The reply is a String.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("cabinetId", cabinetId);
        params.add("payType", "" + payType);
        params.add("total", "" + total);

        mApplication.getAsyncHttpClient().post(mApplication, URL.pay, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 下单之后支付
     * @param context
     * @param loginToken
     * @param orderId
     * @param payType
     * @param apiHandler
     */
    public static void orderPay(final Context context, String loginToken, String orderId, Integer payType, final ApiHandler<String> apiHandler) {
        // payType is an Integer here, sent as text, whereas goToPayOrder and orderPayByParking
        // take it already as a String.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderId", orderId);
        params.add("payType", "" + payType);

        mApplication.getAsyncHttpClient().post(mApplication, URL.orderPay, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取交易流水号
     * 
     * @param context
     * @param loginToken
     * @param orderId
     * @param apiHandler
     */
    public static void getTN(final Context context, String loginToken, String orderId, final ApiHandler<String> apiHandler) {
        // Sends the token and orderId; the transaction number comes back as the String payload.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderId", orderId);

        mApplication.getAsyncHttpClient().post(mApplication, URL.getTN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取储物柜的交易流水号
     * @param context
     * @param loginToken
     * @param total
     * @param cabinetId
     * @param apiHandler
     */
    public static void getCabinetTN(final Context context, String loginToken, Long total, String cabinetId, final ApiHandler<String> apiHandler) {
        // total is formatted from a Long while cabinetId is already text; the String reply is the
        // cabinet transaction number.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("cabinetId", cabinetId);
        params.add("total", "" + total);

        mApplication.getAsyncHttpClient().post(mApplication, URL.getCabinetTN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<String> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<String>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 获取商品详细信息
     * @param context
     * @param categoryId
     * @param apiHandler
     */
    public static void findProductCategoryById(final Context context, Long categoryId, final ApiHandler<ProductCategoryDto> apiHandler) {
        // categoryId is sent as text, and one ProductCategoryDto comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("categoryId", "" + categoryId);
        mApplication.getAsyncHttpClient().post(mApplication, URL.findProductCategoryById, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ProductCategoryDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ProductCategoryDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 根据项目id获取项目信息
     * @param context
     * @param id
     * @param apiHandler
     */
    public static void findProjectByProjectId(final Context context, Long id, final ApiHandler<ProjectDto> apiHandler) {
        // The id argument goes out under the field name projectId.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("projectId", "" + id);
        mApplication.getAsyncHttpClient().post(mApplication, URL.findProjectByProjectId, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ProjectDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ProjectDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 得到打印机信息
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryPrint(final Context context, String loginToken, final ApiHandler<Map<String, Object>> apiHandler) {
        // The payload is read as a generic Map<String, Object>, so nested values arrive as
        // whatever Jackson builds for untyped JSON: numbers become Integer, Long or Double by
        // their form, and objects become maps.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.queryPrint, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Map<String, Object>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Map<String, Object>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
        });
    }

    /**
     * 创建打印订单
     * @param context
     * @param loginToken
     * @param totalPrice
     * @param ordinaryIncrement
     * @param payType
     * @param price
     * @param apiHandler
     */
    public static void createPrinter(final Context context, String loginToken, Long totalPrice, int ordinaryIncrement, Integer payType, Long price, final ApiHandler<OrderPrintDto> apiHandler) {
        // colorIncrement is always sent as 0, so only ordinaryIncrement varies. loginToken is
        // joined to an empty string, so a null token is sent as the text null.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("ordinaryIncrement", "" + ordinaryIncrement);
        params.add("colorIncrement", "0");
        params.add("totalPrice", "" + totalPrice);
        params.add("loginToken", "" + loginToken);
        params.add("payType", "" + payType);
        params.add("price", "" + price);
        mApplication.getAsyncHttpClient().post(mApplication, URL.createPrinter, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply is the created print order as an OrderPrintDto.
                    JSONResponse<OrderPrintDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<OrderPrintDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
        });
    }

    /**
     * 更新打印信息
     * @param context
     * @param loginToken
     * @param totalPrice
     * @param ordinaryIncrement
     * @param apiHandler
     */
    public static void updateQuotaByUser(final Context context, String loginToken, Long totalPrice, int ordinaryIncrement, final ApiHandler<Boolean> apiHandler) {
        // Same increment and price fields as createPrinter, again with colorIncrement fixed at 0,
        // but without payType or price; a Boolean comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("ordinaryIncrement", "" + ordinaryIncrement);
        params.add("colorIncrement", "0");
        params.add("totalPrice", "" + totalPrice);
        params.add("loginToken", "" + loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.updateQuotaByUser, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
        });
    }

    /**
     * 查看消息列表
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param apiHandler
     */
    public static void findMessages(final Context context, String loginToken, Integer page, Integer rows, final ApiHandler<PageDto<OrderMessageDto>> apiHandler) {
        // page and rows are sent as flat text fields, and the messages return as
        // PageDto<OrderMessageDto>.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);
        params.add("page", "" + page);
        params.add("rows", "" + rows);

        mApplication.getAsyncHttpClient().post(mApplication, URL.findMessages, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PageDto<OrderMessageDto>> result = mApplication.getObjectMapper().readValue(response,
                            new TypeReference<JSONResponse<PageDto<OrderMessageDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
        });
    }

    /**
     * 发送打印二维码通知
     * @param context
     * @param loginToken
     * @param username
     * @param mfpip
     * @param apiHandler
     */
    public static void notityQrcode(final Context context, String loginToken, String username, String mfpip, final ApiHandler<Boolean> apiHandler) {
        // username, mfpip and the token are posted as plain fields; the Boolean reply reports
        // whether the notification went through.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("username", username);
        params.add("mfpip", mfpip);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.notityQrcode, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    
    // --------------------------- 咖啡项目相关 ----------------------------------------//
     

    /**
     * 查看全部收货地址
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void findalladdreelist(final Context context, String loginToken, final ApiHandler<List<CoffeeAddressDto>> apiHandler) {
        // Uses GET with only the token in the query string; addresses come back as a list of
        // CoffeeAddressDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().get(mApplication, URL.addresList, params, new AsyncHttpResponseHandler() {
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<CoffeeAddressDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<CoffeeAddressDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 删除收货地址
     * @param context
     * @param addrId
     * @param loginToken
     * @param apiHandler
     */
    public static void deleteAddressList(final Context context, Long addrId, String loginToken, final ApiHandler<Boolean> apiHandler) {
        // addrId is a Long sent as text, and the Boolean reply reports whether the address was
        // removed.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("addrId", "" + addrId);
        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().post(mApplication, URL.deleteaddresList, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 保存收货地点
     * @param context
     * @param loginToken
     * @param addrEdit
     * @param apiHandler
     */
    public static void addAddress(final Context context, String loginToken, String addrEdit, final ApiHandler<Boolean> apiHandler) {
        // addrEdit is one pre-built string passed through untouched; its format is fixed entirely
        // by the caller.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("addrEdit", addrEdit);
        params.add("loginToken", loginToken);  

        mApplication.getAsyncHttpClient().post(mApplication, URL.addAddresList, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 创建咖啡订单
     * @param context
     * @param loginToken
     * @param orderInfoList
     * @param apiHandler
     */
    public static void createCoffeeOrder(final Context context, String loginToken, String orderInfoList, final ApiHandler<CoffeeOrderDto> apiHandler) {
        // orderInfoList is a string the caller has already built and is forwarded unchanged; the
        // reply is the new CoffeeOrderDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderInfoList", orderInfoList);
        mApplication.getAsyncHttpClient().post(mApplication, URL.createcoffeeorder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CoffeeOrderDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CoffeeOrderDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 重新完成订单支付
     * @param context
     * @param loginToken
     * @param orderId
     * @param paytype
     * @param apiHandler
     */
    public static void goToPayOrder(final Context context, String loginToken, String orderId, String paytype
            , final ApiHandler<CoffeeOrderDto> apiHandler) {
        // paytype arrives as a string and is sent under the field name payType; the reply is the
        // CoffeeOrderDto of the order being paid.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderId", orderId);
        params.add("payType", paytype);
        mApplication.getAsyncHttpClient().post(mApplication, URL.goToPayOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CoffeeOrderDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CoffeeOrderDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
        
    }

    /**
     * 退订
     * @param context
     * @param loginToken
     * @param orderId
     * @param apiHandler
     */
    public static void quitOrder(final Context context, String loginToken, String orderId,
            final ApiHandler<Boolean> apiHandler) {
        // Sends the token and orderId to the coffee quit path; the Boolean reply reports the
        // outcome.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderId", orderId);
        mApplication.getAsyncHttpClient().post(mApplication, URL.quitOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });

    }

    /**
     * 查看购物车
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryAllCars(final Context context, String loginToken, final ApiHandler<ShoppingCarDto> apiHandler) {
        // Uses GET with only the token; the whole cart arrives as a single ShoppingCarDto, not as
        // a list.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();

        params.add("loginToken", loginToken);

        mApplication.getAsyncHttpClient().get(mApplication, URL.queryAllcars, params, new AsyncHttpResponseHandler() {
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ShoppingCarDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ShoppingCarDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 编辑购物车
     * @param context
     * @param loginToken
     * @param shopCartInfo
     * @param apiHandler
     */
    public static void editCofeeInCars(final Context context, String loginToken, String shopCartInfo, final ApiHandler<Boolean> apiHandler) {
        // shopCartInfo is a caller-built string forwarded unchanged in a POST body; a Boolean
        // comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("shopCartInfo", shopCartInfo);
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.editCoffeeInCar, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    
    /**
     * 获取参考停车点
     * @param context
     * @param loginToken
     * @param licenseNums
     * @param apiHandler
     */
    public static void getAddParkingInfo(final Context context, String loginToken,String licenseNums
            , final ApiHandler<ParkingOrderInfoDto> apiHandler) {
        // The licenseNums argument goes out under the singular field name licenseNum. The reply is
        // a single ParkingOrderInfoDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("licenseNum", licenseNums);
        mApplication.getAsyncHttpClient().post(mApplication, URL.getParkingTime, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ParkingOrderInfoDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ParkingOrderInfoDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 停车下单付款
     * @param context
     * @param loginToken
     * @param orderId
     * @param paytype
     * @param apiHandler
     */
    public static void orderPayByParking(final Context context, String loginToken,String orderId, String paytype
            , final ApiHandler<ParkingOrderDto> apiHandler) {
        // Same shape as goToPayOrder, with payType already a string, but on the parking path and
        // parsed as a ParkingOrderDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderId", orderId);
        params.add("payType", paytype);
        mApplication.getAsyncHttpClient().post(mApplication, URL.orderPayByParking, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ParkingOrderDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ParkingOrderDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 获取默认参考停车点
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void getDefaultParkingInfo(final Context context, String loginToken
            , final ApiHandler<ParkingOrderInfoDto> apiHandler) {
        // Uses GET with only the token and reads one ParkingOrderInfoDto, the same type that
        // getAddParkingInfo returns.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().get(mApplication, URL.getDefaultParkingTime, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ParkingOrderInfoDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ParkingOrderInfoDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 查询默认停车区域,车牌
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryParkingInfo(final Context context, String loginToken
            , final ApiHandler<ParkingInfoDto> apiHandler) {
        // Uses GET with the token; the default parking area and plate come back together in one
        // ParkingInfoDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryParkingInfo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ParkingInfoDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ParkingInfoDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 查询车牌列表
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void querylicenseNumInfo(final Context context, String loginToken
            , final ApiHandler<List<ManagerCarLicDto>> apiHandler) {
        // Uses GET; the plates come back as a list of ManagerCarLicDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().get(mApplication, URL.querylicenseNumInfo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<ManagerCarLicDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ManagerCarLicDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 编辑停车牌号
     * @param context
     * @param loginToken
     * @param licenseNumEdit
     * @param apiHandler
     */
    public static void editlicenseNumInfo(final Context context, String loginToken,String licenseNumEdit
            , final ApiHandler<Boolean> apiHandler) {
        // licenseNumEdit is a pre-built string forwarded unchanged; a Boolean comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("licenseNumEdit", licenseNumEdit);
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().post(mApplication, URL.editlicenseNumInfo, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    /**
     * 删除车牌
     * @param context
     * @param loginToken
     * @param licenseNumId
     * @param apiHandler
     */
    public static void deletelicNum(final Context context, String loginToken,Long licenseNumId
            , final ApiHandler<Boolean> apiHandler) {
        // licenseNumId is a Long sent as its text, and a null id is sent as the word null.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("licenseNumId",""+licenseNumId);
        mApplication.getAsyncHttpClient().post(mApplication, URL.deletelicNum, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }

    
    /**
     * 查询停车订单
     * @param context
     * @param loginToken
     * @param searchParams
     * @param orderQuery
     * @param apiHandler
     */
    public static void queryParkingOrder(final Context context, String loginToken,String searchParams,String orderQuery
            , final ApiHandler<PageDto<ParkingOrderDto>> apiHandler) {
        // Unlike findAllCoffeeOrderList, both searchParams and orderQuery come in as finished JSON
        // strings; nothing here builds or checks them before the GET.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("searchParams", searchParams);
        params.add("orderQuery",orderQuery);
        mApplication.getAsyncHttpClient().get(mApplication, URL.qyeryParkingOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PageDto<ParkingOrderDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<ParkingOrderDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 查询品味生活
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryClub(final Context context, String loginToken, final ApiHandler<Map<String, List<CompanyDto>>> apiHandler) {
        // Uses GET with the token. The payload type Map<String, List<CompanyDto>> makes Jackson
        // key the map by the JSON object's field names, each holding a list of CompanyDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryClub, params, new AsyncHttpResponseHandler() {
            
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Map<String, List<CompanyDto>>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Map<String, List<CompanyDto>>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 获取支付的车牌信息
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryPayLicNum(final Context context, String loginToken
            , final ApiHandler<List<ParkingOrderInfoDto>> apiHandler) {
        // Uses GET with only the token; the plates awaiting payment come back as a list of
        // ParkingOrderInfoDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryPayLicNum, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<List<ParkingOrderInfoDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ParkingOrderInfoDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    /**
     * 下停车单
     * @param context
     * @param loginToken
     * @param orderdetailList
     * @param apiHandler
     */
    public static void createParkingOrder(final Context context, String loginToken
            , String orderdetailList, final ApiHandler<ParkingOrderDto> apiHandler) {
        // orderdetailList is a caller-built string sent as one field; the created order comes back
        // as a ParkingOrderDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        params.add("loginToken", loginToken);
        params.add("orderdetailList", orderdetailList);
        mApplication.getAsyncHttpClient().post(mApplication, URL.createParkingOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ParkingOrderDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ParkingOrderDto>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }

        });
    }
    
    // ------------------------------- 主页相关 ------------------------------------------ //
    /**
     * 主页查询项目轮播图
     * @param context
     * @param x
     * @param y
     * @param mobileId
     * @param apiHandler
     */
    public static void queryIworkPicture(final Context context,String x,String y, String mobileId, 
                                            final ApiHandler<List<ProjectPicDto>> apiHandler) {
        // GET with x, y and mobileId; this lookup also keeps a disk copy of the last good response
        // and replays it when the network call fails.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("x", x);
        params.add("y", y);
        // Both coordinates are written to the debug log before the request goes out.
        Global.debugLog("api:queryIworkPicture维度:"+x); 
        Global.debugLog("api:queryIworkPicture经度:"+y);
        params.add("mobileId", mobileId);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryIworkPicture, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) { 
                try {
                    // Parsing comes first, so a body that fails to parse throws to the catch below
                    // before the cache thread is started and is never stored.
                    JSONResponse<List<ProjectPicDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<ProjectPicDto>>>() {});
                    // 缓存返回结果,请求失败时使用
                    mApplication.startThread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                // Runs off the response callback through MApplication.startThread.
                                // handleResult below is called without waiting, so the handler may
                                // see the result before the cache write finishes.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                // Fixed key with one value slot at index 0: each success replaces
                                // the earlier entry whatever x, y or mobileId were, so the
                                // fallback replays the last good answer even for another location.
                                Editor editor = diskLruCache.edit("queryiworkpicture");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                // commit publishes the written slot, and flush then writes the
                                // cache journal so the entry is still found after a restart.
                                editor.commit();
                                diskLruCache.flush();
                            } catch (Exception e) {
                                // Any cache failure, including a null editor when another edit on
                                // the key is still open, is only logged; the caller never hears of
                                // it.
                                Global.errorLog(e);
                            }
                        }
                    });
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // On failure the network error e is set aside and the cached body is tried
                    // instead. The buffer made here is not used again in this branch, because
                    // Jackson reads the cache stream directly.
                    if (errorResponse == null) {
                        errorResponse = new byte[1024];
                    }
                    
                    // 读取缓存的结果
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    // If nothing has been stored under the key, get returns null and the next line
                    // throws; that exception, not the original e, is what reaches handleError.
                    Snapshot snapshot = diskLruCache.get("queryiworkpicture");
                    InputStream inputStream = snapshot.getInputStream(0);
                    
                    // The whole cached stream is parsed, and a replayed result goes through
                    // handleResult just like a live one, so the handler cannot tell the two apart.
                    JSONResponse<List<ProjectPicDto>> result = mApplication.getObjectMapper().readValue(inputStream, new TypeReference<JSONResponse<List<ProjectPicDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (Exception e2) {
                    Global.debugLog("queryiworkpicture");
                    // Reached when both the network and the cache fail; the debug log records only
                    // the key name.
                    handleError(context, apiHandler, e2);
                }
            }
            
        });
    } 

    /**
     * 查询全部轮播图
     * @param context
     * @param apiHandler
     */
    public static void findAllCarousels(final Context context, final ApiHandler<List<CarouselDto>> apiHandler) {
        // POST with no parameters. As with queryIworkPicture, a good body is cached under its own
        // key and replayed when the network fails.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        mApplication.getAsyncHttpClient().post(mApplication, URL.findAllCarousels, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                try {
                    JSONResponse<List<CarouselDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<CarouselDto>>>() {
                    });
                    mApplication.startThread(new Runnable(){

                        @Override
                        public void run() {
                            try {
                                // Background write of the raw response bytes under the
                                // findallcarousels key, so the fallback can parse exactly what the
                                // server sent.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                Editor editor = diskLruCache.edit("findallcarousels");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                editor.commit();
                                diskLruCache.flush();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                            
                        }
                        
                    });
                    // The live result goes to the handler straight away, without waiting for the
                    // cache write started above.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // If the server sent no body, a 1024-byte buffer is created; if it did, that
                    // error body's array is reused and overwritten with cached bytes, so its
                    // length then limits what is read.
                    if (errorResponse == null) {
                        errorResponse = new byte[1024];
                    }
                    
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    Snapshot snapshot = diskLruCache.get("findallcarousels");
                    InputStream inputStream = snapshot.getInputStream(0);
                    // A single read copies at most errorResponse.length bytes of the cached body
                    // into the array. Jackson then parses that array, so the replay relies on the
                    // stored body fitting in the buffer.
                    inputStream.read(errorResponse);
                    
                    JSONResponse<List<CarouselDto>> result = mApplication.getObjectMapper().readValue(errorResponse, new TypeReference<JSONResponse<List<CarouselDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (Exception e1) {
                    Global.debugLog("findallcarousels");
                    // Reached when no cached entry exists or the cached bytes fail to parse; that
                    // failure is reported through handleError.
                    handleError(context, apiHandler, e1);
                }
            }
            
        });
    }

    /**
     * 获取热门城市列表
     * @param context
     * @param apiHandler
     */
    public static void findHotCities(final Context context, final ApiHandler<List<CityDto>> apiHandler) {
        // POST with no parameters; the body is cached under findhotcities on success and read back
        // on failure.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        mApplication.getAsyncHttpClient().post(mApplication, URL.findHotCities, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                try {
                    JSONResponse<List<CityDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<CityDto>>>() {
                    });
                    mApplication.startThread(new Runnable(){

                        @Override
                        public void run() {
                            try {
                                // Replaces the stored hot-city body; as with the other cached
                                // calls, a failure here is only logged.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                Editor editor = diskLruCache.edit("findhotcities");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                editor.commit();
                                diskLruCache.flush();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                            
                        }
                        
                    });
                    // Handed to the handler right away; the cache write runs on its own thread.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // When there is no error body, the fallback buffer for hot cities is 1024
                    // bytes, the same size as for carousels.
                    if (errorResponse == null) {
                        errorResponse = new byte[1024];
                    }
                    
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    Snapshot snapshot = diskLruCache.get("findhotcities");
                    InputStream inputStream = snapshot.getInputStream(0);
                    // The single read fills at most the buffer length before the bytes are parsed.
                    inputStream.read(errorResponse);
                    
                    JSONResponse<List<CityDto>> result = mApplication.getObjectMapper().readValue(errorResponse, new TypeReference<JSONResponse<List<CityDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (Exception e1) {
                    Global.debugLog("findhotcities");
                    handleError(context, apiHandler, e1);
                }
            }
            
        });
    }

    /**
     * 获取全部城市列表
     * @param context
     * @param apiHandler
     */
    public static void findAllCities(final Context context, final ApiHandler<List<CityDto>> apiHandler) {
        // Same cache-and-replay pattern under the findallcities key.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        mApplication.getAsyncHttpClient().post(mApplication, URL.findAllCities, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                try {
                    JSONResponse<List<CityDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<CityDto>>>() {
                    });
                    mApplication.startThread(new Runnable(){

                        @Override
                        public void run() {
                            try {
                                // Stores the raw all-cities body for the failure path below.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                Editor editor = diskLruCache.edit("findallcities");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                editor.commit();
                                diskLruCache.flush();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                            
                        }
                        
                    });
                    // The live result reaches the handler without waiting for the disk write.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // The fallback buffer here is 8192 bytes, larger than the 1024 used for hot
                    // cities, so a bigger stored body can be replayed when the server sent no
                    // error body.
                    if (errorResponse == null) {
                        errorResponse = new byte[8192];
                    }
                    
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    Snapshot snapshot = diskLruCache.get("findallcities");
                    InputStream inputStream = snapshot.getInputStream(0);
                    // A single read of up to the buffer length supplies the bytes Jackson parses.
                    inputStream.read(errorResponse);
                    
                    JSONResponse<List<CityDto>> result = mApplication.getObjectMapper().readValue(errorResponse, new TypeReference<JSONResponse<List<CityDto>>>() {
                    });
                    handleResult(context, apiHandler, result);
                } catch (Exception e1) {
                    // Logs the method name and passes the cache failure to handleError.
                    Global.debugLog("findAllCities");
                    handleError(context, apiHandler, e1);
                }
            }
            
        });
    }

    /**
     * 查询附近服务
     * @param context
     * @param x
     * @param y
     * @param mobileId
     * @param apiHandler
     */
    public static void queryLocalService(final Context context, String x, String y, String mobileId, 
            final ApiHandler<List<LocalServiceDto>> apiHandler) {
        // GET with x, y and mobileId, cached under querylocalservice. As with the picture lookup,
        // the key does not include the location.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("x", x);
        params.add("y", y);
        params.add("mobileId", mobileId);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryLocalService, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                try {
                    JSONResponse<List<LocalServiceDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<List<LocalServiceDto>>>() {});
                    mApplication.startThread(new Runnable(){

                        @Override
                        public void run() {
                            try {
                                // The stored body is overwritten on every good reply, whatever
                                // coordinates produced it.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                Editor editor = diskLruCache.edit("querylocalservice");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                editor.commit();
                                diskLruCache.flush();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                            
                        }
                        
                    });
                    // The handler gets the live list immediately; caching runs in parallel.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // The fallback buffer is 1024 bytes when no error body was sent; otherwise the
                    // error body's array is reused.
                    if (errorResponse == null) {
                        errorResponse = new byte[1024];
                    }
                    
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    Snapshot snapshot = diskLruCache.get("querylocalservice");
                    InputStream inputStream = snapshot.getInputStream(0);
                    // At most the buffer length is read before parsing, as in the other buffered
                    // fallbacks.
                    inputStream.read(errorResponse);
                    
                    JSONResponse<List<LocalServiceDto>> result = mApplication.getObjectMapper().readValue(errorResponse, new TypeReference<JSONResponse<List<LocalServiceDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (Exception e1) {
                    Global.debugLog("querylocalservice");
                    handleError(context, apiHandler, e1);
                }
            }
        });
    }
    /**
     * 查询资讯
     * @param context
     * @param articleQuery
     * @param isRecommond
     * @param apiHandler
     */
    public static void queryIndexNews(final Context context,String articleQuery, Boolean isRecommond, 
            final ApiHandler<PageDto<IndexNewsDto>> apiHandler) { 
        
        // articleQuery is a caller-built string forwarded unchanged; a recommendation filter is
        // added only on request, and good replies are cached under queryindexnews.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams(); 
        params.add("articleQuery", articleQuery);
        // isRecommond is unboxed here, so it must not be null. When it is true, the filter is sent
        // wrapped in an object, {"searchParams":
        // [{"fieldName":"isRecommend","value":true,"operator":"eq"}]}, unlike the bare arrays
        // other list calls send. When it is false, no searchParams field is added at all.
        if (isRecommond) { 
            String searchParams = "{\"searchParams\":  [{"+"\"fieldName\":"+"\"isRecommend\", "+"\"value\":true,"+"\"operator\":\"eq\"}]}";
            params.add("searchParams", searchParams);
        }
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryIndexNews, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                try {
                    JSONResponse<PageDto<IndexNewsDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<IndexNewsDto>>>() {});
                    mApplication.startThread(new Runnable(){  

                        @Override
                        public void run() {
                            try {
                                // Caches the news page body under its key on a background thread,
                                // like the other home-page lookups.
                                DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                                Editor editor = diskLruCache.edit("queryindexnews");
                                OutputStream outputStream = editor.newOutputStream(0);
                                outputStream.write(response);
                                diskLruCache.flush();
                                editor.commit();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                            
                        }
                        
                    });
                    // The news page goes to the handler without waiting for the disk write.
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    if (errorResponse == null) {
                        // The fallback buffer is 8192 bytes when the server sent no body.
                        errorResponse = new byte[8192];
                    }
                    
                    DiskLruCache diskLruCache = mApplication.getDiskLruCache();
                    Snapshot snapshot = diskLruCache.get("queryindexnews");
                    InputStream inputStream = snapshot.getInputStream(0);
                    // A single read of up to the buffer length supplies the bytes that are parsed
                    // as PageDto<IndexNewsDto>.
                    inputStream.read(errorResponse);
                    
                    JSONResponse<PageDto<IndexNewsDto>> result = mApplication.getObjectMapper().readValue(errorResponse, new TypeReference<JSONResponse<PageDto<IndexNewsDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (Exception e1) {
                    Global.debugLog("queryindexnews");
                    handleError(context, apiHandler, e1);
                }
            }
        });
    }
    
    /**
     * 查询全部物业支付订单
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param status
     * @param apiHandler
     */
    public static void findAllPropertyPayOrderList(final Context context, String loginToken, Integer page,
            Integer rows, String status, final ApiHandler<PageDto<PropertyPayDto>> apiHandler) {
        // Builds both the status filter and the paging object with Jackson instead of by hand,
        // then sends them with GET.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        
        // The filter is a map that Jackson serialises, so quotes in the status are escaped. Status
        // PAID gives a one-element array such as
        // [{"fieldName":"orderStatus","value":"PAID","operator":"eq"}], though a HashMap does not
        // fix the key order inside the object.
        Map<String,Object>map=new HashMap<String, Object>();
        map.put("fieldName", "orderStatus");
        map.put("value",status);
        map.put("operator", "eq");
        // A fresh default ObjectMapper, not the shared one from MApplication, so settings on the
        // shared mapper do not apply to these request strings.
        ObjectMapper mapper = new ObjectMapper();
        String searchParam = null;
        try {
            // Brackets around the single serialised filter make it a JSON array. Unlike
            // findAllCoffeeOrderList, no status value drops the filter; a null status serialises
            // as null.
            searchParam = "[" + mapper.writeValueAsString(map) + "]";
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        params.add("searchParams", searchParam);
        params.add("loginToken", loginToken);
        
        // page 1 and rows 10 serialise to {"page":1,"pageSize":10}, with key order again left to
        // the HashMap.
        Map<String,Object>hashMap=new HashMap<String, Object>();
        hashMap.put("page", page);
        hashMap.put("pageSize", rows);
        ObjectMapper mappers = new ObjectMapper();
        String jsonPage = null;
        try {
            jsonPage = mappers.writeValueAsString(hashMap);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        
        // The paging JSON goes under payQuery, while the order list on the coffee root uses
        // orderQuery and the notice list uses noticeQuery.
        params.add("payQuery", jsonPage);
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.findAllPropertyPayOrderList, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PageDto<PropertyPayDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<PropertyPayDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });  
    }
    
    /**
     * 全部物业通知列表查询
     * @param context
     * @param loginToken
     * @param page
     * @param rows
     * @param apiHandler
     */
    public static void findAllPropertyNoticeList(final Context context, String loginToken, Integer page,
            Integer rows,final ApiDefaultHandler<PageDto<PropertyNoticeDto>> apiHandler) {
        
        // Only paging is serialised here: page 2 and rows 20 give {"page":2,"pageSize":20}, sent
        // as noticeQuery with GET together with the token.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        Map<String,Object>map=new HashMap<String, Object>();
        map.put("page", page);
        map.put("pageSize", rows);
        ObjectMapper mapper = new ObjectMapper();
        String jsonPage = null;
        try {
            jsonPage = mapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        params.add("loginToken", loginToken);
        params.add("noticeQuery", jsonPage);
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.findAllPropertyNoticeList, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The notices come back as PageDto<PropertyNoticeDto> to an ApiDefaultHandler.
                    JSONResponse<PageDto<PropertyNoticeDto>> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PageDto<PropertyNoticeDto>>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 获取物业公司信息
     * @param context
     * @param loginToken
     * @param projectId
     * @param apiHandler
     */
    public static void queryPropertyCompanyInfo(final Context context, String loginToken, String projectId,
            final ApiDefaultHandler<PropertyDto> apiHandler) {
        
        // Uses GET with the token and projectId; one PropertyDto comes back.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);
        params.add("projectId", projectId);
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryPropertyCompanyInfo, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PropertyDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PropertyDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 获取项目的信息
     * @param context
     */
    public static void queryProjectInfo(final Context context, String loginToken, String projectId,
            final ApiDefaultHandler<ProjectDto> apiHandler) {
        
        // Only the project id is sent, under the field name id, to the queryProject path.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("id", projectId);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryProjectInfo, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<ProjectDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<ProjectDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 得到最新资讯的详情
     * @param context
     * @param id
     * @param apiHandler
     */
    public static void queryNewInfo(final Context context, String id,
            final ApiDefaultHandler<IndexNewsDto> apiHandler) {
        
        // The article id is the only field sent; the reply is a single IndexNewsDto, the same type
        // the news list pages hold.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("id", id);
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryNewInfo, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<IndexNewsDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<IndexNewsDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 获取食堂信息
     */
    public static void queryRefectory(final Context context, String loginToken,
            final ApiDefaultHandler<CanteenDto> apiHandler) {
        
        // Uses GET with only the token; the canteen data comes back as one CanteenDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);          
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryRefectory, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CanteenDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CanteenDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });            
    }

    /**
     * 查询公司信息
     * @param context
     * @param loginToken
     * @param apiHandler
     */
    public static void queryCompanyInfo(final Context context, String loginToken, 
            final ApiDefaultHandler<CompanyDto> apiHandler) {
        
        // Uses GET with only the token and reads one CompanyDto, the same type queryClubInfo
        // returns.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);          
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryCompanyInfo, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CompanyDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CompanyDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            } 
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });   
    }

    /**
     * 发布维修请求
     * @param context
     * @param loginToken
     * @param repairInfo
     * @param apiHandler
     */
    public static void submitRePair(final Context context, String loginToken, String repairInfo,
            final ApiHandler<Boolean> apiHandler) {
        
        // repairInfo is a caller-built string sent with the token in a POST body to the coffee
        // root; the Boolean reply reports whether the request was accepted.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);
        params.add("repairInfo", repairInfo);
        
        mApplication.getAsyncHttpClient().post(mApplication, URL.submitRepair, params, new AsyncHttpResponseHandler() {
            
            @Override   
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<Boolean> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<Boolean>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }
    
    /**
     * 查看服务通知详情
     * @param context
     * @param loginToken
     * @param id
     * @param apiHandler
     */
    public static void queryPropertyNoticeDetail(final Context context, String loginToken, String id,
            final ApiHandler<PropertyNoticeDto> apiHandler) {
        
        // Uses GET with the token and the notice id; the detail comes back as one
        // PropertyNoticeDto.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);
        params.add("id", id);
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryPropertyNoticeDetail, params, new AsyncHttpResponseHandler() {
            
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<PropertyNoticeDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<PropertyNoticeDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }

    /**
     * 查看品味生活单个信息
     * @param context
     * @param loginToken
     * @param id
     * @param apiHandler
     */
    public static void queryClubInfo(final Context context, String loginToken, String id,
            final ApiHandler<CompanyDto> apiHandler) {
        
        // Uses GET with the token and id; one CompanyDto comes back, the single-entry counterpart
        // to the grouped map from queryClub.
        final MApplication mApplication = MApplication.getInstance();
        RequestParams params = new RequestParams();
        
        params.add("loginToken", loginToken);
        params.add("id", id); 
        
        mApplication.getAsyncHttpClient().get(mApplication, URL.queryClubInfo, params, new AsyncHttpResponseHandler() {
            
            @Override 
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONResponse<CompanyDto> result = mApplication.getObjectMapper().readValue(response, new TypeReference<JSONResponse<CompanyDto>>() {});
                    handleResult(context, apiHandler, result);
                } catch (IOException e) {
                    handleError(context, apiHandler, e);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleError(context, apiHandler, e);
            }
            
        });
    }
}
