// Replacement for the unserved permission helper library: the runtime permissions the app asks for.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

    final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }
}
