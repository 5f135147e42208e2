/*
 * Receives the outcome of a permission request with its request code. BaseT3Sdk registers it
 * through RealSdkImpl and can check the array with isGrantAllPermission.
 */
package com.talvavia.rhsdk.real;

import com.talvavia.rhsdk.real.entity.CRPermission;

public interface RequestPermissionListener {
    void onRequestPermissionsCallback(int requestCode, CRPermission[] permissions);
}
