/*
 * Tears down training state when the surrounding composable effect is disposed: it hands the
 * player and sound flag to stopAndReleaseMediaPlayer, cancels any timer job, then resets
 * NoteSelector.
 */
package com.example.appapmulti

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class TrainingDisposableEffect(
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val isSoundPlaying: MutableState<Boolean>,
    private val timerJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.stopAndReleaseMediaPlayer(isSoundPlaying)
        timerJob.value?.cancel()
        NoteSelector.reset()
    }

}
