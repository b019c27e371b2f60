/*
 * Serializable holder of five public, mutable boolean settings, where only autoDetect starts true.
 */
package zxing.config;

import java.io.Serializable;

public class ZXingLibConfig implements Serializable {
    public boolean strictMode = false;
    public boolean autoDetect = true;
    public boolean verbose = false;
    public boolean debugLogging = false;
    public boolean cacheResults = false;
}
