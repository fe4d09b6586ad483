// Stand-in for Firebase's Kotlin extensions root (com.google.firebase.ktx): the Firebase receiver
// object and Firebase.initialize, which initializes the default FirebaseApp.
package com.google.firebase.ktx

import android.content.Context
import com.google.firebase.FirebaseApp

object Firebase

fun Firebase.initialize(context: Context): FirebaseApp? = FirebaseApp.initializeApp(context)
