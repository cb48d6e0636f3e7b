/*
 * Holds the home screen's observable state: the report preset and range, the custom date inputs
 * and their error, the loaded dashboard, trend, cloud and administration snapshots, and the
 * refresh flags. Each property is Compose snapshot state, so a write recomposes whatever reads it.
 */
package com.evvetro.pos.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.repository.BusinessAdministrationSnapshot
import com.evvetro.pos.data.repository.CloudSyncStatus
import com.evvetro.pos.data.repository.DashboardSnapshot
import com.evvetro.pos.data.repository.DashboardTrendSnapshot
import com.evvetro.pos.data.repository.ReportPreset
import com.evvetro.pos.data.repository.ReportRange

internal class HomeUiState {
    var selectedPreset by mutableStateOf(ReportPreset.TODAY)
    var activeRange by mutableStateOf<ReportRange?>(null)
    /**
     * Both custom dates start as the ISO date string that dashboardTodayIso returns when the state
     * is constructed.
     */
    var customStart by mutableStateOf(dashboardTodayIso())
    var customEnd by mutableStateOf(dashboardTodayIso())
    var customError by mutableStateOf<String?>(null)
    var dashboard by mutableStateOf<DashboardSnapshot?>(null)
    var trend by mutableStateOf<DashboardTrendSnapshot?>(null)
    var dashboardError by mutableStateOf<String?>(null)
    var cloudStatus by mutableStateOf<CloudSyncStatus?>(null)
    var businessAdministration by mutableStateOf<BusinessAdministrationSnapshot?>(null)
    var refreshing by mutableStateOf(false)
    var refreshNonce by mutableStateOf(0)
}
