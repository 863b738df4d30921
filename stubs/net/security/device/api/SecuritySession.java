/*
 * Stand-in for the device-security service's session result: a code, and the session when the
 * code is 10000.
 */
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
