/*
 * Read access to settings: get returns the value for a ConfigKey, typed by that key.
 */
package ixlelio.mcmod.trilevel_config.api;

public interface ConfigView {
    <T> T get(ConfigKey<T> key);
}
