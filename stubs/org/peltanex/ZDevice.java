// Stand-in for the box vendor's storage device record, as ZidooUsbManager uses it.
package org.peltanex;

public class ZDevice {

    private final String path;

    public ZDevice(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
