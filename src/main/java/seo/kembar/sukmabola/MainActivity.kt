/*
 * Hosts one WebView that opens the portal home page with JavaScript and DOM storage enabled, and
 * routes its link clicks through WebViewClientDemo. On Android 13 and later it asks, if not yet
 * granted, for the notification permission that FirebaseNotifier needs to post. The back key walks
 * the WebView history before leaving the activity.
 */
package seo.kembar.sukmabola

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity() {
    lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("MATCHDAY")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        webView = findViewById(R.id.WV)
        // WebViewClientDemo hands links to other apps (tel:, WhatsApp, maps, ...) and keeps the rest
        // inside this WebView instead of opening a browser.
        webView.webViewClient = WebViewClientDemo()

        webView.loadUrl("https://portal.example/home/")
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); below that,
        // notifications can be posted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
        val webSettings: WebSettings = webView.getSettings()

        //Enable javascript
        webSettings.setJavaScriptEnabled(true)

        //Enable local storage
        webSettings.setDomStorageEnabled(true)
    }

    override fun onBackPressed() {

        // With no page left in the history, the default back handling closes the activity.
        if (webView.canGoBack())
        // if yes then move back
            webView.goBack()
        else
            //if not then on default back pressed
            super.onBackPressed()

    }
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The launcher is registered during onCreate, before the activity is started, as
            // registerForActivityResult requires; the empty callback ignores whether the user
            // grants or denies.
            val requestPermissionLauncher =
                registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
