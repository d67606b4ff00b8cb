/* Stand-in for AppNext's OnAdError callback, with only the member the app implements. */
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
