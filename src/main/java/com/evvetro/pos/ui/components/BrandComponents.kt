/*
 * Draws the brand row, an icon beside a two-colour "EvveTro POS" title with an optional tagline
 * and a subtitle, and makes the whole row tappable. A tap sets a remembered local flag that shows
 * an about dialog with the installed version name; dismissing the dialog either way clears the
 * flag.
 */
package com.evvetro.pos.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

/**
 * compact shrinks the icon from 58 dp to 44 dp, drops both title words to titleMedium and hides
 * the tagline; the subtitle always shows.
 */
@Composable
fun EvveTroBrand(modifier: Modifier = Modifier, compact: Boolean = false, subtitle: String = "Point of Sale") {
    // Survives recomposition but not removal, so the dialog starts closed whenever the brand is
    // added again.
    var showAbout by remember { mutableStateOf(false) }
    val context = LocalContext.current

    if (showAbout) {
        // Sits inside the if, so the package lookup runs each time the dialog opens and is
        // forgotten when it closes.
        val packageInfo = remember {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

        AlertDialog(
            onDismissRequest = { showAbout = false },
            confirmButton = {
                TextButton(onClick = { showAbout = false }) {
                    Text("OK")
                }
            },
            title = {
                Text("EvveTro POS")
            },
            text = {
                Text("Version ${packageInfo.versionName}\nBy EvveTro\n\nEngineering Systems that POWER Businesses")
            }
        )
    }

    Row(
        modifier = modifier.clickable(onClickLabel = "About EvveTro POS") {
            showAbout = true
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.pos_product_icon),
            contentDescription = "EvveTro POS product icon",
            modifier = Modifier.size(if (compact) 44.dp else 58.dp))
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column the width left after the icon and the 12 dp gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("EvveTro", style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.width(5.dp))
                // Uses the same style as the first word so both halves line up; only the colour
                // differs.
                Text("POS", color = MaterialTheme.colorScheme.primary, style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            }
            if (!compact) Text("Engineering Systems that POWER Businesses", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
