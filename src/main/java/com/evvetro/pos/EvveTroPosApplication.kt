/*
 * Application entry point that lets Hilt build the app-wide dependency graph.
 */
package com.evvetro.pos

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class EvveTroPosApplication : Hilt_EvveTroPosApplication()
