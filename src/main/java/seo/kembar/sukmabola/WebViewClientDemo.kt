/*
 * Decides, for each navigation in a WebView, whether the URL goes to another app or stays in the
 * page view. A URL that starts with one of the listed prefixes is sent out as an ACTION_VIEW
 * intent, and the WebView does not load it. Any other URL is loaded in the same WebView.
 */
package seo.kembar.sukmabola

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewClientDemo : WebViewClient() {

    // URLs with these prefixes are handed to an external app
    private val allowedPrefixes
    = listOf("tg:", "whatsapp:", "https://api.whatsapp.com/", "https://www.instagram.com/", "https://play.google.com/",
        "tel:","fb:","fb-messenger:","mailto:","https://maps.google.com/","https://www.google.com/maps","https://maps.app.goo.gl/",
        "geo:","google.navigation:","https://www.google.com/maps/dir/","https://www.google.com/maps/drive/","https://www.google.com/maps/place/","https://www.google.com/maps/search/","https://line.me/")

    override fun shouldOverrideUrlLoading(webView : WebView, webResourceRequest : WebResourceRequest) : Boolean {
        val url : Uri = webResourceRequest.getUrl()
        val urlString = url.toString()
        for(s in allowedPrefixes) {
            if (urlString.startsWith(s)) {
                val intent = Intent(Intent.ACTION_VIEW);
                intent.setData(url)
                // With no app installed to handle the intent, the link is dropped.
                try {
                    webView.getContext().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                // Returning true tells WebView not to load this URL itself, even when no app took
                // the intent.
                return true
            }
        }
        //otherwise load it in the WebView
        webView.loadUrl(urlString)
        return false
    }
}
