/*
 * Suspends for 300 ms and then passes every argument unchanged to playNewNoteRequested. Because
 * delay suspends instead of blocking, this must be called from a coroutine, and the thread stays
 * free during the wait.
 */
package com.example.appapmulti

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Espera un breve delay antes de reproducir la siguiente nota.
 */
suspend fun playNewNoteAfterDelay(
    gameMode: GameMode,
    activeNotes: List<NoteSample>,
    timeAttackDurationInSeconds: Int,
    isTimeAttackFinished: MutableState<Boolean>,
    isSurvivalGameOver: MutableState<Boolean>,
    mediaPlayer: MutableState<MediaPlayer?>,
    isSoundPlaying: MutableState<Boolean>,
    currentNote: MutableState<NoteSample?>,
    feedbackUserText: MutableState<String>,
    answerFeedback: MutableState<AnswerFeedbackState?>,
    timerJob: MutableState<Job?>,
    coroutineScope: CoroutineScope,
    remainingTime: MutableState<Int>,
    timeAttackScore: MutableState<Int>,
    context : Context,
    isLoopingEnabled: MutableState<Boolean>
) {
    // If the calling coroutine is cancelled during this wait, delay throws a cancellation
    // exception and playNewNoteRequested is never reached.
    delay(300L) // Pequeño delay corto.
    // All sixteen parameters are forwarded by position, not by name, so their order here must
    // match playNewNoteRequested's parameter list exactly. Reordering either list could silently
    // swap two arguments of the same type, such as the MutableState<Boolean> flags.
    playNewNoteRequested(
        gameMode, activeNotes, timeAttackDurationInSeconds,
        isTimeAttackFinished, isSurvivalGameOver, mediaPlayer,
        isSoundPlaying, currentNote, feedbackUserText, answerFeedback, timerJob,
        coroutineScope, remainingTime, timeAttackScore,context, isLoopingEnabled
    )
}
