package com.galbevio.icity.authenticator;

/**
 * Service class to log the current user out of the system.
 */
public interface LogoutService {

    /**
     * Logout the current user then execute the provided callback.
     *
     * @param onLoggedOut callback run once the logout is complete
     */
    void logout(Runnable onLoggedOut);

}
