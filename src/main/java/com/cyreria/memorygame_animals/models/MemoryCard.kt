package com.cyreria.memorygame_animals.models

/**
 * Both flags default to false, so a new card starts face down and unmatched.
 */
data class MemoryCard(
    val identifier: Int,
    var isFaceUp: Boolean = false,
    var isMatched: Boolean = false // Indica si ya se encontro la pareja
)
