/*
 * Resource id lists that the game and the win screen draw from: card faces, congratulation images
 * and congratulation sounds.
 */
package com.cyreria.memorygame_animals.utils

import com.cyreria.memorygame_animals.R

// One image per pair of the largest board (EXTREME: 20 pairs).
val CARD_IMGS = listOf(
    R.drawable.card_01, R.drawable.card_02, R.drawable.card_03, R.drawable.card_04, R.drawable.card_05,
    R.drawable.card_06, R.drawable.card_07, R.drawable.card_08, R.drawable.card_09, R.drawable.card_10,
    R.drawable.card_11, R.drawable.card_12, R.drawable.card_13, R.drawable.card_14, R.drawable.card_15,
    R.drawable.card_16, R.drawable.card_17, R.drawable.card_18, R.drawable.card_19, R.drawable.card_20
)

val CONGRAT_IMGS = listOf(R.drawable.congrat_1, R.drawable.congrat_2, R.drawable.congrat_3)

/**
 * GameScreensTest registers every entry here with ShadowMediaPlayer, so any sound added here is
 * covered there as well.
 */
val CONGRAT_AUDIOS = listOf(R.raw.congrat_1, R.raw.congrat_2, R.raw.congrat_3)
