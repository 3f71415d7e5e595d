// Stand-in for the account network library's JSON converter (not served): hands on to Retrofit's
// Gson converter.
package com.platform.account.net.netrequest.converter;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudGsonConverterFactory {
    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
