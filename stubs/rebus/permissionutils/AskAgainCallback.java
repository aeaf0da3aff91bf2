// Replacement for the unserved permission helper library: asks the user whether to request denied permissions again.
package rebus.permissionutils;

public interface AskAgainCallback {

    void showRequestPermission(UserResponse response);

    interface UserResponse {
        void result(boolean askAgain);
    }
}
