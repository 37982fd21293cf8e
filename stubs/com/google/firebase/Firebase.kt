// Stand-in for the Firebase SDK's entry point, which the push service and Firestore hang off.
package com.google.firebase

object Firebase
