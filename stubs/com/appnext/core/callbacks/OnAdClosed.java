/* Stand-in for AppNext's OnAdClosed callback, with only the member the app implements. */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
