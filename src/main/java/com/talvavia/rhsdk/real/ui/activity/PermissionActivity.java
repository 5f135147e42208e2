/*
 * Dialog-style activity that asks the user for a set of runtime permissions and reports each one's
 * status back through RealSdkImpl. Permission names, a request code and a message arrive as intent
 * extras; onCreate turns the defined names into CRPermission objects and finishes at once when
 * nothing needs asking. Otherwise the confirm button starts requestPermissions, which shows the
 * system prompt or, for apps targeting below API 23, reads AppOpsManager modes; remaining denials
 * open the app details settings screen. Each finish goes through finishWithResult, and allGranted
 * refreshes every permission's code and description as a side effect.
 */
package com.talvavia.rhsdk.real.ui.activity;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvavia.rhsdk.real.RealSdkImpl;
import com.talvavia.rhsdk.real.annotation.ResInjectType;
import com.talvavia.rhsdk.real.annotation.LayoutInject;
import com.talvavia.rhsdk.real.annotation.ResInject;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.utils.PhoneUtil;
import com.talvavia.rhsdk.real.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@LayoutInject(layout = "shunbsdk_activity_permission")
public class PermissionActivity extends BaseActivity {

    public static final String KEY_REQUEST_PERMISSION_CODE = "KEY_REQUEST_PERMISSION_CODE";
    public static final String KEY_REQUEST_PERMISSIONS = "KEY_REQUEST_PERMISSIONS";
    public static final String KEY_REQUEST_PERMISSION_DESC = "KEY_REQUEST_PERMISSION_DESC";

    @ResInject(name = "shunbsdk_permission_btn_toshow", type = ResInjectType.VIEW)
    private Button confirmButton;
    @ResInject(name = "shunbsdk_permission_btn_cancel", type = ResInjectType.VIEW)
    private Button cancelButton;

    @ResInject(name = "shunbsdk_permission_tview_msg", type = ResInjectType.VIEW)
    private TextView messageView;

    /**
     * Filled once in onCreate from the defined names; its CRPermission objects are changed in
     * place and sent as the result.
     */
    private CRPermission[] permissions;
    /**
     * Becomes -1 when the launching intent has no code extra; it is used both for the system
     * prompt and to match that prompt's callback.
     */
    private int requestCode = 0;
    private String description = "";

    /**
     * Runs from the confirm button. Each permission is checked again and only those whose code
     * comes back as 4 are asked for; if none qualify, handleDenied chooses between the settings
     * screen and finishing.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (CRPermission permission : permissions) {
                permission.setCode(0).setDescribe("系统版本(" + Build.VERSION.SDK_INT + ")低于6.0不需要授权");
            }
            finishWithResult();
            return;
        } else {
            if (allGranted()) {
                finishWithResult();
                return;
            }
        }

        List<CRPermission> permissionsToRequest = new ArrayList<>();
        for (CRPermission permission : permissions) {
            CRPermission crPermission = PhoneUtil.checkPermission(this, permission.getPermission(), false);
            permission.setCode(crPermission.getCode()).setDescribe(crPermission.getDescribe());
            if (permission.getCode() == 4) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() == 0) {
            handleDenied(null);
            return;
        }


        // Runtime prompts apply only when the app targets API 23 or higher, and their outcome
        // arrives in onRequestPermissionsResult.
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            String[] request = new String[permissionsToRequest.size()];
            for (int index = 0; index < permissionsToRequest.size(); index++) {
                request[index] = permissionsToRequest.get(index).getPermission();
            }
            ActivityCompat.requestPermissions(this, request, requestCode);
        } else {
            // targetSdkVersion 低于23时通过 AppOpsManager 查询权限状态
            List<String> deniedPermission = new ArrayList<>();

            for (int index = 0; index < permissionsToRequest.size(); index++) {
                // This branch is reached only on API 23 or later, where getSystemService(Class) is
                // available.
                AppOpsManager appOpsManager = getSystemService(AppOpsManager.class);
                CRPermission permission = permissionsToRequest.get(index);
                int mode = appOpsManager.noteProxyOpNoThrow(PhoneUtil.getOpName(appOpsManager, permission.getPermission()), getPackageName());
                if (mode == -1) {
                    printLog(permission.getPermission() + " setMode");
                }
                // A mode of -1 is stored as code 2; mode 1 names are collected and passed to
                // handleDenied, which leaves them out when deciding on the settings screen.
                permission.setCode(mode == -1 ? 2 : mode);
                if (mode == 0) {
                    permission.setDescribe("应用已被授权");
                } else if (mode == 1) {
                    permission.setDescribe("应用已被禁止授权");
                    deniedPermission.add(permission.getPermission());
                } else if (mode == 2) {
                    permission.setDescribe("授权出错");
                } else if (mode == 4) {
                    permission.setDescribe("权限需要询问");
                }
            }
            handleDenied(deniedPermission);
        }
    }

    /**
     * Gathers permissions at code 1 or 2, leaving out any whose name is in deniedPermissions; null
     * or empty excludes none. Example: A at code 1, B at code 2 and deniedPermissions [A] leave
     * only B, so the settings screen opens. The activity then stays open, and onResume finishes it
     * once everything is granted.
     */
    private void handleDenied(List<String> deniedPermissions) {
        List<CRPermission> deniedRealPermissions = new ArrayList<>();
        for (CRPermission permission : permissions) {
            if ((permission.getCode() == 1
                    || permission.getCode() == 2)) {
                if (deniedPermissions != null && deniedPermissions.size() != 0 && deniedPermissions.contains(permission.getPermission())) {
                    continue;
                }
                deniedRealPermissions.add(permission);
            }
        }

        if (deniedRealPermissions.size() > 0) {
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            startActivity(intent);
        } else {
            finishWithResult();
        }
    }

