package data

import java.util.prefs.Preferences

private val prefs = Preferences.userRoot().node("lessons-trainer")

class Solution(val percent: Int)

fun setCurrentLesson(lesson: Int) = prefs.putInt("currentLesson", lesson)

/** The ordinal of the lesson left open, -1 for none. */
fun getCurrentLesson() = prefs.getInt("currentLesson", -1)

fun storePercentValue(lesson: Int, percent: Int) = prefs.putInt("percent$lesson", percent)

/** Null when the lesson was never compared. */
fun solution(lesson: Int) = prefs.getInt("percent$lesson", -1).takeIf { it >= 0 }?.let(::Solution)

fun getUserName(): String? = System.getProperty("user.name")
