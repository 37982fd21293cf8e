/*
 * Robolectric tests that find the app's entry points through the package manager, as the system
 * would, rather than naming the classes. The launcher activity is checked for its web view setup,
 * its notification permission request, back navigation and link routing. The messaging-event
 * service is checked for how it stores its token and shows notifications. Stored data is read back
 * from the in-memory documents map that Firebase.firestore shares across the process.
 */
package seo.kembar.sukmabola

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.WebResourceRequest
import androidx.appcompat.app.ActionBar
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The first URL the web view must load, and the history entry that back navigation must return
     * to.
     */
    private val home = "https://portal.example/home/"

    // Starts the activity that the manifest's launcher entry names, as the launcher does.
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // This fails if the manifest's launcher entry resolves to another activity.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    // Creates the service that the manifest registers for the push service's MESSAGING_EVENT.
    private fun service(): FirebaseMessagingService {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // If no service is registered for the action, the !! fails the test; if the registered
        // class doesn't extend FirebaseMessagingService, asSubclass throws.
        val type = Class.forName(app.packageManager.resolveService(intent, 0)!!.serviceInfo.name)
        return Robolectric.buildService(type.asSubclass(FirebaseMessagingService::class.java), intent).create().get()
    }

    @Test
    fun opensPortal() {
        val activity = launch()
        val bar = activity.supportActionBar!!
        val webView = activity.findViewById<android.webkit.WebView>(R.id.WV)
        // The bitwise and is nonzero only when the home-as-up flag is among the display options.
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        val opened = "${bar.title}, ${shadowOf(webView).lastLoadedUrl}"
        assertEquals("MATCHDAY, $home", opened)
        println("MainActivity opened: $opened")
    }

    @Test
    fun asksForNotificationsOnlyWhenNotGranted() {
        // On a launch without the grant, exactly POST_NOTIFICATIONS must be requested.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(launch()).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Once granted, a new launch requests nothing at all.
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun backWalksHistoryThenCloses() {
        val activity = launch()
        // Robolectric's WebView keeps no history of its own: the pages visited are pushed here.
        shadowOf(activity.webView).pushEntryToHistory(home)
        shadowOf(activity.webView).pushEntryToHistory("https://portal.example/match/")
        // With two entries, the first back steps to home and keeps the activity; the second has
        // nothing earlier, so it finishes.
        activity.onBackPressed()
        assertEquals(home, activity.webView.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksToOtherAppsLeaveTheWebView() {
        val activity = launch()
        val webView = activity.webView
        shadowOf(activity).clearNextStartedActivities()
        // The proxy answers every method call with the parsed Uri, so only getUrl gives a usable
        // value.
        fun click(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) } as WebResourceRequest)

        click("tel:0123")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("tel:0123"), started.action to started.data)
        // The tel link must not have been loaded: the last loaded URL is still home.
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
        click("https://portal.example/news/")
        assertEquals("https://portal.example/news/", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A link that no installed app handles is dropped.
        shadowOf(app).checkActivities(true)
        // When no activity resolves, checkActivities makes starting one throw. A true result shows
        // that the click was consumed and the error did not escape.
        assertTrue(click("geo:0,0"))
    }

    @Test
    fun recordsTheDevicesTokenAndReplacesItOnRefresh() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        // Seeding Name shows that the write merges into the document instead of replacing it.
        Firebase.firestore.documents["users/device-7"] = mapOf("Name" to "Budi")
        val notifier = service()
        for (token in listOf("token-1", "token-2")) {
            notifier.onNewToken(token)
            // On the second pass, token-2 must replace token-1 while Name and DeviceID stay.
            val expected = mapOf("Name" to "Budi", "DeviceID" to "device-7", "Token" to token)
            // The token is written from a coroutine.
            for (i in 1..250) if (Firebase.firestore.documents["users/device-7"] != expected) Thread.sleep(20)
            assertEquals(expected, Firebase.firestore.documents["users/device-7"])
        }
    }

    @Test
    fun showsTheNotificationAndTheDataPart() {
        val notifier = service()
        val manager = app.getSystemService(NotificationManager::class.java)
        // Both messages are read under notification id 1, so the second must replace the first.
        fun shown() = shadowOf(manager).getNotification(1).let { it.channelId to shadowOf(it).run { "$contentTitle/$contentText" } }

        notifier.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Goal!", "1-0")))
        // The first message creates the channel "notifications" with this name.
        assertEquals("Pemberitahuan", manager.getNotificationChannel("notifications").name)
        assertEquals("notifications" to "Goal!/1-0", shown())
        // A message with no notification part must take its title and body from the data keys.
        notifier.onMessageReceived(RemoteMessage(mapOf("title" to "Kick-off", "body" to "19:00")))
        assertEquals("notifications" to "Kick-off/19:00", shown())
    }
}
