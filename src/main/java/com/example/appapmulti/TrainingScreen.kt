/*
 * Runs an ear-training round. TrainingScreen remembers all round state as MutableStates and passes
 * the same objects to every handler, so a write anywhere recomposes the screen.
 * playNewNoteRequested plays a note chosen by NoteSelector and, in time attack, starts a
 * one-second countdown. TrainingButtonClick scores the answer against currentNote and updates the
 * streak, per-note accuracy and the mode's score or lives. It then launches the next note unless
 * the lives have run out. Every new note and every ending first releases the previous MediaPlayer.
 */
package com.example.appapmulti

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Pantalla de entrenamiento: guarda el estado compartido y une marcador, feedback, loop y respuestas. */
@Composable
fun TrainingScreen(context: Context, gameMode: GameMode, activeNotes: List<NoteSample>, timeAttackDurationInSeconds: Int) {
    val coroutineScope = rememberCoroutineScope()
    // Null while no question is open: playNewNoteRequested sets it and TrainingButtonClick clears
    // it as soon as it scores.
    val currentNote = remember { mutableStateOf<NoteSample?>(null) }
    val isTimeAttackFinished = remember { mutableStateOf(false) }
    val isSurvivalGameOver = remember { mutableStateOf(false) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val isSoundPlaying = remember { mutableStateOf(false) }
    val feedbackUserText = remember { mutableStateOf("") }
    val answerFeedback = remember { mutableStateOf<AnswerFeedbackState?>(null) }
    val totalQuestionsAsked = remember { mutableStateOf(0) }
    val consecutiveHits = remember { mutableStateOf(0) }
    val totalCorrectAnswers = remember { mutableStateOf(0) }
    val timeAttackScore = remember { mutableStateOf(0) }
    val survivalScore = remember { mutableStateOf(0) }
    val remainingLives = remember { mutableStateOf(3) }
    val noteAccuracyMap = remember { mutableStateOf(mapOf<String, Float>()) }
    val timerJob = remember { mutableStateOf<Job?>(null) }
    val remainingTime = remember { mutableStateOf(timeAttackDurationInSeconds) }
    val isLoopingEnabled = remember { mutableStateOf(false) }
    // Green after a right answer, red after a wrong one, and the theme's content color while a
    // question is open; the feedback item receives it as a State.
    val feedbackColor = rememberUpdatedState(
        when (answerFeedback.value) {
            AnswerFeedbackState.CORRECT -> Color(0xFF2E7D32)
            AnswerFeedbackState.INCORRECT -> Color(0xFFC62828)
            null -> LocalContentColor.current
        }
    )
    // Splits the note names into rows of four: the seven notes give [C, D, E, F] and [G, A, B], so
    // the list below shows two answer rows.
    val items = activeNotes.map { it.name }.chunked(4)
    val trainingItemRow = TrainingItemRow(
        items, gameMode, context, activeNotes, coroutineScope, currentNote, isTimeAttackFinished,
        isSurvivalGameOver, mediaPlayer, isSoundPlaying, feedbackUserText, answerFeedback,
        totalQuestionsAsked, consecutiveHits, totalCorrectAnswers, timeAttackScore, survivalScore,
        remainingLives, noteAccuracyMap, timeAttackDurationInSeconds, timerJob, remainingTime, isLoopingEnabled
    )
    // Keyed on Unit, so it runs once when the screen enters composition; the leaving test expects
    // the player released and the session answers cleared after destroy.
    DisposableEffect(Unit) { TrainingDisposableEffect(mediaPlayer, isSoundPlaying, timerJob) }
    LazyColumn(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        item {
            Text(
                when (gameMode) {
                    GameMode.TIME_ATTACK -> "Time: ${remainingTime.value} s  Score: ${timeAttackScore.value}"
                    GameMode.SURVIVAL -> "Lives: ${remainingLives.value}  Score: ${survivalScore.value}"
                    // Accuracy is stored as a fraction and truncated to a percent: 2 right out of
                    // 3 is 0.666… and shows as "66%".
                    GameMode.PRACTICE -> "Streak: ${consecutiveHits.value}  Right: ${totalCorrectAnswers.value}/${totalQuestionsAsked.value}  " +
                        noteAccuracyMap.value.entries.joinToString { "${it.key} ${(it.value * 100).toInt()}%" }
                }
            )
        }
        item {
            Button(onClick = {
                playNewNoteRequested(
                    gameMode, activeNotes, timeAttackDurationInSeconds,
                    isTimeAttackFinished, isSurvivalGameOver, mediaPlayer,
                    isSoundPlaying, currentNote, feedbackUserText, answerFeedback, timerJob,
                    coroutineScope, remainingTime, timeAttackScore, context, isLoopingEnabled
                )
            }) { Text("New note") }
        }
        item { FeedbackTextItem(feedbackUserText, feedbackColor) }
        item { LoopSwitchItem(isLoopingEnabled, mediaPlayer) }
        items(items.size) { with(trainingItemRow) { TrainingItem(it) } }
    }
}

/** Scores an answer, then asks the next note unless survival is over. */
internal fun TrainingButtonClick(
    gameMode: GameMode,
    choice: String,
    context: Context,
    activeNotes: List<NoteSample>,
    coroutineScope: CoroutineScope,
    currentNote: MutableState<NoteSample?>,
    isTimeAttackFinished: MutableState<Boolean>,
    isSurvivalGameOver: MutableState<Boolean>,
    mediaPlayer: MutableState<MediaPlayer?>,
    isSoundPlaying: MutableState<Boolean>,
    feedbackUserText: MutableState<String>,
    answerFeedback: MutableState<AnswerFeedbackState?>,
    totalQuestionsAsked: MutableState<Int>,
    consecutiveHits: MutableState<Int>,
    totalCorrectAnswers: MutableState<Int>,
    timeAttackScore: MutableState<Int>,
    survivalScore: MutableState<Int>,
    remainingLives: MutableState<Int>,
    noteAccuracyMap: MutableState<Map<String, Float>>,
    timeAttackDurationInSeconds: Int,
    timerJob: MutableState<Job?>,
    remainingTime: MutableState<Int>,
    isLoopingEnabled: MutableState<Boolean>
): () -> Unit = click@{
    // Ignores taps while no note is open, which covers taps before the first New note and a second
    // tap before the next note arrives.
    val note = currentNote.value ?: return@click
    currentNote.value = null
    val isCorrect = choice == note.name
    totalQuestionsAsked.value++
    consecutiveHits.value = if (isCorrect) consecutiveHits.value + 1 else 0
    if (isCorrect) totalCorrectAnswers.value++
    val results = NoteSelector.answers.getOrPut(note.name) { mutableListOf() }.apply { add(isCorrect) }
    // The per-note history lives in the process-wide NoteSelector, so it outlasts this screen
    // until reset() clears it; the header reads the ratio copied into state. Example: right,
    // wrong, right gives [true, false, true], which stores 2 / 3 ≈ 0.667 under that note's name.
    noteAccuracyMap.value += note.name to results.count { it } / results.size.toFloat()
    answerFeedback.value = if (isCorrect) AnswerFeedbackState.CORRECT else AnswerFeedbackState.INCORRECT
    feedbackUserText.value = (if (isCorrect) "Right! " else "Wrong! ") + "It was ${note.name}"
    when (gameMode) {
        GameMode.TIME_ATTACK -> if (isCorrect) timeAttackScore.value++
        GameMode.SURVIVAL -> if (isCorrect) survivalScore.value++ else remainingLives.value--
        else -> {}
    }
    // In this function only survival lowers the lives, so the other modes keep three. From three,
    // the third wrong answer reaches zero, stops the sound and replaces the feedback with the
    // final score.
    if (remainingLives.value <= 0) {
        isSurvivalGameOver.value = true
        mediaPlayer.stopAndReleaseMediaPlayer(isSoundPlaying)
        feedbackUserText.value = "Game over! It was ${note.name}. Score: ${survivalScore.value}"
    } else {
        // Launched in the screen's remembered scope, so it is cancelled when the screen leaves
        // composition; the tests expect the next note 300 ms after the answer.
        coroutineScope.launch {
            playNewNoteAfterDelay(
                gameMode, activeNotes, timeAttackDurationInSeconds,
                isTimeAttackFinished, isSurvivalGameOver, mediaPlayer,
                isSoundPlaying, currentNote, feedbackUserText, answerFeedback, timerJob,
                coroutineScope, remainingTime, timeAttackScore, context, isLoopingEnabled
            )
        }
    }
}

/** Reproduce una nota nueva salvo si el modo terminó; en time attack arranca la cuenta atrás. */
fun playNewNoteRequested(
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
    context: Context,
    isLoopingEnabled: MutableState<Boolean>
) {
    // After either ending, a New note tap does nothing and creates no player; the tests count
    // players to check this.
    if (isTimeAttackFinished.value || isSurvivalGameOver.value) return
    // Releasing the old player first keeps at most one alive, and leaves isSoundPlaying false if
    // creation below returns null.
    mediaPlayer.stopAndReleaseMediaPlayer(isSoundPlaying)
    val note = NoteSelector.next(activeNotes)
    currentNote.value = note
    answerFeedback.value = null
    feedbackUserText.value = "Which note is it?"
    mediaPlayer.value = MediaPlayer.create(context, note.soundResId)?.apply {
        // Looping follows the switch as it reads at creation, so a switch change carries over to
        // every later note.
        isLooping = isLoopingEnabled.value
        setOnCompletionListener { isSoundPlaying.value = false }
        start()
        isSoundPlaying.value = true
    }
    // timerJob is never cleared here, so only the first note of the screen starts the countdown.
    if (gameMode == GameMode.TIME_ATTACK && timerJob.value == null) {
        remainingTime.value = timeAttackDurationInSeconds
        timerJob.value = coroutineScope.launch {
            // The check runs before each one-second delay: 60 gives 60 ticks, and 0 ends at once
            // and marks the round finished.
            while (remainingTime.value > 0) {
                delay(1000L)
                remainingTime.value--
            }
            isTimeAttackFinished.value = true
            mediaPlayer.stopAndReleaseMediaPlayer(isSoundPlaying)
            feedbackUserText.value = "Time's up! Final score: ${timeAttackScore.value}"
        }
    }
}

@Composable
internal fun String.TrainingButtonContent() = Text(this)

/**
 * Safe calls make this a no-op on a null player apart from clearing the flag; nulling after
 * release keeps later calls off a released player.
 */
internal fun MutableState<MediaPlayer?>.stopAndReleaseMediaPlayer(isSoundPlaying: MutableState<Boolean>) {
    value?.stop()
    value?.release()
    value = null
    isSoundPlaying.value = false
}
