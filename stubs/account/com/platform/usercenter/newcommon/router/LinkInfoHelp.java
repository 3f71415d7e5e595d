// Stand-in for the account SDK's link router (not served). It picks the first target whose app is
// installed (or that names no app) and opens it with a VIEW intent; an http(s) target without an
// app is a local web page, which the caller opens itself.
package com.platform.usercenter.newcommon.router;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.platform.usercenter.proxy.entity.LinkDataAccount;
import com.platform.usercenter.tools.ApkInfoHelper;

public class LinkInfoHelp {
    public final String linkUrl;
    public final String packageName;
    public final boolean isTypeLocalWeb;

    LinkInfoHelp(String linkUrl, String packageName) {
        this.linkUrl = linkUrl;
        this.packageName = packageName;
        this.isTypeLocalWeb = TextUtils.isEmpty(packageName) && linkUrl != null
                && (linkUrl.startsWith("http://") || linkUrl.startsWith("https://"));
    }

    public static LinkInfoHelp getLinkInfoFromAccount(Context context, LinkDataAccount data) {
        if (data == null || data.getLinkDetail() == null) {
            return null;
        }
        for (LinkDataAccount.LinkDetail detail : data.getLinkDetail()) {
            if (detail == null || TextUtils.isEmpty(detail.getLinkUrl())) {
                continue;
            }
            String pkg = detail.getPackageName();
            if (TextUtils.isEmpty(pkg) || ApkInfoHelper.hasAPK(context, pkg)) {
                return new LinkInfoHelp(detail.getLinkUrl(), pkg);
            }
        }
        return null;
    }

    public boolean open(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
