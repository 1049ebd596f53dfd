/*
 * The activity asks for storage and network permissions, switches to immersive full screen and
 * shows one web page in a WebView. In onCreate, MarshMallowPermission.hasPermissions decides
 * whether to ask for permissions, FullScreencall hides the action bar and system bars, and the
 * WebView gets a client that checks isNetworkAvailable before it follows any link. Cache and
 * history are cleared before the start URL loads, so each launch begins without earlier pages.
 */
package ir.renririo.nabbesaz

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MainActivity : AppCompatActivity() {
    var context: Context? = null

    //permission
    var marshMallowPermission: MarshMallowPermission = MarshMallowPermission()

    private lateinit var webView: WebView
    private lateinit var webviewClient: WebViewClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        context = this

        // Request code that comes back with the permission result and identifies this request.
        val PERMISSION_ALL = 1
        val PERMISSIONS: Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE

        )
        // The dialog appears only if at least one listed permission is missing; the request is
        // asynchronous, so onCreate carries on without waiting for the answer.
        if (!marshMallowPermission.hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }
        FullScreencall()

        this.webView = findViewById(R.id.webview)
        // Links are opened inside the WebView, and only while a network is available
        this.webviewClient = (object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (isNetworkAvailable() && view != null) {
                    view.loadUrl(url)
                }
                // Returning true tells the WebView the URL was handled here, so while offline a
                // tapped link simply does nothing.
                return true
            }

        }).apply {
            this@MainActivity.webView.setWebViewClient(this)
        }

        this.webView.apply {
            // Passing true also removes disk-cached files, not only the in-memory cache.
            this.clearCache(true)
            this.clearHistory()
            this.settings.setJavaScriptEnabled(true)
            this.settings.setJavaScriptCanOpenWindowsAutomatically(true)
            this.settings.setBuiltInZoomControls(true)
        }

        this.webView.apply {
            var webViewURL = "https://webapp.example/"
            this.loadUrl(webViewURL)
        }


    }



    fun FullScreencall() {
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) actionBar.hide()
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        // Both branches add HIDE_NAVIGATION to the flags set above; on KitKat and newer
        // IMMERSIVE_STICKY is added with it, so a swipe from the edge shows the bars only for a
        // moment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            //for new api versions.
            val uiOptions: Int = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) //hide navigation bar
            decorView.systemUiVisibility = decorView.systemUiVisibility or uiOptions
        }
    }

    //cecke internet conection
    fun checkInternetConnection(activity: AppCompatActivity): Boolean {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, for example in airplane
        // mode, so null counts as offline.
        var activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
        // The type check rejects a null or unexpected service and smart-casts it for the lines
        // below.
        return if (connectivityManager !is ConnectivityManager) {
            false
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        }
    }

}
