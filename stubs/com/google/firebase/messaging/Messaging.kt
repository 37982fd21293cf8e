// Stand-in for Firebase Cloud Messaging: the service whose callbacks the push service calls, and
// the message that it hands over.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}
}

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
