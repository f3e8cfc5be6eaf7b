package com.bytedance.flutter.vessel.dynamic.bdc;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleVerifier;

/**
 * A usable bundle config has bundles, a base bundle, a preferred ABI, and for every bundle a part
 * url with its md5 or a full-product url with its md5.
 */
public class DefaultBdcBundleVerifier implements IBundleVerifier<BundleInfo> {
    @Override
    public boolean verifyBundleConfig(BundleInfo info) {
        if (info == null || info.getBundles() == null || info.getBundles().isEmpty()
                || info.getBaseBundle() == null || TextUtils.isEmpty(info.getPreferredAbi())) {
            return false;
        }
        for (Bundle bundle : info.getBundles()) {
            try {
                boolean part = !TextUtils.isEmpty(bundle.getBundleUrl()) && !TextUtils.isEmpty(bundle.getMd5());
                boolean total = !TextUtils.isEmpty(bundle.getTotalProductUrl()) && !TextUtils.isEmpty(bundle.getTotalProductMd5());
                if (!part && !total) {
                    return false;
                }
            } catch (NullPointerException e) {
                // no product for the preferred ABI
                return false;
            }
        }
        return true;
    }
}
