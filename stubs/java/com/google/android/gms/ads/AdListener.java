// Stand-in for Google Mobile Ads' AdListener: the callbacks NativeExpressAdView's stand-in makes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
