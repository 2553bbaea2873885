/*
 * Declares the Retrofit endpoints for verification codes, registration, login, password reset,
 * profile edits, user search and push settings. Each method is one form-encoded POST to a Urls
 * path that returns an Observable. The three-argument getTelCode, testTelRegister, userRegister,
 * userLogin, userLoginEmail and resetPwd send no userId; every other method sends userId and
 * password first.
 */
package com.evdalor.app.netapi;

import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.CheckMobileRegisteredResponse;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.bean.response.user.PushSettingResponse;
import com.evdalor.app.bean.response.user.SearchUserResponse;
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.bean.response.user.UserLoginResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    /**
     * Overloaded with the five-argument getTelCode below; both post to GET_TEL_CODE, and Java
     * picks the overload by argument count, so this three-argument form sends no credentials.
     */
    @FormUrlEncoded
    @POST(Urls.GET_TEL_CODE)
    Observable<TelCodeResponse> getTelCode(@Field("tel") String tel,
                                           @Field("type") String type,
                                           @Field("groupCompanyCode") String groupCompanyCode); //集团码

    /**
     * Returns TelCodeResponse, the same type as the phone code calls, so callers parse both kinds
     * of code request alike.
     */
    @FormUrlEncoded
    @POST(Urls.GET_EMAIL_CODE)
    Observable<TelCodeResponse> getEmailCode(@Field("userId") String userId,
                                             @Field("password") String password,
                                             @Field("email") String email,
                                             @Field("groupCompanyCode") String groupCompanyCode);

    /**
     * The credentialed form adds userId and password to the same tel, type and groupCompanyCode
     * fields.
     */
    @FormUrlEncoded
    @POST(Urls.GET_TEL_CODE)
    Observable<TelCodeResponse> getTelCode(@Field("userId") String userId,
                                           @Field("password") String password,
                                           @Field("tel") String tel,
                                           @Field("type") String type,
                                           @Field("groupCompanyCode") String groupCompanyCode); //集团码

    /**
     * Sends only the phone number under tel, with no credentials.
     */
    @POST(Urls.TEST_TEL_REGISTER)
    @FormUrlEncoded
    Observable<CheckMobileRegisteredResponse> testTelRegister(@Field("tel") String tel);

    /**
     * Registration sends the phone number under the key mobile, not tel as in login, together with
     * smsCode, userGroupId and registCode.
     */
    @POST(Urls.USER_REGISTER)
    @FormUrlEncoded
    Observable<NoBodyResponse> userRegister(@Field("mobile") String mobile,
                                            @Field("password") String password,
                                            @Field("smsCode") String smsCode,
                                            @Field("userGroupId") String userGroupId,
                                            @Field("registCode") String registCode);


    /**
     * userLogin and userLoginEmail post to the same USER_LOGIN path and differ only in whether the
     * identifier goes under tel or email.
     */
    @POST(Urls.USER_LOGIN)
    @FormUrlEncoded
    Observable<UserLoginResponse> userLogin(@Field("tel") String tel,
                                            @Field("password") String password);

    @POST(Urls.USER_LOGIN)
    @FormUrlEncoded
    Observable<UserLoginResponse> userLoginEmail(@Field("email") String email,
                                                 @Field("password") String password);

    /**
     * Requires no login: it sends only mobile, newPassword and smsCode.
     */
    @POST(Urls.RESET_PASSWORD)
    @FormUrlEncoded
    Observable<NoBodyResponse> resetPwd(@Field("mobile") String mobile,
                                        @Field("newPassword") String newPassword,
                                        @Field("smsCode") String smsCode);

    /**
     * The selected user goes under selectedUserId while the caller's own id goes under userId.
     */
    @POST(Urls.GET_USER_INFO)
    @FormUrlEncoded
    Observable<GetUserInfoResponse> getUserInfo(@Field("userId") String userId,
                                                @Field("password") String password,
                                                @Field("selectedUserId") String userId_selected);

    /**
     * Pairs the new tel with telCode; modifyUserEmail pairs email with emailCode in the same way.
     */
    @FormUrlEncoded
    @POST(Urls.MODIFY_USER_TEL)
    Observable<NoBodyResponse> modifyUserTel( @Field("userId") String userId,
                                              @Field("password") String password,
                                              @Field("tel") String tel,
                                              @Field("telCode") String telCode);

    @FormUrlEncoded
    @POST(Urls.MODIFY_USER_EMAIL)
    Observable<NoBodyResponse> modifyUserEmail( @Field("userId") String userId,
                                                @Field("password") String password,
                                                @Field("email") String email,
                                                @Field("emailCode") String emailCode);

    /**
     * password authenticates the request and oldPassword is a separate field, so a caller holding
     * one password sends the same text twice.
     */
    @FormUrlEncoded
    @POST(Urls.MODIFY_PWD)
    Observable<NoBodyResponse> modifyPwd(@Field("userId") String userId,
                                     @Field("password") String password,
                                     @Field("oldPassword") String oldPassword,
                                     @Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST(Urls.MODIFY_USER_NAME)
    Observable<NoBodyResponse> modifyUserName(@Field("userId") String userId,
                                              @Field("password") String password,
                                              @Field("userName") String userName);

    /**
     * keyword is the only filter and is left out of the body when null.
     */
    @FormUrlEncoded
    @POST(Urls.SEARCH_USER)
    Observable<SearchUserResponse> searchUser(@Field("userId") String userId,
                                              @Field("password") String password,
                                              @Field("keyword") String keyword);

    @FormUrlEncoded
    @POST(Urls.GET_PUSH_SETTING)
    Observable<PushSettingResponse> getPushSetting(@Field("userId") String userId,
                                                   @Field("password") String password);

    /**
     * All four settings are Strings, so each flag is sent as the caller's text, and a null one is
     * omitted from the body.
     */
    @FormUrlEncoded
    @POST(Urls.PUSH_SETTING)
    Observable<NoBodyResponse> pushSetting(@Field("userId") String userId,
                                           @Field("password") String password,
                                           @Field("receiveDeviceEvent") String receiveDeviceEvent,
                                           @Field("receiveVideoEvent") String receiveVideoEvent,
                                           @Field("receiveReport") String receiveReport,
                                           @Field("eventClass") String eventClass);

}