    /**
     * The single place that calls finish, so each finish is preceded by dispatching the current
     * codes and descriptions with the request code.
     */
    private void finishWithResult() {
        RealSdkImpl.getInstance().dispatchPermissionResult(requestCode, permissions);
        finish();
    }

    /**
     * Checks every permission again through PhoneUtil, stores the fresh code and description, and
     * returns true only if all codes are 0. An empty array returns false; index only marks the
     * first element.
     */
    private boolean allGranted() {
        boolean result = false;
        int index = -1;
        if (permissions.length == 0) {
            return result;
        }
        for (CRPermission permission : permissions) {
            CRPermission crPermission = PhoneUtil.checkPermission(this, permission.getPermission(), false);
            permission.setCode(crPermission.getCode()).setDescribe(crPermission.getDescribe());
            if (index == -1) {
                result = permission.getCode() == 0;
                index = 0;
            } else {
                result = result && permission.getCode() == 0;
            }
        }
        return result;
    }

    /**
     * Refreshes the codes first so granted permissions keep their description, then marks the rest
     * as cancelled by the user and reports.
     */
    private void cancel() {
        boolean granted = allGranted();
        if (!granted) {
            for (CRPermission permission : permissions) {
                if (permission.getCode() != 0) {
                    permission.setDescribe("您已取消权限申请");
                }
            }
        }
        finishWithResult();
    }

    /**
     * Pressing back reports a result through cancel instead of leaving without one.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window type and the no-title feature are set before super.onCreate, since Android
        // accepts requestWindowFeature only before content is added.
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        Window activityWindow = getWindow();
        activityWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = activityWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        activityWindow.setAttributes(lp);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        requestCode = getIntent().getIntExtra(KEY_REQUEST_PERMISSION_CODE, -1);
        final String[] needPermissions = getIntent().getStringArrayExtra(KEY_REQUEST_PERMISSIONS);
        description = getIntent().getStringExtra(KEY_REQUEST_PERMISSION_DESC);

        List<CRPermission> tmpPermissions = new ArrayList<>();
        if (needPermissions != null) {
            for (int index = 0; index < needPermissions.length; index++) {
                // Names PhoneUtil does not recognize are skipped with a toast; the exception is
                // created only to print its stack trace, so onCreate carries on.
                if (PhoneUtil.isPermissionDefined(needPermissions[index])) {
                    tmpPermissions.add(new CRPermission(needPermissions[index]));
                } else {
                    ToastUtil.show(this, "该权限不存在 " + needPermissions[index]);
                    try {
                        throw new IllegalArgumentException("该权限不存在 " + needPermissions[index]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        permissions = new CRPermission[tmpPermissions.size()];
        for (int index = 0; index < tmpPermissions.size(); index++) {
            permissions[index] = tmpPermissions.get(index);
        }
        tmpPermissions.clear();

        messageView.setText(description);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        // Finishes at once below API 23 (all marked code 0), when no names were passed, or when
        // everything is already granted; otherwise the dialog waits for confirm or cancel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (CRPermission permission : permissions) {
                permission.setCode(0).setDescribe("系统(" + Build.VERSION.SDK_INT + ")低于6.0不需要授权");
            }
            finishWithResult();
        } else if (needPermissions == null || needPermissions.length == 0) {
            finishWithResult();
        } else {
            if (allGranted()) {
                finishWithResult();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            if (allGranted()) {
                finishWithResult();
            } else if (grantResults == null || grantResults.length == 0) {
                handleDenied(null);
            } else {
                List<String> deniedPermissions = new ArrayList<>();
                // Names denied in this round are passed on, so handleDenied opens settings only
                // for permissions at code 1 or 2 that were not among them.
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissions[index]);
                    }
                }
                handleDenied(deniedPermissions);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches the return from the settings screen; isFinishing prevents a second dispatch when
        // onCreate has already finished the activity.
        if (!isFinishing() && allGranted()) {
            finishWithResult();
        }
    }
}
