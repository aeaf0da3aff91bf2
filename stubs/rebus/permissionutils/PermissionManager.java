// Replacement for the unserved permission helper library: checks and requests runtime permissions through the Activity.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one permission request per Activity and asks only for the listed permissions not yet
 * granted. While waiting, it is parked in a static map under its request code, until handleResult,
 * fed from the Activity's onRequestPermissionsResult, removes it and reports to the SmartCallback.
 * A denial that is not permanent may loop back through the ask-again callback.
 */
public class PermissionManager {

    private static final Map<Integer, PermissionManager> sPending = new HashMap<>();

    private final Activity mActivity;
    private int mKey = 100;
    private PermissionEnum[] mPermissions = new PermissionEnum[0];
    private boolean mAskAgain;
    private AskAgainCallback mAskAgainCallback;
    private SmartCallback mCallback;

    private PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager key(int key) {
        mKey = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        mAskAgain = askAgain;
        return this;
    }

    public PermissionManager askAgainCallback(AskAgainCallback askAgainCallback) {
        mAskAgainCallback = askAgainCallback;
        return this;
    }

    public PermissionManager callback(SmartCallback callback) {
        mCallback = callback;
        return this;
    }

    public void ask() {
        List<String> missing = new ArrayList<>();
        for (PermissionEnum permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.permission);
            }
        }
        if (missing.isEmpty()) {
            answer(true, false);
            return;
        }
        synchronized (sPending) {
            sPending.put(mKey, this);
        }
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), mKey);
    }

    /**
     * Answers the request made under requestCode; a denial the user may still reconsider goes to
     * the ask-again callback first when askAgain is set.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionManager manager;
        synchronized (sPending) {
            manager = sPending.remove(requestCode);
        }
        if (manager == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as not granted.
        boolean allGranted = grantResults.length > 0;
        boolean deniedForever = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(manager.mActivity, permissions[i])) {
                    deniedForever = true;
                }
            }
        }
        if (!allGranted && !deniedForever && manager.mAskAgain && manager.mAskAgainCallback != null) {
            manager.mAskAgainCallback.showRequestPermission(new AskAgainCallback.UserResponse() {
                @Override
                public void result(boolean askAgain) {
                    if (askAgain) {
                        manager.ask();
                    } else {
                        manager.answer(false, false);
                    }
                }
            });
        } else {
            manager.answer(allGranted, deniedForever);
        }
    }

    private void answer(boolean allGranted, boolean deniedForever) {
        if (mCallback != null) {
            mCallback.result(allGranted, deniedForever);
        }
    }
}
