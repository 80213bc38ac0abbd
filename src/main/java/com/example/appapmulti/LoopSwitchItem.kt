/*
 * Adds a labeled switch to a lazy list item that turns looping of the current audio on or off. The
 * switch callback writes the shared looping flag and, in the same step, sets looping on whatever
 * player the holder has at that moment. A player put into the holder later gets no setting from
 * this item. It only follows the flag if the code that creates it reads the flag.
 */
package com.example.appapmulti

import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Componente visual: fila con etiqueta y switch para activar loop del audio actual.
 */
@Composable
fun LazyItemScope.LoopSwitchItem(
    isLoopingEnabled: MutableState<Boolean>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    // When the player holder is null, toggling still updates the flag, because the safe call skips
    // only the player assignment. The row keeps the label and the switch on one vertically
    // centered line below an 8 dp top gap.
    Row(
        modifier = Modifier.padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Etiqueta para el switch.
        Text(
            text = "Loop Sound:",
            style = MaterialTheme.typography.bodyMedium
        )
        // The thumb icon reads the same flag as the switch, so it flips between volume-up and
        // volume-off on the recomposition that follows each toggle.
        Spacer(modifier = Modifier.width(8.dp))
        // Switch con icono dinámico para representar loop activo/inactivo.
        Switch(
            checked = isLoopingEnabled.value,
            onCheckedChange = { isChecked ->
                isLoopingEnabled.value = isChecked
                // Aplicar el cambio inmediatamente al reproductor actual.
                mediaPlayer.value?.isLooping = isChecked
            },
            thumbContent = {
                Icon(
                    imageVector = if (isLoopingEnabled.value) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                    contentDescription = "Loop"
                )
            }
        )
    }
}
