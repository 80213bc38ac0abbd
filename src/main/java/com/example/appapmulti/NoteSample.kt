package com.example.appapmulti

enum class GameMode { PRACTICE, TIME_ATTACK, SURVIVAL }

enum class AnswerFeedbackState { CORRECT, INCORRECT }

/** Una nota del juego: su nombre y su sonido. */
data class NoteSample(val name: String, val soundResId: Int)

/**
 * Seven notes, so TrainingScreen lays the answer buttons out in two rows of 4 and 3.
 */
val allNotes = listOf(
    NoteSample("C", R.raw.c), NoteSample("D", R.raw.d), NoteSample("E", R.raw.e), NoteSample("F", R.raw.f),
    NoteSample("G", R.raw.g), NoteSample("A", R.raw.a), NoteSample("B", R.raw.b)
)

/** Picks the next note, never the last one while another is active; keeps the session's answers. */
internal object NoteSelector {
    /**
     * Shared across screens because this is an object; reset clears it.
     */
    private var lastNote: NoteSample? = null
    val answers = mutableMapOf<String, MutableList<Boolean>>()

    /**
     * The last note is excluded unless it is the only one. With last C and notes [C, D], the
     * result is always D. An empty list throws NoSuchElementException.
     */
    fun next(activeNotes: List<NoteSample>): NoteSample =
        activeNotes.filter { it != lastNote }.ifEmpty { activeNotes }.random().also { lastNote = it }

    fun reset() {
        lastNote = null
        answers.clear()
    }
}
