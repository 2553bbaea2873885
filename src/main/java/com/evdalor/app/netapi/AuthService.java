/*
 * Declares Retrofit endpoints for managing other user accounts: editing one, adding one and paging
 * through the users the caller may view. Each call posts a form-encoded body to the relative path
 * named by a Urls constant and returns an RxJava Observable carrying the parsed response. All
 * three methods send the caller's userId and password as form fields with each request.
 */
package com.evdalor.app.netapi;

import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.GetAllViewableUserResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * The account being edited goes under selectedUserId while userId and password identify the
     * caller; resetPasswordFlag is a String, so the server receives exactly the text the caller
     * passes, such as true.
     */
    @FormUrlEncoded
    @POST(Urls.EDIT_USER_INFO)
    Observable<NoBodyResponse> editUserInfo(@Field("userId") String userId,
                                            @Field("password") String password,
                                            @Field("selectedUserId") String seletedUserId, // 选定用户Id
                                            @Field("tel") String tel,
                                            @Field("loginName") String loginName,
                                            @Field("username") String username,
                                            @Field("email") String email,
                                            @Field("resetPasswordFlag") String resetPasswordFlag); // 是否需要重置密码 "true or false"

    /**
     * Unlike editUserInfo there is no selected user here; password travels with userId for the
     * caller, while userPassword and userRepassword are separate fields.
     */
    @FormUrlEncoded
    @POST(Urls.ADD_USER_INFO)
    Observable<NoBodyResponse> addUserInfo(@Field("userId") String userId,
                                           @Field("password") String password,
                                           @Field("tel") String tel,
                                           @Field("loginName") String loginName,
                                           @Field("username") String username,
                                           @Field("email") String email,
                                           @Field("userPassword") String userPassword,
                                           @Field("userRepassword") String userRepassword); // 当 loginName和userPassword都为空时，代表前端用户选定添加手机号用户。

    @POST(Urls.GET_All_USERS)
    @FormUrlEncoded
    Observable<GetAllViewableUserResponse> getAllUsers(@Field("userId") String userId,
                                                       @Field("password") String password,
                                                       @Field("start") String start,
                                                       @Field("size") String size);

}
