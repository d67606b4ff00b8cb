/* Stand-in for Audience Network's AdError, which the app receives and doesn't read. */
package com.facebook.ads;

public class AdError {

    public AdError(String errorMessage) {
    }
}
