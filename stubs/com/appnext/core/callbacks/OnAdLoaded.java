/* Stand-in for AppNext's OnAdLoaded callback, with only the member the app implements. */
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded();
}
