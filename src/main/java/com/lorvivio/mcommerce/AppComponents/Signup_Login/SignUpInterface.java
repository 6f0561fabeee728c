/*
 * Callbacks linking the signup and login forms to their host.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

public interface SignUpInterface {
    void swichToLogin();

    void swichToSignup();

    void signUp();

    void login();

    void skip();

    void close();
}
