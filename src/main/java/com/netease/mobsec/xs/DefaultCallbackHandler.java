package com.netease.mobsec.xs;

/** Callback side of the token service's start-up; no event needs handling. */
public class DefaultCallbackHandler {
}
