/* Stand-in for the authentication service of the outside services library. */
package com.ralnoro.svcs.authentication.client;

/** Signs users in. */
public interface AuthenticationServiceInterface {
    SecurityContext logon(String userName, String password) throws AuthenticationException;
}
