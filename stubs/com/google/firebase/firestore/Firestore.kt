// Stand-in for Cloud Firestore: documents are kept in memory, keyed by their path ("users/<id>").
package com.google.firebase.firestore

import com.google.firebase.Firebase
import java.util.concurrent.ConcurrentHashMap

private val instance = FirebaseFirestore()

val Firebase.firestore: FirebaseFirestore get() = instance

class FirebaseFirestore {
    val documents = ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(path: String) = CollectionReference(this, path)
}

class CollectionReference(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, "$path/$id")
}

class DocumentReference(private val db: FirebaseFirestore, val path: String) {
    // Merging is the only option there is: the given fields are written over those already stored.
    fun set(data: Map<String, Any?>, options: SetOptions) {
        // Writes at once and returns no Task, unlike Firestore's set.
        db.documents.merge(path, data) { old, new -> old + new }
    }
}

class SetOptions private constructor() {
    companion object {
        fun merge() = SetOptions()
    }
}
