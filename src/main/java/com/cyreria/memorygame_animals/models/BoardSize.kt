/*
 * Each difficulty level fixes a card count; the column width is chosen per level, rows are cards
 * divided by width, and pairs are half the cards.
 */
package com.cyreria.memorygame_animals.models

enum class BoardSize(val numCards: Int) {
    EASY(8),
    NORMAL(12),
    MEDIUM(20),
    HARD(24),
    EXTREME(40);

    fun getBoardSizeLabel(): String {
        return when(this) {
            EASY -> "EASY"
            NORMAL -> "NORMAL"
            MEDIUM -> "MEDIUM"
            HARD -> "HARD"
            EXTREME -> "EXTREME"
        }
    }

    fun getWidth(): Int {
        return when(this) {
            EASY -> 2
            NORMAL -> 3
            MEDIUM -> 4
            HARD -> 4
            EXTREME -> 5
        }
    }

    fun getHeight(): Int {
        // Each count divides evenly by its width, for example EXTREME: 40 / 5 = 8 rows.
        return numCards / getWidth()
    }

    fun getNumPairs(): Int {
        return numCards/ 2
    }
}
