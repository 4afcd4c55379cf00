// Stand-in for the Facebook SDK's error (sign-in and sharing service, not rebuilt here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
