/*
 * Runs one level of the animal memory game. It reads the requested difficulty from the launching
 * intent, builds a MemoryGame and a grid adapter for it, and sends each card tap through
 * updateGameWithFlip, which updates the moves and pairs labels and opens the congratulations
 * dialog on a win. A win raises the difficulty one step and starts MainActivity with the new
 * label, finishing this screen. The options menu restarts the board, picks a new size, or rates or
 * shares the app, and its confirmations go through showAlertDialog. A banner ad loads unless the
 * date saved when a banner was last closed equals today's.
 */
package com.cyreria.memorygame_animals

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.cyreria.memorygame_animals.models.BoardSize
import com.cyreria.memorygame_animals.models.MemoryGame
import com.cyreria.memorygame_animals.utils.CONGRAT_AUDIOS
import com.cyreria.memorygame_animals.utils.CONGRAT_IMGS
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class Level3Activity : AppCompatActivity() {

    private lateinit var clRoot: ConstraintLayout
    private lateinit var rvBoard: RecyclerView
    private lateinit var tvNumMoves: TextView
    private lateinit var tvNumPairs: TextView

    /**
     * Assigned only inside loadAdBanner, so it stays uninitialised on days when the banner is
     * skipped.
     */
    lateinit var mAdView : AdView

    /**
     * Read by setupBoard, the size dialog and increaseLevelDifficulty; it must be changed before
     * setupBoard is called for the new size to take effect.
     */
    private var boardSize: BoardSize = BoardSize.EASY

    /**
     * Replaced by a new instance on every setupBoard call, together with the adapter and the label
     * texts.
     */
    private lateinit var memoryGame: MemoryGame
    private lateinit var adapter: MemoryBoardAdapter


    companion object {
        private const val TAG = "Level3"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_action_bar)

        setContentView(R.layout.activity_level3)
        clRoot = findViewById(R.id.clRoot)
        rvBoard = findViewById(R.id.rvBoard)
        tvNumMoves = findViewById(R.id.tvNumMoves)
        tvNumPairs = findViewById(R.id.tvNumPairs)

        /* retrieve level board difficulty from main intent */
        // A missing extra keeps the EASY default. An unrecognised label also falls back to EASY.
        if (intent.hasExtra("boardSizeLabel")) {
            boardSize = when (intent.getStringExtra("boardSizeLabel")) {
                "EASY" -> BoardSize.EASY
                "HARD" -> BoardSize.HARD
                "MEDIUM" -> BoardSize.MEDIUM
                "NORMAL" -> BoardSize.NORMAL
                "EXTREME" -> BoardSize.EXTREME
                else-> BoardSize.EASY
            }
        }

        /* set up memory game view*/
        setupBoard()

        /* ads section */
        val currentDate: String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        // The date is compared as day-month-year text in the default locale, so the banner comes
        // back once the formatted date changes.
        if (!wasAdClickedToday(currentDate)) {
            loadAdBanner()
        }
        /*
        * end ads section
        * */
    }

    /* ADS SECTION */

    fun loadAdBanner() {
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The listener is attached after loadAd is issued. Only onAdClosed acts: it destroys and
        // hides the banner and saves today's date, so later onCreate calls skip loading for the
        // rest of that day.
        mAdView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdFailedToLoad(adError : LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed()
                mAdView.destroy()
                mAdView.visibility = View.INVISIBLE
                setDateClickedAd()
            }
        }
        }

    override fun onDestroy() {
        /* the banner is not loaded when an ad was already clicked today */
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    private fun wasAdClickedToday(currentDate: String): Boolean {
        val pref: String = "sharedPrefs"
        val sharedPref: SharedPreferences = getSharedPreferences(pref, Context.MODE_PRIVATE)
        // Plain string equality: a value saved on any other day, or no saved value, gives false,
        // and the banner loads.
        return sharedPref.getString("dateClicked", "") == currentDate
    }

    /**
     * Uses the same preferences file, key and date pattern as wasAdClickedToday; a change to any
     * of them here must be matched there, or the check never succeeds.
     */
    fun setDateClickedAd() {
        val pref: String = "sharedPrefs"
        val currentDate: String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val sharedPref: SharedPreferences = getSharedPreferences(pref, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("dateClicked", currentDate)
        editor.apply()
    }
//    * * * * * * * * * * * *
//    * END ADS SECTION
//    * * * * * * * * * * * *

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId)
        {
            R.id.mi_refresh ->
            {
                /* setup the same board size if the user haven't finished the current level yet */
                /* otherwise reinitialize game */
                when {
                    // Restarts without asking when the game is won or no move has been made.
                    // Otherwise it asks first, and Cancel leaves the running game untouched.
                    memoryGame.haveWonGame() || memoryGame.numMoves == 0 -> setupBoard()
                    else -> {
                        val message = getString(R.string.quit_current_game)
                        showAlertDialog(message,null,{ setupBoard() },{})
                    }
                }
                return true
            }
            R.id.mi_new_size ->
            {
                showNewSizeDialog()
                return true
            }
            R.id.mi_rate ->
            {
                ratePlayStore()
                return true
            }
            R.id.mi_share ->
            {
                shareApp()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    private fun shareApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.hey_check_app_share) + ": https://play.google.com/store/apps/details?id=com.cyreria.memorygame_animals"
        )
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
    }

    private fun ratePlayStore() {
        val rateAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyreria.memorygame_animals"))
        startActivity(rateAppIntent)
    }

    private fun showNewSizeDialog() {
        val newSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_board_size, null)
        val radioGroupNewSize = newSizeView.findViewById<RadioGroup>(R.id.radioGroup)

        /* set up current size radio option selected on dialog*/
        when (boardSize) {
            BoardSize.EASY -> radioGroupNewSize.check(R.id.rbEasy)
            BoardSize.NORMAL -> radioGroupNewSize.check(R.id.rbNormal)
            BoardSize.MEDIUM -> radioGroupNewSize.check(R.id.rbMedium)
            BoardSize.HARD -> radioGroupNewSize.check(R.id.rbHard)
            BoardSize.EXTREME -> radioGroupNewSize.check(R.id.rbExtreme)
        }

        /* show a dialog with new sizes choices */
        val message = getString(R.string.choose_new_size)
        showAlertDialog(message,newSizeView, {
            /* new board size */
            boardSize = when (radioGroupNewSize.checkedRadioButtonId) {
                R.id.rbEasy -> BoardSize.EASY
                R.id.rbNormal -> BoardSize.NORMAL
                R.id.rbMedium -> BoardSize.MEDIUM
                R.id.rbHard -> BoardSize.HARD
                else -> BoardSize.EXTREME /* boardSize is BoardSize.EXTREME*/
            }
            setupBoard()
        },{})
    }

    private fun showCongratulationsDialog() {
        val congratsView = LayoutInflater.from(this).inflate(R.layout.dialog_congratulations,null)

        val tvCongratulation = congratsView.findViewById<TextView>(R.id.tvCongratMessage)
        val gifCongratImgs = congratsView.findViewById<GifImageView>(R.id.gifCongratulations)

        tvCongratulation.text =
            getString(R.string.congratulations_ended_with) + " ("+ getString(R.string.moves)+ ": " +memoryGame.numMoves + ")"

        /* random congratulation gif img and audio */
        val gifImg = CONGRAT_IMGS.shuffled().take(1)
        gifCongratImgs.setImageDrawable(GifDrawable(resources, gifImg[0]))
        val congratAudios = CONGRAT_AUDIOS.shuffled().take(1)
        val mediaPlayer: MediaPlayer =  MediaPlayer.create(this, congratAudios[0])
        mediaPlayer.start()

        // Both buttons stop and release the player and move on to the next level, so a won board
        // is never replayed from this dialog.
        showAlertDialog("", congratsView,{
            mediaPlayer.stop()
            mediaPlayer.release()
            loadNextLevel()
        },{
            mediaPlayer.stop()
            mediaPlayer.release()
            loadNextLevel()
        })
    }

    private fun loadNextLevel() {
        /* increase level size/difficulty */
        increaseLevelDifficulty()
        // The difficulty is raised before its label goes into the extra, so MainActivity receives
        // the next size. finish() removes this screen from the back stack.
        val nextLevelIntent = Intent(this, MainActivity::class.java)
        nextLevelIntent.putExtra("boardSizeLabel", boardSize.getBoardSizeLabel())
        startActivity(nextLevelIntent)
        finish()
    }

    private fun increaseLevelDifficulty() {
        // Steps one size up; for example, MEDIUM becomes HARD, and EXTREME wraps back to EASY.
        boardSize = when (boardSize) {
            BoardSize.EASY -> BoardSize.NORMAL
            BoardSize.NORMAL -> BoardSize.MEDIUM
            BoardSize.MEDIUM -> BoardSize.HARD
            BoardSize.HARD -> BoardSize.EXTREME
            else-> BoardSize.EASY /* reset to easy if boardSize is BoardSize.EXTREME*/
        }
    }

    private fun showAlertDialog(title:String, view: View?,
                                positiveClickListener: View.OnClickListener,
                                cancelClickListener: View.OnClickListener) {
        // Back press and outside touches cannot close the dialog, so only the two buttons do. Both
        // listeners are called with a null view, so they must not use their argument.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(view)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                cancelClickListener.onClick(null)
            }
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                positiveClickListener.onClick(null)
            }
            .show()
    }


    private fun setupBoard() {
        /* set up dynamic text views */
        when (boardSize) {
            BoardSize.EASY ->{
                tvNumMoves.text = getString(R.string.easy) + ": 4 x 2"
                tvNumPairs.text = getString(R.string.pairs) + ": 0 / 4"
            }
            BoardSize.NORMAL ->{
                tvNumMoves.text = getString(R.string.normal) + ": 4 x 3"
                tvNumPairs.text = getString(R.string.pairs) + ": 0 / 6"
            }
           BoardSize.MEDIUM ->{
               tvNumMoves.text = getString(R.string.medium) + ": 5 x 4"
               tvNumPairs.text = getString(R.string.pairs) + ": 0 / 10"
           }
            BoardSize.HARD ->{
                tvNumMoves.text = getString(R.string.hard) + ": 6 x 4"
                tvNumPairs.text = getString(R.string.pairs) + ": 0 / 12"
            }
            BoardSize.EXTREME ->{
                tvNumMoves.text = getString(R.string.extreme) + ": 8 x 5"
                tvNumPairs.text = getString(R.string.pairs) + ": 0 / 20"
            }
        }
        // Resets the colour left over from a previous game, which updateGameWithFlip may have
        // shifted toward the full colour.
        tvNumPairs.setTextColor(ContextCompat.getColor(this, R.color.color_progress_none))
        memoryGame = MemoryGame(boardSize)

        // The adapter gets memoryGame.cards itself, and changes made by flipCard show up when the
        // grid is rebound.
        adapter = MemoryBoardAdapter(
            this,
            boardSize,
            memoryGame.cards,
            object:
                MemoryBoardAdapter.CardClickListener {
                override fun onCardClicked(position: Int) {
                    updateGameWithFlip(position)
                }
            })
        rvBoard.adapter = adapter
        rvBoard.setHasFixedSize(true)
        // The grid's span count is the board width, so each row holds one board row.
        rvBoard.layoutManager = GridLayoutManager(this, boardSize.getWidth())
    }


    /* * * * * * * * * * * *
    * GAMES  LOGIC FUNCTIONS
    * * * * * * * * * * * *
    */
    private fun updateGameWithFlip(position: Int) {

        /* error checking */
        if (memoryGame.haveWonGame()) {
            return
        }
        if (memoryGame.isCardFaceUp(position)) {
            return
        }

        /* actually flip the card */
        if (memoryGame.flipCard(position)) {
            /* player found a match */
            Log.i(TAG, "Found a Match! Num Pairs found: ${memoryGame.numPairsFound}")
            // Each match gets its own player, which releases itself when playback completes.
            val mediaPlayer = MediaPlayer.create(this, R.raw.card_match)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()

            // The text colour moves linearly from the none colour to the full colour with the
            // share of pairs found. For NORMAL with 6 pairs, 3 found gives 0.5, which is halfway
            // between the two colours.
            val color = ArgbEvaluator().evaluate(
                memoryGame.numPairsFound.toFloat() / boardSize.getNumPairs(),
                ContextCompat.getColor(this, R.color.color_progress_none),
                ContextCompat.getColor(this, R.color.color_progress_full)
            ) as Int
            tvNumPairs.setTextColor(color)
            tvNumPairs.text = getString(R.string.pairs) + ": ${memoryGame.numPairsFound} / ${boardSize.getNumPairs()}"
            // Checked only inside the match branch, since only a new pair can complete the board.
            if (memoryGame.haveWonGame()) {
                showCongratulationsDialog()
            }
        }
        // Runs after every accepted flip, matched or not, and replaces the level name shown by
        // setupBoard.
        tvNumMoves.text = getString(R.string.moves) + ": ${memoryGame.numMoves}"
        // The whole grid is rebound because this method does not track which positions changed.
        adapter.notifyDataSetChanged()
    }
}
