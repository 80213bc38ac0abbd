/*
 * Draws one row of answer buttons in a lazy training list, where each inner list of items is one
 * row of choice labels. Each button gets a TrainingButtonClick built from the same shared state
 * holders, so answering changes the question, score, lives, timer and playback state that the rest
 * of the screen reads. Buttons stay disabled until a current note exists, and in time-attack or
 * survival mode they also stay disabled once that mode has ended.
 */
package com.example.appapmulti

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The class only holds references to state that is owned elsewhere. The row reads currentNote and
 * the end flags to decide whether buttons are enabled, and passes every holder unchanged to each
 * button's click handler.
 */
internal class TrainingItemRow(
    private val items: List<List<String>>,
    private val gameMode: GameMode,
    private val context: Context,
    private val activeNotes: List<NoteSample>,
    private val coroutineScope: CoroutineScope,
    private val currentNote: MutableState<NoteSample?>,
    private val isTimeAttackFinished: MutableState<Boolean>,
    private val isSurvivalGameOver: MutableState<Boolean>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val isSoundPlaying: MutableState<Boolean>,
    private val feedbackUserText: MutableState<String>,
    private val answerFeedback: MutableState<AnswerFeedbackState?>,
    private val totalQuestionsAsked: MutableState<Int>,
    private val consecutiveHits: MutableState<Int>,
    private val totalCorrectAnswers: MutableState<Int>,
    private val timeAttackScore: MutableState<Int>,
    private val survivalScore: MutableState<Int>,
    private val remainingLives: MutableState<Int>,
    private val noteAccuracyMap: MutableState<Map<String, Float>>,
    private val timeAttackDurationInSeconds: Int,
    private val timerJob: MutableState<Job?>,
    private val remainingTime: MutableState<Int>,
    private val isLoopingEnabled: MutableState<Boolean>
) {
    /**
     * Called from a lazy list item with an index that must lie within items, or the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    fun LazyItemScope.TrainingItem(index: Int) {
        val choices = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            // A new click handler object is built on each recomposition, and it captures the
            // choice label shown by that button.
            choices.forEach { choice ->
                Button(
                    onClick = TrainingButtonClick(
                        gameMode = gameMode,
                        choice = choice,
                        context = context,
                        activeNotes = activeNotes,
                        coroutineScope = coroutineScope,
                        currentNote = currentNote,
                        isTimeAttackFinished = isTimeAttackFinished,
                        isSurvivalGameOver = isSurvivalGameOver,
                        mediaPlayer = mediaPlayer,
                        isSoundPlaying = isSoundPlaying,
                        feedbackUserText = feedbackUserText,
                        answerFeedback = answerFeedback,
                        totalQuestionsAsked = totalQuestionsAsked,
                        consecutiveHits = consecutiveHits,
                        totalCorrectAnswers = totalCorrectAnswers,
                        timeAttackScore = timeAttackScore,
                        survivalScore = survivalScore,
                        remainingLives = remainingLives,
                        noteAccuracyMap = noteAccuracyMap,
                        timeAttackDurationInSeconds = timeAttackDurationInSeconds,
                        timerJob = timerJob,
                        remainingTime = remainingTime,
                        isLoopingEnabled = isLoopingEnabled
                    ),
                    modifier = Modifier.weight(1f),
                    enabled = if (currentNote.value != null) {
                        // Reading these state values here makes the row recompose when the note or
                        // end flags change. Any other mode never disables buttons while a note is
                        // set.
                        when (gameMode) {
                            GameMode.TIME_ATTACK -> !isTimeAttackFinished.value
                            GameMode.SURVIVAL -> !isSurvivalGameOver.value
                            else -> true
                        }
                    } else {
                        // No note has been chosen yet, so there is nothing to answer.
                        false
                    },
                    content = { choice.TrainingButtonContent() }
                )
            }
            // Pad short rows so every button keeps the width of a four-button row
            if (choices.size < 4 && choices.isNotEmpty()) {
                // For example, a row of three choices adds one spacer, which gives four weight-1
                // slots, so each button takes a quarter of the width. An empty row adds no
                // spacers.
                repeat(4 - choices.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
