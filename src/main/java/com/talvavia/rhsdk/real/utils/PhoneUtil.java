/*
 * Reports the grant state of Android permissions as CRPermission objects, each carrying a numeric
 * code and a Chinese description. A static block first gathers the public constants of
 * Manifest.permission and Manifest.permission_group, and names outside that set are dropped. Every
 * public check funnels into queryPermissions. It chooses one of three strategies by device and
 * target SDK: no check below Android 6.0, AppOpsManager modes for apps targeting below 6.0, and
 * runtime checks otherwise. getOpName maps a permission to its app-op name and caches hidden
 * AppOpsManager tables read by reflection. The codes assigned are 0 granted, 1 denied, 2 error or
 * unknown, and 4 ask.
 */
package com.talvavia.rhsdk.real.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.utils.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PhoneUtil {
    /**
     * Filled once by the static block and only read afterwards. isPermissionDefined, getOpName and
     * checkOpCode all gate on it.
     */
    private static final List<String> permissionNames = new ArrayList<>();
    /**
     * opPerms and opToStrings are lazy copies of AppOpsManager's hidden sOpPerms and sOpToString
     * arrays, set by getOpName. A failed or empty read leaves the copy to be retried on the next
     * call.
     */
    private static String[] opPerms = null;
    private static String[] opToStrings = null;

    static {
        // getFields returns only public fields, so only the permission constants are read.
        Field[] currentFields = Manifest.permission.class.getFields();
        int length = currentFields.length;

        int index;
        Field perm;
        for (index = 0; index < length; ++index) {
            perm = currentFields[index];
            perm.setAccessible(true);

            try {
                // The fields are static, so the argument to get is ignored. This adds values such
                // as "android.permission.CAMERA". An instance field, such as one a test host adds
                // to the class, throws IllegalArgumentException and is skipped.
                permissionNames.add(perm.get(perm.getName()).toString());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Group names go into the same list, so isPermissionDefined also accepts a group name such
        // as android.permission-group.CAMERA.
        currentFields = Manifest.permission_group.class.getFields();
        length = currentFields.length;

        for (index = 0; index < length; ++index) {
            perm = currentFields[index];
            perm.setAccessible(true);

            try {
                permissionNames.add(perm.get(perm.getName()).toString());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Deprecated
    public static int checkOpCode(Context context, AppOpsManager appOpsManager, String permission, int intLimitCode) {
        // Returns 2 when context or appOpsManager is null or the permission is not in
        // permissionNames.
        if (context != null && appOpsManager != null && permissionNames.contains(permission)) {
            String opName = getOpName(appOpsManager, permission);

            // If the hidden strOpToOp method cannot be found or invoked, the method returns 2
            // before any permission check.
            try {
                Method method = appOpsManager.getClass().getDeclaredMethod("strOpToOp", String.class);
                method.setAccessible(true);
                method.invoke(appOpsManager, opName);
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }

            // Otherwise the result is the code from the normal single-permission check, with
            // logging turned off.
            return checkPermission(context, permission, false).getCode();
        } else {
            return 2;
        }
    }

    public static CRPermission checkPermission(Context context, String permission) {
        return checkPermission(context, permission, true);
    }

    /**
     * An unknown name yields an empty list from queryPermissions. In that case a fresh
     * CRPermission with code 2 and the "permission does not exist" text is returned, so callers
     * never receive null.
     */
    public static CRPermission checkPermission(Context context, String permission, boolean isLog) {
        List<CRPermission> crPermissions = checkPermissions(context, new String[]{permission}, isLog);
        return crPermissions.size() == 0 ? new CRPermission(permission).setCode(2).setDescribe("不存在权限") : crPermissions.get(0);
    }

    public static String getOpName(AppOpsManager appOpsManager, String permission) {
        String opName = null;
        if (appOpsManager != null && permissionNames.contains(permission)) {
            // Below Android 6.0 this returns null, and queryPermissions only asks for op names on
            // 6.0 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                opName = AppOpsManager.permissionToOp(permission);
                // When the public mapping has no op, the code falls back to sOpPerms and
                // sOpToString, treating them as parallel arrays indexed alike.
                if (opName == null) {
                    if (null == opPerms || opPerms.length == 0) {
                        try {
                            Field field = appOpsManager.getClass().getDeclaredField("sOpPerms");
                            field.setAccessible(true);
                            opPerms = (String[]) field.get(appOpsManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (null == opToStrings || opToStrings.length == 0) {
                        try {
                            Field field = appOpsManager.getClass().getDeclaredField("sOpToString");
                            field.setAccessible(true);
                            opToStrings = (String[]) field.get(appOpsManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (null != opPerms && opPerms.length != 0 && null != opToStrings && opToStrings.length != 0) {
                        // The first matching index wins. For example, a permission at index 5 of
                        // opPerms returns opToStrings[5] if that array has at least 6 entries. A
                        // shorter opToStrings or no match gives null, so the inner loop acts only
                        // as a bounds check.
                        int opIndex = -1;

                        int j;
                        for (j = 0; j < opPerms.length; ++j) {
                            if (permission.equals(opPerms[j])) {
                                opIndex = j;
                                break;
                            }
                        }

                        if (opIndex > -1) {
                            for (j = 0; j < opToStrings.length; ++j) {
                                if (opIndex == j) {
                                    opName = opToStrings[j];
                                    return opName;
                                }
                            }
                        }

                        return opName;
                    }
                }
            }
        }

        return opName;
    }

    /**
     * A null context throws NullPointerException instead of producing an empty list.
     */
    public static List<CRPermission> checkPermissions(Context context, String[] permissions, boolean isLog) {
        if (null == context) {
            throw new NullPointerException("Context is null");
        } else {
            List<CRPermission> crPermissions = queryPermissions(context, permissions);
            // Logging writes one header line with the device and target SDK, then each result's
            // toString. logMessage sits in the loop update, so it runs after crPermission is
            // assigned.
            if (isLog) {
                logMessage("hasPermissions 系统版本 " + Build.VERSION.SDK_INT + " 应用目标版本 " + context.getApplicationInfo().targetSdkVersion);

                CRPermission crPermission;
                for (Iterator<CRPermission> iterator = crPermissions.iterator(); iterator.hasNext(); logMessage(crPermission.toString())) {
                    crPermission = iterator.next();
                }
            }

            return crPermissions;
        }
    }

    /**
     * Returns true only if at least one result exists and every result has code 0, stopping at the
     * first other code. Undefined names are dropped earlier, so {CAMERA, "bogus"} with CAMERA
     * granted gives true. An empty or all-undefined array gives false.
     */
    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        boolean firstCheck = true;
        boolean granted = false;
        for (CRPermission crPermission : checkPermissions(context, permissions)) {
            if (firstCheck) {
                firstCheck = false;
                granted = crPermission.getCode() == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = granted && crPermission.getCode() == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                break;
            }
        }
        return granted;
    }

    public static boolean isPermissionDefined(String permission) {
        return permissionNames.contains(permission);
    }

    public static List<CRPermission> checkPermissions(Context context, String[] permissions) {
        return checkPermissions(context, permissions, true);
    }

    private static void logMessage(String message) {
        LogHelper.e(PhoneUtil.class.getSimpleName(), message);
    }

    /**
     * Builds one CRPermission per defined name, in input order, then fills in each code and
     * description. A null or empty array returns an empty list.
     */
    private static List<CRPermission> queryPermissions(Context context, String[] permissions) {
        List<CRPermission> crPermissions = new ArrayList<>();
        if (null == context) {
            throw new NullPointerException("context is null");
        } else {
            CRPermission crPermission;
            Iterator<CRPermission> iterator;
            if (permissions != null && permissions.length != 0) {
                for (String permission : permissions) {
                    if (isPermissionDefined(permission)) {
                        crPermissions.add(new CRPermission(permission));
                    } else {
                        // An unknown name is reported by toast and a printed stack trace only. The
                        // exception is caught at once, so the name is just left out of the result.
                        ToastUtil.show(context, "该权限不存在 " + permission);

                        try {
                            throw new IllegalArgumentException("该权限不存在 " + permission);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (crPermissions.size() != 0) {
                    AppOpsManager appOpsManager;
                    // Devices below 6.0 grant permissions at install, so every entry gets code 0
                    // without asking the system.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        for (iterator = crPermissions.iterator(); iterator.hasNext(); crPermission.setCode(0).setDescribe("系统版本(" + Build.VERSION.SDK_INT + ")低于6.0的不用检测权限")) {
                            crPermission = iterator.next();
                        }
                    } else if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                        appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                        for (iterator = crPermissions.iterator(); iterator.hasNext(); ) {
                            crPermission = iterator.next();
                            String opName = getOpName(appOpsManager, crPermission.getPermission());
                            // Without an op name the entry keeps the code it was created with and
                            // is only logged.
                            if (opName == null) {
                                logMessage(opName + " " + crPermission.getPermission() + " ");
                                continue;
                            }

                            // The raw mode becomes the code, so modes other than 0, 1, 2 and 4
                            // pass through without a description.
                            int opMode = appOpsManager.checkOpNoThrow(opName, android.os.Process.myUid(), context.getPackageName());
                            crPermission.setCode(opMode);
                            if (opMode == 0) {
                                crPermission.setDescribe("应用已被授权");
                            } else if (opMode == 1) {
                                crPermission.setDescribe("应用已被禁止授权");
                            } else if (opMode == 2) {
                                crPermission.setDescribe("获取权限状态出错");
                            } else if (opMode == 4) {
                                crPermission.setDescribe("权限需要询问");
                            }

                            // A SEND_SMS that is not granted is forced to 1, which collapses modes
                            // 2 and 4 into denied.
                            if (opMode != PackageManager.PERMISSION_GRANTED && Manifest.permission.SEND_SMS.equals(crPermission.getPermission())) {
                                crPermission.setCode(1).setDescribe("应用已被禁止授权");
                            }
                        }
                    } else {
                        int permissionCode;
                        String describe;

                        // setCode and setDescribe run in the loop update, after each body has
                        // settled permissionCode and describe.
                        for (iterator = crPermissions.iterator(); iterator.hasNext(); crPermission.setCode(permissionCode).setDescribe(describe)) {
                            crPermission = iterator.next();
                            // checkSelfPermission gives 0 or -1 here, and the branches below
                            // rewrite the value to 0, 1 or 4.
                            permissionCode = context.checkSelfPermission(crPermission.getPermission());
                            describe = "";
                            // The overlay permission is decided by Settings.canDrawOverlays rather
                            // than by the runtime grant.
                            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(crPermission.getPermission())) {
                                if (Settings.canDrawOverlays(context)) {
                                    permissionCode = 0;
                                    describe = "应用已被授权";
                                } else {
                                    permissionCode = 1;
                                    describe = "应用已被禁止授权";
                                }
                            } else if (permissionCode == 0) {
                                permissionCode = 0;
                                describe = "应用已被授权";
                            } else {
                                // For a denied permission, shouldShowRequestPermissionRationale is
                                // looked up on PackageManager by reflection. true maps to 4, false
                                // maps to 1, and any reflection failure also gives 1.
                                try {
                                    Method method = PackageManager.class.getDeclaredMethod("shouldShowRequestPermissionRationale", String.class);
                                    PackageManager pm = context.getPackageManager();
                                    boolean flag = (Boolean) method.invoke(pm, crPermission.getPermission());
                                    if (flag) {
                                        permissionCode = 4;
                                        describe = "权限需要询问";
                                    } else {
                                        permissionCode = 1;
                                        describe = "权限未被允许";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    permissionCode = 1;
                                    describe = "应用已被禁止授权";
                                }
                            }

                            // The same SEND_SMS rule as the app-op branch applies here, turning a
                            // 4 into 1.
                            if (permissionCode != PackageManager.PERMISSION_GRANTED && Manifest.permission.SEND_SMS.equals(crPermission.getPermission())) {
                                permissionCode = 1;
                                describe = "应用已被禁止授权";
                            }
                        }
                    }
                }

                return crPermissions;
            } else {
                return crPermissions;
            }
        }
    }

    /**
     * Logs as checkPermissions does and returns true only when the single result has code 0. An
     * unknown name gives an empty list and false.
     */
    public static boolean hasPermissions(Context mContext, String permission) {
        boolean success = false;

        List<CRPermission> crPermissions = checkPermissions(mContext, new String[]{permission});
        if (crPermissions.size() == 0) {
            success = false;
        } else {
            success = crPermissions.get(0).getCode() == PackageManager.PERMISSION_GRANTED;
        }
        return success;
    }
}
