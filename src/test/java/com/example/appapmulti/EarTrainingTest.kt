/*
 * Drives the app end to end under Robolectric. Each test builds MainActivity, taps by sending
 * pointer events to the scene that setContent stored, and finds text through semantics nodes.
 * Hooks on ShadowMediaPlayer let each MediaPlayer play and record it in creation order, so the
 * tests know which note sounds and how many notes started. Delays and the countdown run by
 * advancing the main looper's clock.
 */
package com.example.appapmulti

import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/** Plays from MainActivity through its scene; Robolectric's clock runs the delays. */
@RunWith(RobolectricTestRunner::class)
class EarTrainingTest {
    private val players = mutableListOf<MediaPlayer>()
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val scene get() = activity.get().scene!!

    @Before
    fun mediaHost() {
        // Gives every resource a 1000 ms duration and no preparation delay, so MediaPlayer.create
        // succeeds for each note.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /**
     * Maps the newest player's resource back to its note name.
     */
    private fun playing() = allNotes.first { it.soundResId == shadowOf(players.last()).sourceResId }.name

    private fun wrong() = allNotes.first { it.name != playing() }.name

    /**
     * Renders first so the semantics tree reflects the latest state before it is searched.
     */
    private fun node(test: (SemanticsConfiguration) -> Boolean) = scene.render().let {
        scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }.first { test(it.config) }
    }

    private fun find(text: String) = node { it.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }

    private fun isDisabled(text: String) = SemanticsProperties.Disabled in find(text).config

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun click(node: SemanticsNode, wait: Long) {
        val center = node.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, center)
        scene.sendPointerEvent(PointerEventType.Release, center)
        idle(wait)
    }

    private fun answer(choice: String, wait: Long = 300) = click(find(choice), wait)

    /**
     * Checks that the note buttons are disabled before any note is asked, then requests the first
     * note.
     */
    private fun open(mode: String) {
        answer(mode, 0)
        assertTrue(isDisabled("C"))
        answer("New note", 0)
    }

    /** The start command: picks a mode, asks a note and writes the screen to target/main.png. */
    @Test
    fun start() {
        open(System.getProperty("mode", "PRACTICE"))
        (allNotes.map { it.name } + "Which note is it?").forEach { find(it) }
        File("target/main.png").writeBytes(scene.render().encodeToData()!!.bytes)
    }

    @Test
    fun answerNamesTheNoteThenADifferentNotePlays300msLater() {
        open("PRACTICE")
        val first = playing()
        assertTrue(players.last().isPlaying)
        // At 299 ms the next note hasn't started, so only the first player exists. One more
        // millisecond starts it, and repeating the old answer is then wrong because the selector
        // never repeats a note among seven.
        answer(first, 299)
        find("Right! It was $first")
        assertEquals(1, players.size)
        idle(1)
        answer(first, 0)
        find("Wrong! It was ${playing()}")
    }

    @Test
    fun practiceCountsStreakAndShares() {
        open("PRACTICE")
        val first = playing()
        answer(first)
        val second = playing()
        answer(wrong())
        find("Streak: 0  Right: 1/2  $first 100%, $second 0%")
    }

    @Test
    fun timeAttackEndsAtZero() {
        open("TIME_ATTACK")
        answer(playing())
        // Trace: open plays note 1, and each right answer plays another after 300 ms, so three
        // players exist. The 60 s wait runs out the clock, which releases the third player and
        // blocks the final New note.
        answer(playing(), 60_000)
        find("Time's up! Final score: 2")
        assertTrue(isDisabled("C"))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        answer("New note")
        assertEquals(3, players.size)
    }

    @Test
    fun survivalEndsWhenTheLivesAreGone() {
        open("SURVIVAL")
        answer(playing())
        // One right answer and then three wrong ones leave zero lives after four players; the last
        // wrong answer starts none.
        repeat(3) { answer(wrong()) }
        find("Lives: 0  Score: 1")
        assertTrue(isDisabled("C"))
        answer("New note")
        assertEquals(4, players.size)
    }

    @Test
    fun loopSwitchReachesThePlayingAndLaterPlayers() {
        open("PRACTICE")
        click(node { SemanticsProperties.ToggleableState in it }, 0)
        assertTrue(players.last().isLooping)
        answer(playing())
        assertTrue(players.last().isLooping)
    }

    @Test
    fun leavingTheScreenReleasesThePlayerAndResetsTheSession() {
        open("TIME_ATTACK")
        answer(playing())
        activity.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        assertTrue(NoteSelector.answers.isEmpty())
    }
}
