/*
 * Shows one button per GameMode until one is tapped, then swaps the menu for TrainingScreen with
 * that mode, all seven notes and a 60-second time attack.
 */
package com.example.appapmulti

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** Actividad de inicio: un botón por modo; el elegido abre la pantalla de entrenamiento. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Null means no mode has been chosen yet; remember keeps the choice across
            // recompositions, and setting it recomposes into the training branch.
            val gameMode = remember { mutableStateOf<GameMode?>(null) }
            val mode = gameMode.value
            if (mode != null) {
                TrainingScreen(this, mode, allNotes, 60)
            } else {
                Column { GameMode.entries.forEach { Button(onClick = { gameMode.value = it }) { Text(it.name) } } }
            }
        }
    }
}
