package com.cysania.collection.framework.authentication;

/**
 * Listener for authentication success, failure and logout
 */
public interface AuthenticationListener{

	public void onLoginSuccess();

	public void onLoginError(IAuthenticationManager.AuthenticationError error);

	public void onLogout();
}
