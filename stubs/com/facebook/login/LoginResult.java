// Stand-in for the Facebook SDK's LoginResult (Facebook's sign-in service can't be had here); the login's
// token is AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
