/*
 * Robolectric tests that start the app through its launcher intent and check what MainActivity
 * visibly does. They cover a full-screen WebView with scripting and zoom enabled, one permission
 * request for whatever is not yet granted, link handling that depends on connectivity, and the
 * helpers behind those checks. Each test starts from launch(). Connectivity stays at the default
 * online state until goOffline() clears the active network through the shadow ConnectivityManager.
 */
package ir.renririo.nabbesaz

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The four permissions the activity is expected to request, in the order the request must list
     * them.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE
    )

    /** Starts the app as a launcher does: the activity that the manifest names for MAIN/LAUNCHER. */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Resolving the class named by the launcher intent ties the tests to the manifest's
        // MAIN/LAUNCHER entry rather than to MainActivity directly.
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        // setup() takes the activity through create, start and resume, so the WebView and the
        // permission request exist before any assertion.
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /**
     * A null active network is what the connection checks read as offline.
     */
    private fun goOffline() =
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setActiveNetworkInfo(null)

    @Test
    fun startShowsTheWebAppFullScreen() {
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals("https://webapp.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.javaScriptCanOpenWindowsAutomatically)
        assertTrue(webView.settings.builtInZoomControls)
        assertFalse(activity.supportActionBar!!.isShowing)
        val fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Masking keeps only the three flags, so other visibility bits do not matter, while
        // missing any one of them, say IMMERSIVE_STICKY, makes the masked value differ.
        assertEquals(fullScreen, activity.window.decorView.systemUiVisibility and fullScreen)
    }

    @Test
    fun startAsksForMissingPermissionsOnly() {
        val request = shadowOf(launch()).lastRequestedPermission
        // List equality also compares order, so the activity must request the permissions in this
        // array's order.
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        assertEquals(1, request.requestCode)

        shadowOf(app).grantPermissions(*permissions)
        // With all four granted beforehand, a fresh launch requests nothing.
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun tappedLinkOpensInTheWebViewOnlyWhileOnline() {
        val webView = launch().findViewById<WebView>(R.id.webview)
        val client = shadowOf(webView).webViewClient
        // The client returns true both online and offline, claiming the URL itself, but only
        // online does it load it into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://webapp.example/a"))
        assertEquals("https://webapp.example/a", shadowOf(webView).lastLoadedUrl)

        goOffline()
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://webapp.example/b"))
        // The last loaded URL staying at the first link shows that nothing was loaded offline.
        assertEquals("https://webapp.example/a", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun hasPermissionsOnlyOnceAllAreGranted() {
        val marshMallowPermission = launch().marshMallowPermission
        // dropLast(1) leaves ACCESS_NETWORK_STATE ungranted, so a single missing permission is
        // enough for false.
        shadowOf(app).grantPermissions(*permissions.dropLast(1).toTypedArray())
        assertFalse(marshMallowPermission.hasPermissions(app, *permissions))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        assertTrue(marshMallowPermission.hasPermissions(app, *permissions))
    }

    @Test
    fun checkInternetConnectionFollowsTheActiveNetwork() {
        val activity = launch()
        assertTrue(activity.checkInternetConnection(activity))

        goOffline()
        assertFalse(activity.checkInternetConnection(activity))
    }
}
