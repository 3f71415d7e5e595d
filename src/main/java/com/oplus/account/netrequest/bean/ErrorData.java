package com.oplus.account.netrequest.bean;

import java.util.Map;

/**
 * The error part of a redirect answer: the new address and the host table to take over.
 */
public class ErrorData {
    public String redirectUrl;
    public Map<String, String> domainConfigMap;
}
