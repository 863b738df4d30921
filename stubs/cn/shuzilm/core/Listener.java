/*
 * Stand-in for the device-id service's callback: receives the id.
 */
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
