/*
 * Holds one round's state: the dealt cards, the move and pair counters, and the first card of the
 * turn in progress. Every flipCard call is one move. The calls alternate between opening a turn,
 * which first turns the last miss face down, and closing it with a match check. haveWonGame
 * compares the pairs found with the board's pair count.
 */
package com.cyreria.memorygame_animals.models

import com.cyreria.memorygame_animals.utils.CARD_IMGS

/**
 * The cards hold numPairs images picked at random from CARD_IMGS, each twice, in shuffled order.
 */
class MemoryGame(private val boardSize: BoardSize) {

    val cards: List<MemoryCard>
    var numPairsFound = 0
        private set
    var numMoves = 0
        private set

    // Position of the first card of the current turn, or null between turns.
    private var indexOfSingleSelectedCard: Int? = null

    init {
        // take returns at most CARD_IMGS.size images, so a board can use no more pairs than there
        // are images.
        val chosenImages = CARD_IMGS.shuffled().take(boardSize.getNumPairs())
        cards = (chosenImages + chosenImages).shuffled().map { MemoryCard(it) }
    }

    fun flipCard(position: Int): Boolean {
        // Every call counts as a move. The game rejects no position, so the caller decides which
        // taps reach it.
        numMoves++
        val card = cards[position]
        var foundMatch = false
        val firstPosition = indexOfSingleSelectedCard
        if (firstPosition == null) {
            // First card of a turn: the last turn's unmatched cards go face down.
            restoreCards()
            indexOfSingleSelectedCard = position
        } else {
            foundMatch = checkForMatch(firstPosition, position)
            indexOfSingleSelectedCard = null
        }
        // The card is turned up after the check, so a mismatched pair stays visible until the next
        // turn's first flip calls restoreCards.
        card.isFaceUp = true
        return foundMatch
    }

    private fun checkForMatch(position1: Int, position2: Int): Boolean {
        if (cards[position1].identifier != cards[position2].identifier) {
            return false
        }
        cards[position1].isMatched = true
        cards[position2].isMatched = true
        numPairsFound++
        return true
    }

    /**
     * Matched cards are skipped, so found pairs stay face up for the rest of the round.
     */
    private fun restoreCards() {
        for (card in cards) {
            if (!card.isMatched) {
                card.isFaceUp = false
            }
        }
    }

    fun isCardFaceUp(position: Int): Boolean {
        return cards[position].isFaceUp
    }

    fun haveWonGame(): Boolean {
        return numPairsFound == boardSize.getNumPairs()
    }
}
