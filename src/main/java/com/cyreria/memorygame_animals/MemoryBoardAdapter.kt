/*
 * Feeds a RecyclerView grid with one square image button per card and reports each tap back
 * through CardClickListener as an adapter position. Each holder is sized from the parent's
 * measured size when it is created. bind then shows the card's face or its back, dims matched
 * cards and sets the click. The adapter only reads cards, so whoever changes a card's state must
 * notify the adapter before the bound holders will show the change.
 */
package com.cyreria.memorygame_animals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.cyreria.memorygame_animals.models.BoardSize
import com.cyreria.memorygame_animals.models.MemoryCard
import kotlin.math.min

class MemoryBoardAdapter(
    private val context: Context,
    private val boardSize: BoardSize,
    private val cards: List<MemoryCard>,
    private val cardClickListener: CardClickListener
) : RecyclerView.Adapter<MemoryBoardAdapter.ViewHolder>() {

    companion object {
        /**
         * Margins are in pixels because setMargins takes raw pixels, so neighbouring cards sit 8
         * px apart on each axis.
         */
        private const val MARGIN_SIZE = 4
    }

    /**
     * The host screen implements this and gets positions that index straight into cards.
     */
    interface CardClickListener {
        fun onCardClicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Square cards sized so that all getWidth() columns and getHeight() rows fit the board.
        val cardWidth = parent.width / boardSize.getWidth() - (2 * MARGIN_SIZE)
        // Example: a 1000 x 1200 px parent with 2 columns and 4 rows gives 1000/2-8 = 492 and
        // 1200/4-8 = 292, so each card is 292 px square. Integer division drops any remainder, and
        // the parent must already be laid out.
        val cardHeight = parent.height / boardSize.getHeight() - (2 * MARGIN_SIZE)
        val cardSideLength = min(cardWidth, cardHeight)
        val view = LayoutInflater.from(context).inflate(R.layout.memory_card, parent, false)
        // The cast holds because inflating with the parent and attachToRoot false gives the root
        // the RecyclerView's own layout params, which extend MarginLayoutParams.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = cardSideLength
        layoutParams.height = cardSideLength
        layoutParams.setMargins(MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE, MARGIN_SIZE)
        return ViewHolder(view)
    }

    /**
     * The count comes from the board size rather than cards.size, so cards must hold at least
     * numCards entries or bind fails when it indexes.
     */
    override fun getItemCount() = boardSize.numCards

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageButton = itemView.findViewById<ImageButton>(R.id.imageButton)

        fun bind(position: Int) {
            val memoryCard = cards[position]
            // identifier is used directly as a drawable resource id, since MemoryGame deals its
            // identifiers from CARD_IMGS.
            imageButton.setImageResource(if (memoryCard.isFaceUp) memoryCard.identifier else R.drawable.card_back)
            // Matched cards are dimmed, so the pairs already found stand apart.
            imageButton.alpha = if (memoryCard.isMatched) .4f else 1.0f
            // Each bind replaces the previous listener, so a recycled holder reports the position
            // it now shows.
            imageButton.setOnClickListener {
                cardClickListener.onCardClicked(position)
            }
        }
    }
}
