/*
 * Registers the 28 bridge methods a second time, keyed two ways. map is keyed by the same int id
 * that JSBridge$$BindMethod$$fzwebview gives each bean, and extraMap by the bare method name.
 * Before each put the code checks whether the key is already present and, if so, throws a
 * RuntimeException naming the method and the key. Ids and names must therefore stay unique across
 * everything loaded into the same two maps. All id checks run before any name check, and the order
 * within each table only decides which duplicate is reported first.
 */
package com.js.bridge.template;

import com.jalrovik.jsbridge.IJSBindMethodId;

import java.util.Map;

/**
 * Fills the id table and the name table for the same bridge methods that
 * JSBridge$$BindMethod$$fzwebview registers. Each value is the fully qualified declaring class,
 * then "$$", then the method name. For example, id 49 maps to
 * "com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getBaseDeviceInfo", and extraMap stores the
 * same string under the key "getBaseDeviceInfo".
 */
public class JSBridge$$BindMethodId$$fzwebview implements IJSBindMethodId {
    /**
     * Both maps are filled in place and belong to the caller. Calling this twice on the same maps
     * throws at the very first check, id 1, before that call adds anything. A repeat found partway
     * through leaves the entries put before it in place.
     */
    @Override
    public void loadInto(Map<Integer, String> map, Map<String, String> extraMap) {
        // The containsKey test must precede the put, because put alone would silently replace the
        // earlier owner of the id. The message repeats the full value string and the id, e.g.
        // ending "method id 1 repeat ".
        if(map.containsKey(1))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$setClientTitle method id 1 repeat ");
        map.put(1,"com.jalrovik.webview.jsmethod.JSCommondMethod$$setClientTitle");
        // Ids 65 and 68 sit before 4, and the value for 68 names JSInterfaceMethod. The declaring
        // class in each string must be checked per entry rather than assumed from its neighbours.
        if(map.containsKey(65))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$backControl method id 65 repeat ");
        map.put(65,"com.jalrovik.webview.jsmethod.JSCommondMethod$$backControl");
        if(map.containsKey(68))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getActionBarHeight method id 68 repeat ");
        map.put(68,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getActionBarHeight");
        if(map.containsKey(4))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinish method id 4 repeat ");
        map.put(4,"com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinish");
        if(map.containsKey(5))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinishAll method id 5 repeat ");
        map.put(5,"com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinishAll");
        // 133 is the largest id and 1 the smallest. The 28 ids spread across that range with gaps,
        // for example nothing between 34 and 49.
        if(map.containsKey(133))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeLocation method id 133 repeat ");
        map.put(133,"com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeLocation");
        if(map.containsKey(8))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$showToast method id 8 repeat ");
        map.put(8,"com.jalrovik.webview.jsmethod.JSCommondMethod$$showToast");
        // The value for each id must match, character for character, the value stored under the
        // same method name in extraMap below. For 75, both are
        // "com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeCacheResource".
        if(map.containsKey(75))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeCacheResource method id 75 repeat ");
        map.put(75,"com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeCacheResource");
        if(map.containsKey(12))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getToken method id 12 repeat ");
        map.put(12,"com.jalrovik.webview.jsmethod.JSCommondMethod$$getToken");
        if(map.containsKey(76))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeHeaderResource method id 76 repeat ");
        map.put(76,"com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeHeaderResource");
        if(map.containsKey(77))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeInputResource method id 77 repeat ");
        map.put(77,"com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeInputResource");
        if(map.containsKey(14))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$returnToSpecificPage method id 14 repeat ");
        map.put(14,"com.jalrovik.webview.jsmethod.JSCommondMethod$$returnToSpecificPage");
        // A new method must take an id not yet used here or by any other loader sharing map;
        // otherwise the first call throws at its check.
        if(map.containsKey(15))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$refresh method id 15 repeat ");
        map.put(15,"com.jalrovik.webview.jsmethod.JSCommondMethod$$refresh");
        if(map.containsKey(19))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeader method id 19 repeat ");
        map.put(19,"com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeader");
        // Id 24 belongs to JSCommondMethod$$getDeviceInfo, while ids 49 to 52 below belong to the
        // similarly named JSInterfaceMethod getters. The two classes share no method name, which
        // the extraMap checks would otherwise reject.
        if(map.containsKey(24))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getDeviceInfo method id 24 repeat ");
        map.put(24,"com.jalrovik.webview.jsmethod.JSCommondMethod$$getDeviceInfo");
        if(map.containsKey(88))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$openSecure method id 88 repeat ");
        map.put(88,"com.jalrovik.webview.jsmethod.JSCommondMethod$$openSecure");
        if(map.containsKey(90))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$sendLocalBroadCast method id 90 repeat ");
        map.put(90,"com.jalrovik.webview.jsmethod.JSCommondMethod$$sendLocalBroadCast");
        // Id 92 is one of seven JSInterfaceMethod entries. The others have ids 49, 50, 51, 52, 60
        // and 68.
        if(map.containsKey(92))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$useNativePermission method id 92 repeat ");
        map.put(92,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$useNativePermission");
        if(map.containsKey(29))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$showKeyBoard method id 29 repeat ");
        map.put(29,"com.jalrovik.webview.jsmethod.JSCommondMethod$$showKeyBoard");
        if(map.containsKey(34))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$isSupportNfc method id 34 repeat ");
        map.put(34,"com.jalrovik.webview.jsmethod.JSCommondMethod$$isSupportNfc");
        if(map.containsKey(110))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useWebRTCPermission method id 110 repeat ");
        map.put(110,"com.jalrovik.webview.jsmethod.JSCommondMethod$$useWebRTCPermission");
        if(map.containsKey(111))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$isGpsEnable method id 111 repeat ");
        map.put(111,"com.jalrovik.webview.jsmethod.JSCommondMethod$$isGpsEnable");
        // The remaining ids run from 49 to 60 in ascending order. Id 54 among them belongs to
        // JSCommondMethod.
        if(map.containsKey(49))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getBaseDeviceInfo method id 49 repeat ");
        map.put(49,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getBaseDeviceInfo");
        if(map.containsKey(50))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getSIMDeviceInfo method id 50 repeat ");
        map.put(50,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getSIMDeviceInfo");
        if(map.containsKey(51))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getNetDeviceInfo method id 51 repeat ");
        map.put(51,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getNetDeviceInfo");
        if(map.containsKey(52))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStorageDeviceInfo method id 52 repeat ");
        map.put(52,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStorageDeviceInfo");
        if(map.containsKey(54))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeytapID method id 54 repeat ");
        map.put(54,"com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeytapID");
        // This is the last id check. If every id was free, map now holds 28 new entries and no
        // name has been written yet.
        if(map.containsKey(60))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStatusBarHeight method id 60 repeat ");
        map.put(60,"com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStatusBarHeight");

        // The name table stores each value string again under the text after "$$". Because the key
        // is the bare method name, two handlers with the same name in different classes would
        // collide here even though their ids differ. Such a collision throws after all 28 id
        // entries are already in map.
        if(extraMap.containsKey("returnToSpecificPage"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$returnToSpecificPage method name returnToSpecificPage repeat ");
        extraMap.put("returnToSpecificPage","com.jalrovik.webview.jsmethod.JSCommondMethod$$returnToSpecificPage");
        // The key equals the map key used for the same method in JSBridge$$BindMethod$$fzwebview,
        // so one name reaches both the bean and its qualified string.
        if(extraMap.containsKey("getBaseDeviceInfo"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getBaseDeviceInfo method name getBaseDeviceInfo repeat ");
        extraMap.put("getBaseDeviceInfo","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getBaseDeviceInfo");
        if(extraMap.containsKey("onFinishAll"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinishAll method name onFinishAll repeat ");
        extraMap.put("onFinishAll","com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinishAll");
        if(extraMap.containsKey("useWebRTCPermission"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useWebRTCPermission method name useWebRTCPermission repeat ");
        extraMap.put("useWebRTCPermission","com.jalrovik.webview.jsmethod.JSCommondMethod$$useWebRTCPermission");
        if(extraMap.containsKey("setClientTitle"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$setClientTitle method name setClientTitle repeat ");
        extraMap.put("setClientTitle","com.jalrovik.webview.jsmethod.JSCommondMethod$$setClientTitle");
        if(extraMap.containsKey("openSecure"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$openSecure method name openSecure repeat ");
        extraMap.put("openSecure","com.jalrovik.webview.jsmethod.JSCommondMethod$$openSecure");
        if(extraMap.containsKey("sendLocalBroadCast"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$sendLocalBroadCast method name sendLocalBroadCast repeat ");
        extraMap.put("sendLocalBroadCast","com.jalrovik.webview.jsmethod.JSCommondMethod$$sendLocalBroadCast");
        if(extraMap.containsKey("getHeader"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeader method name getHeader repeat ");
        extraMap.put("getHeader","com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeader");
        if(extraMap.containsKey("useNativeLocation"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeLocation method name useNativeLocation repeat ");
        extraMap.put("useNativeLocation","com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeLocation");
        if(extraMap.containsKey("getDeviceInfo"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getDeviceInfo method name getDeviceInfo repeat ");
        extraMap.put("getDeviceInfo","com.jalrovik.webview.jsmethod.JSCommondMethod$$getDeviceInfo");
        // backControl has id 65 in map. The two tables use different key types, so an id can never
        // collide with a name.
        if(extraMap.containsKey("backControl"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$backControl method name backControl repeat ");
        extraMap.put("backControl","com.jalrovik.webview.jsmethod.JSCommondMethod$$backControl");
        if(extraMap.containsKey("getActionBarHeight"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getActionBarHeight method name getActionBarHeight repeat ");
        extraMap.put("getActionBarHeight","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getActionBarHeight");
        // Keys are compared in full, so showToast and showKeyBoard are separate entries, as are
        // onFinish and onFinishAll above.
        if(extraMap.containsKey("showToast"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$showToast method name showToast repeat ");
        extraMap.put("showToast","com.jalrovik.webview.jsmethod.JSCommondMethod$$showToast");
        if(extraMap.containsKey("showKeyBoard"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$showKeyBoard method name showKeyBoard repeat ");
        extraMap.put("showKeyBoard","com.jalrovik.webview.jsmethod.JSCommondMethod$$showKeyBoard");
        if(extraMap.containsKey("useNativeHeaderResource"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeHeaderResource method name useNativeHeaderResource repeat ");
        extraMap.put("useNativeHeaderResource","com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeHeaderResource");
        if(extraMap.containsKey("useNativeCacheResource"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeCacheResource method name useNativeCacheResource repeat ");
        extraMap.put("useNativeCacheResource","com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeCacheResource");
        // getStatusBarHeight and getActionBarHeight are both JSInterfaceMethod entries, matching
        // the class named for ids 60 and 68.
        if(extraMap.containsKey("getStatusBarHeight"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStatusBarHeight method name getStatusBarHeight repeat ");
        extraMap.put("getStatusBarHeight","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStatusBarHeight");
        if(extraMap.containsKey("refresh"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$refresh method name refresh repeat ");
        extraMap.put("refresh","com.jalrovik.webview.jsmethod.JSCommondMethod$$refresh");
        if(extraMap.containsKey("getNetDeviceInfo"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getNetDeviceInfo method name getNetDeviceInfo repeat ");
        extraMap.put("getNetDeviceInfo","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getNetDeviceInfo");
        if(extraMap.containsKey("onFinish"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinish method name onFinish repeat ");
        extraMap.put("onFinish","com.jalrovik.webview.jsmethod.JSCommondMethod$$onFinish");
        if(extraMap.containsKey("getHeytapID"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeytapID method name getHeytapID repeat ");
        extraMap.put("getHeytapID","com.jalrovik.webview.jsmethod.JSCommondMethod$$getHeytapID");
        if(extraMap.containsKey("getSIMDeviceInfo"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getSIMDeviceInfo method name getSIMDeviceInfo repeat ");
        extraMap.put("getSIMDeviceInfo","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getSIMDeviceInfo");
        if(extraMap.containsKey("getStorageDeviceInfo"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStorageDeviceInfo method name getStorageDeviceInfo repeat ");
        extraMap.put("getStorageDeviceInfo","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$getStorageDeviceInfo");
        if(extraMap.containsKey("useNativeInputResource"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeInputResource method name useNativeInputResource repeat ");
        extraMap.put("useNativeInputResource","com.jalrovik.webview.jsmethod.JSCommondMethod$$useNativeInputResource");
        if(extraMap.containsKey("isGpsEnable"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$isGpsEnable method name isGpsEnable repeat ");
        extraMap.put("isGpsEnable","com.jalrovik.webview.jsmethod.JSCommondMethod$$isGpsEnable");
        if(extraMap.containsKey("isSupportNfc"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$isSupportNfc method name isSupportNfc repeat ");
        extraMap.put("isSupportNfc","com.jalrovik.webview.jsmethod.JSCommondMethod$$isSupportNfc");
        if(extraMap.containsKey("getToken"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSCommondMethod$$getToken method name getToken repeat ");
        extraMap.put("getToken","com.jalrovik.webview.jsmethod.JSCommondMethod$$getToken");
        // This is the last name check. A duplicate here throws after 27 names and all 28 ids were
        // put, leaving both maps partly updated by this call.
        if(extraMap.containsKey("useNativePermission"))throw new RuntimeException("com.jalrovik.webview.jsmethod.JSInterfaceMethod$$useNativePermission method name useNativePermission repeat ");
        extraMap.put("useNativePermission","com.jalrovik.webview.jsmethod.JSInterfaceMethod$$useNativePermission");
    }
}
