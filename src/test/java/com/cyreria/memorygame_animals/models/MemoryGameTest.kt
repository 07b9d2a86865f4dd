/*
 * Plain JVM tests of MemoryGame's rules for dealing, matching, turning misses face down and
 * winning. Pair positions are found from the identifiers, as a player with perfect memory would
 * know them. Every flip is therefore chosen on purpose, and the shuffled deal cannot change any
 * result.
 */
package com.cyreria.memorygame_animals.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MemoryGameTest {

    // Positions of each pair, in the order the identifiers first appear.
    private fun pairsOf(game: MemoryGame) =
        game.cards.indices.groupBy { game.cards[it].identifier }.values.toList()

    @Test
    fun newGameDealsEachImageTwiceFaceDown() {
        // Every size is dealt, up to EXTREME, which uses all 20 images.
        for (boardSize in BoardSize.values()) {
            val game = MemoryGame(boardSize)
            assertEquals(boardSize.numCards, game.cards.size)
            val pairs = pairsOf(game)
            assertEquals(boardSize.getNumPairs(), pairs.size)
            assertTrue(pairs.all { it.size == 2 })
            assertTrue(game.cards.none { it.isFaceUp || it.isMatched })
            assertEquals(0, game.numMoves)
            assertEquals(0, game.numPairsFound)
        }
    }

    @Test
    fun matchingSecondFlipMarksBothAndCountsThePair() {
        val game = MemoryGame(BoardSize.EASY)
        val (first, second) = pairsOf(game)[0]
        // The first flip of a turn never reports a match, even when its twin is flipped next.
        assertFalse(game.flipCard(first))
        assertTrue(game.flipCard(second))
        assertTrue(game.cards[first].isMatched && game.cards[second].isMatched)
        assertTrue(game.isCardFaceUp(first) && game.isCardFaceUp(second))
        assertEquals(1, game.numPairsFound)
        assertEquals(2, game.numMoves)
    }

    @Test
    fun mismatchStaysUpUntilTheNextFlipTurnsItDown() {
        val game = MemoryGame(BoardSize.EASY)
        val pairs = pairsOf(game)
        // A pair is matched first so that the later restoreCards has a matched pair it must leave
        // up.
        game.flipCard(pairs[0][0])
        game.flipCard(pairs[0][1])

        // These two flips are a miss: both stay face up and neither is marked matched.
        assertFalse(game.flipCard(pairs[1][0]))
        assertFalse(game.flipCard(pairs[2][0]))
        assertTrue(game.isCardFaceUp(pairs[1][0]) && game.isCardFaceUp(pairs[2][0]))
        assertFalse(game.cards[pairs[1][0]].isMatched)

        // This flip opens a turn, so the miss is turned down first; five flips so far make five
        // moves.
        assertFalse(game.flipCard(pairs[3][0]))
        assertFalse(game.isCardFaceUp(pairs[1][0]))
        assertFalse(game.isCardFaceUp(pairs[2][0]))
        assertTrue(game.isCardFaceUp(pairs[3][0]))
        // The pair found earlier stays face up.
        assertTrue(game.isCardFaceUp(pairs[0][0]) && game.isCardFaceUp(pairs[0][1]))
        assertEquals(5, game.numMoves)
        assertEquals(1, game.numPairsFound)
    }

    @Test
    fun lastPairWinsTheGame() {
        val game = MemoryGame(BoardSize.NORMAL)
        // NORMAL has 6 pairs, so flipping both cards of each pair wins in 12 moves with no misses.
        // The check before each pair proves the win comes only with the last one.
        for (pair in pairsOf(game)) {
            assertFalse(game.haveWonGame())
            game.flipCard(pair[0])
            game.flipCard(pair[1])
        }
        assertTrue(game.haveWonGame())
        assertEquals(6, game.numPairsFound)
        assertEquals(12, game.numMoves)
    }
}
