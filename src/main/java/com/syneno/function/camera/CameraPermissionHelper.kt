/*
 * Checks one runtime permission through the shared PermissionHelper, wrapping it in a one-element
 * array for the vararg call.
 */
package com.syneno.function.camera

import android.content.Context
import com.android.permissions.compat.PermissionHelper
import com.android.permissions.compat.PermissionHelperProvider

object CameraPermissionHelper {
    private val permissionChecker: PermissionHelper = PermissionHelperProvider.getHelper()
    private var enabled = true

    fun hasPermission(context: Context, permission: String): Boolean {
        return permissionChecker.hasPermissions(context, *arrayOf(permission))
    }

}
