/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit builds the
 * implementation, and each method returns a Call that sends nothing until it is executed or
 * enqueued. Relative paths resolve against the base URL of the Retrofit instance that creates the
 * service, and @Path values are substituted into the braces of the path.
 */
package com.telririx.xlsxlib.api;

import com.telririx.xlsxlib.bean.AppInfoBean;
import com.telririx.xlsxlib.bean.CommonBean;
import com.telririx.xlsxlib.bean.OrderCreateBean;
import com.telririx.xlsxlib.bean.OrderStatusBean;
import com.telririx.xlsxlib.bean.SheetDataBean;
import com.telririx.xlsxlib.bean.TemplateDetailsBean;
import com.telririx.xlsxlib.bean.TemplateListsBean;
import com.telririx.xlsxlib.bean.UserLoginBean;
import com.telririx.xlsxlib.bean.UserSessionBean;
import com.telririx.xlsxlib.bean.VipListsBean;
import com.telririx.xlsxlib.bean.XlsxRecordBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiAskService {
    /**
     * 服务配置
     *
     * @param channel
     * @return
     */
    @GET("v1/app/info")
    Call<AppInfoBean> appInfo(@Query("codeId") String channel);

    /**
     * 拉取H5文档文件
     *
     * @param fileName
     * @param token
     * @return
     */
    @GET("{fileName}")
    Call<SheetDataBean> getFileHtml(@Path("fileName") String fileName, @Query("v") long token);


    /**
     * 获取模板详情
     *
     * @param id
     * @return
     */
    @GET("v1/template/details")
    Call<TemplateDetailsBean> templatedetails(@Query("id") int id);

    /**
     * 模板列表
     *
     * @param data
     * @return
     */
    @GET("v1/template/lists")
    Call<TemplateListsBean> templateLists(@QueryMap Map<String, String> data);

    /**
     * 生成订单
     *
     * @param payWay
     * @param param
     * @return
     */
    @GET("v1/order/auth/{payWay}/create")
    Call<OrderCreateBean> orderCreate(@Path("payWay") String payWay, @QueryMap Map<String, String> param);

    /**
     * 支付状态
     *
     * @param no
     * @return
     */
    @GET("v1/order/status")
    Call<OrderStatusBean> orderStatus(@Query("no") String no);

    /**
     * 提交反馈意见
     *
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> param);

    /**
     * 会员信息
     *
     * @param project
     * @return
     */
    @GET("v1/vip/{project}/lists")
    Call<VipListsBean> viplists(@Path("project") String project);

    /**
     * 用户登录
     * @param project
     * @param param
     * @return
     */
    @GET("v1/user/{project}/login")
    Call<UserLoginBean> userLogin(@Path("project") String project, @QueryMap Map<String, String> param);

    /**
     * 小程序登录准备
     * @param project
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/{project}/start")
    Call<UserLoginBean> userStart(@Path("project") String project, @FieldMap Map<String, String> param);

    /**
     * 小程序登录
     * @param project
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("v1/user/{project}/session")
    Call<UserSessionBean> userSession(@Path("project") String project, @FieldMap Map<String, String>  param);


    /**
     * 退出登录
     * @return
     */
    @GET("v1/auth/user/quit")
    Call<CommonBean> userQuit();

    /**
     * 注销账号
     * @return
     */
    @GET("v1/auth/user/withdraw")
    Call<CommonBean> userWithdraw();

    /**
     * 修改微信登录
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("v1/auth/user/binding")
    Call<CommonBean> userBinding(@FieldMap Map<String, String> param);

    /**
     * 文档统计
     * @param type
     * @return
     */
    @GET("v1/xlsx/record")
    Call<XlsxRecordBean> handleRecord(@Query("type") String type);

}
