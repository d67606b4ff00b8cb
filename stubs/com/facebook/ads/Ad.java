/* Stand-in for Audience Network's Ad type, which the listener's callbacks receive. */
package com.facebook.ads;

public interface Ad {
}
