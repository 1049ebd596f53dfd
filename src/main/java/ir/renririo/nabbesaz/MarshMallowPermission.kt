/*
 * Reports whether every requested permission is already granted, which MainActivity uses to decide
 * whether to show the permission dialog.
 */
package ir.renririo.nabbesaz

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MarshMallowPermission : AppCompatActivity() {
    var activity: Activity? = null
    fun MarshMallowPermission(act: Activity?) {
        activity = act
    }

    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        // Below API 23, permissions are granted at install, so the loop is skipped and true is
        // returned. A null context or an empty list also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                // Returns at the first missing permission; a null entry throws here.
                if (ActivityCompat.checkSelfPermission(context, permission!!) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }
}
