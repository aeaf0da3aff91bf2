// Replacement for the unserved permission helper library: the answer to a permission request.
package rebus.permissionutils;

public interface SmartCallback {

    void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever);
}
