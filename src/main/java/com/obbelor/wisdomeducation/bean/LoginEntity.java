package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.Results;

/**
 * 登录返回体：success 与 message 在 Results 中，token 在顶层
 */
public class LoginEntity extends Results {

    private String token;

    public String getToken() {
        return token;
    }
}
