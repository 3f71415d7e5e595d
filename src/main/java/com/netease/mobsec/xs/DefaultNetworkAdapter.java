package com.netease.mobsec.xs;

/** Network access of the token service: tokens are made on the device, so it sends nothing. */
public class DefaultNetworkAdapter {
}
