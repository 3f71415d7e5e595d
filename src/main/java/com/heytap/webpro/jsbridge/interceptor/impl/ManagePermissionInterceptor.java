/*
 * Answers a managePermission bridge call whose "type" parameter selects one of two actions: a
 * synchronous check of the listed permissions, reported as hasPermission, or a runtime request
 * whose LiveData result reaches the callback through deliverResult. A denied permission counts as
 * missing only when it is one of the platform's Manifest.permission constants, which are collected
 * once by reflection into manifestPermissions.
 */
package com.heytap.webpro.jsbridge.interceptor.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.heytap.webpro.common.exception.ParamException;
import com.heytap.webpro.jsapi.JsApiCallback;
import com.heytap.webpro.jsapi.JsApiRequest;
import com.heytap.webpro.jsapi.JsApiTarget;
import com.heytap.webpro.jsbridge.interceptor.BaseInterceptor;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import result.PermissionResult;
import log.FeatureFlags;

/**
 * 管理权限
 */
public class ManagePermissionInterceptor extends BaseInterceptor {

    /**
     * Holds the values of every public Manifest.permission field; it stays null until the first
     * checkPermission call fills it, under that method's lock.
     */
    private Set<String> manifestPermissions;

    public ManagePermissionInterceptor() {
        super("vip", "managePermission");
    }

    private void deliverResult(JsApiCallback callback, PermissionResult<JSONObject> result) {
        if (result.success) {
            onSuccess(callback, result.data);
        } else {
            // A failed result reports 5000 unless its data carries a "code"; optInt also falls
            // back to 5000 when "code" is absent or not numeric.
            int code = 5000;
            if (result.data != null) {
                code = result.data.optInt("code", 5000);
            }
            onFailed(callback, code, result.message);
        }
    }

    /**
     * Checks the given permission.
     * <p>
     * Permissions that are not declared in {@link Manifest.permission} are treated as granted.
     *
     * @param permissionType Permission to check
     * @return false if the context is null or the known permission is not granted, or true otherwise
     */
    public synchronized boolean checkPermission(Context context, String permissionType) {
        // The set is built once; if reading a field throws, the scan stops with the values
        // gathered so far and is not retried, because the set is already non-null.
        if (manifestPermissions == null) {
            manifestPermissions = new HashSet<>();
            try {
                Field[] fields = Manifest.permission.class.getFields();
                for (Field f : fields) {
                    if (f instanceof Field) {
                        // These fields are static, so the receiver passed to get is ignored.
                        String permission = (String) f.get("");
                        manifestPermissions.add(permission);
                    }
                }
            } catch (Exception e) {
                FeatureFlags.f("PermissionInterceptor", "Could not access field!", e);
            }
        }

        if(context == null) {
            return false;
        }
        int datatypePermission = ContextCompat.checkSelfPermission(context, permissionType);
        // For example, a denied "android.permission.CAMERA" is in the set and yields false, while
        // a denied app-defined permission string is not in it and yields true.
        if (datatypePermission != PackageManager.PERMISSION_GRANTED) {
            boolean statusPermission = manifestPermissions.contains(permissionType);
            if (statusPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the given permissions.
     *
     * @param permissionTypes Permissions to check
     * @return true if all the permissions are granted
     * @see #checkPermission(Context, String)
     */
    public boolean checkPermissions(Context context, String[] permissionTypes) {
        if(context == null) return false;

        boolean ok = true;
        // Using &= means checkPermission runs for every entry instead of stopping at the first
        // denial; an empty array yields true.
        for (String permissionType : permissionTypes) {
            ok &= checkPermission(context, permissionType);
        }
        return ok;
    }

    public LiveData<PermissionResult<JSONObject>> requestPermissions(JsApiTarget target, String[] permissions, JSONObject params) {
        return target.requestPermission(permissions);
    }

    @Override
    public boolean intercept(JsApiTarget target, JsApiRequest request, JsApiCallback callback) throws ParamException, JSONException {
        JSONObject param = request.getParams();
        // getString and getJSONArray throw JSONException when a key is missing, and the check
        // below also rejects an empty type or an empty permission list.
        String type = param.getString("type");
        JSONArray permissionArray = param.getJSONArray("permissions");
        if(TextUtils.isEmpty(type) || permissionArray.length() == 0) {
            throw new ParamException("param error");
        }

        String[] permissions = new String[permissionArray.length()];
        for(int i=0; i<permissionArray.length(); i++) {
            permissions[i] = permissionArray.getString(i);
        }

        JSONObject jsonObject = new JSONObject();
        if(type.equals("isGranted")) {
            boolean has = checkPermissions(target.getActivity(), permissions);
            jsonObject.put("hasPermission", has);
            onSuccess(callback, jsonObject);
        } else if(type.equals("requestPermission")) {
            LiveData<PermissionResult<JSONObject>> result = requestPermissions(target, permissions, param);
            // The activity is the lifecycle owner, so values arrive only while it is active and
            // the observer is removed when it is destroyed; every value emitted is passed to
            // deliverResult.
            result.observe(target.getActivity(), jsonObjectPermissionResult -> deliverResult(callback, jsonObjectPermissionResult));
        } else {
            throw new ParamException("type is not implemented");
        }
        // Both handled types return true, and the request branch returns before its answer
        // arrives.
        return true;
    }
}
