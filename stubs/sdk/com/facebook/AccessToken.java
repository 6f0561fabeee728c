// Stand-in for the Facebook SDK's AccessToken (sign-in service, not served here): the token and the
// profile (id, name, email) that the stand-in sign-in returned; LoginManager keeps the current one.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    final String userId, name, email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
