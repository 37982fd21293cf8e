/*
 * Receives Firebase Cloud Messaging callbacks: each new registration token is saved to a Firestore
 * document keyed by the device's Android ID, and each incoming message is shown as a system
 * notification. For a message, the channel is created first. Then the notification part's title
 * and body are posted, or, if there is none, the data part's "title" and "body" keys. Both paths
 * go through one builder that always reuses notification id 1.
 */
package seo.kembar.sukmabola

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.Firebase
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.firestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirebaseNotifier : FirebaseMessagingService() {

    val db = Firebase.firestore

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        storetoken(token)

    }



    private fun storetoken(token: String){

        // The Android ID is both the document id and the DeviceID field, so each token refresh on
        // one device lands on the same document.
        val androidId = Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID)

        GlobalScope.launch{
            val user= hashMapOf(
                "DeviceID" to androidId,
                "Token" to token
            )
            Log.d("FCM",user.toString())
            // Merge keeps any other fields already stored on the document and overwrites only
            // DeviceID and Token.
            db.collection("users").document(androidId)
                .set(user, SetOptions.merge())


        }


    }

    override fun onMessageReceived(remoteMessage: RemoteMessage){
        super.onMessageReceived(remoteMessage)
        // Registering the channel on every message makes sure "notifications" exists before
        // showNotification posts to it; a repeat call with the same id makes no duplicate.
        createNotificationChannel()
        remoteMessage.notification?.let {
            showNotification(it.title,it.body)
        }

        Log.d("DEBUG", remoteMessage.data.toString())

        // The data part is shown only when the message has no notification part.
        if(remoteMessage.notification == null && remoteMessage.data.isNotEmpty()) {
            // A missing "title" or "body" key gives null, which the builder takes as an empty
            // title or text.
            showNotification(remoteMessage.data["title"],remoteMessage.data["body"])
        }
    }

    private fun createNotificationChannel() {
        val name = "Pemberitahuan"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The id "notifications" must match the channel id passed to NotificationCompat.Builder in
        // showNotification.
        val channel = NotificationChannel("notifications", name, importance)
        val notificationManager: NotificationManager =
            getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }

    private fun showNotification(title: String?,message: String?){
        val notification = NotificationCompat.Builder(this, "notifications")
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_launcher_background)
            .build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Every notification uses id 1, so each new one replaces the last.
        notificationManager.notify(1,notification)
    }



}
