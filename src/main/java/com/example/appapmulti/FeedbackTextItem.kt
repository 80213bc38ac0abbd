/*
 * Shows a feedback message as a centered, fixed-height Text inside a lazy list item, with both the
 * message and its color taken from state passed in by the caller.
 */
package com.example.appapmulti

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Componente visual: muestra mensajes de feedback con color dinámico.
 */
@Composable
fun LazyItemScope.FeedbackTextItem(
    feedbackUserText: MutableState<String>,
    feedbackColor: State<Color>
) {
    // Reading each holder's value here makes this item recompose whenever the caller changes the
    // message or its color.
    Text(
        text = feedbackUserText.value,
        modifier = Modifier.height(48.dp), // Altura fija.
        color = feedbackColor.value,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium
    )
}
