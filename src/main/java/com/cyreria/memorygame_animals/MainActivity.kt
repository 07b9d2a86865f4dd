/*
 * Runs one round of a card-matching memory game on a grid whose size comes from an intent extra,
 * and shows a banner ad unless the stored ad date equals today. onCreate resolves the size and
 * calls setupBoard, which builds a MemoryGame and a MemoryBoardAdapter that share the game's cards
 * list. Card taps come back through updateGameWithFlip, which updates the game, the header texts,
 * the progress colour and the adapter. A win opens a congratulations dialog whose buttons raise
 * the size one step and hand it to Level3Activity as a label before this activity finishes.
 */
package com.cyreria.memorygame_animals

import android.animation.ArgbEvaluator
import android.content.Intent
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
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * These views are bound in onCreate after setContentView, and setupBoard writes to the two
     * TextViews, so neither may be used before that binding.
     */
    private lateinit var rvBoard: RecyclerView
    private lateinit var tvNumMoves: TextView
    private lateinit var tvNumPairs: TextView
    private lateinit var clRoot: ConstraintLayout

    //Global
    private lateinit var memoryGame: MemoryGame
    /**
     * Replaced by a new instance on every setupBoard call, so updateGameWithFlip always refreshes
     * the adapter of the current board.
     */
    private lateinit var adapter: MemoryBoardAdapter
    /**
     * Current difficulty, which drives the header texts, the pair total, the grid column count and
     * the size sent on to the next level.
     */
    private var boardSize: BoardSize = BoardSize.EASY

    //AD
    lateinit var mAdView: AdView

    companion object {
        private const val TAG = "MainActivity"

    }

    /**
     * Order matters: views must be found before setupBoard runs, because it writes to tvNumMoves
     * and tvNumPairs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setTitle(R.string.title_action_bar)
        setContentView(R.layout.activity_main)

        clRoot = findViewById(R.id.clRoot)
        rvBoard = findViewById(R.id.rvBoard)
        tvNumMoves = findViewById(R.id.tvNumMoves)
        tvNumPairs = findViewById(R.id.tvNumPairs)

        // Obtain the Extras
        // Without the extra, boardSize keeps its EASY default. An unrecognised label also falls
        // back to EASY.
        if (intent.hasExtra("boardSizeLabel")) {
            // getStringExtra can return null, and a null label reaches the else branch, which
            // gives EASY.
            val label = intent.getStringExtra("boardSizeLabel")
            //First that we need to know is to what Label belongs
            when (label) {
                "MEDIUM" -> boardSize = BoardSize.MEDIUM
                "NORMAL" -> boardSize = BoardSize.NORMAL
                "EXTREME" -> boardSize = BoardSize.EXTREME
                "EASY" -> boardSize = BoardSize.EASY
                "HARD" -> boardSize = BoardSize.HARD
                else -> boardSize = BoardSize.EASY
            }
        }

        setupBoard()

        // Same pattern as setDateClickedAd, which is required because the check compares the two
        // formatted strings exactly.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = sdf.format(Date())

        // When the banner is skipped, mAdView stays uninitialised, which is why onDestroy checks
        // it before use.
        if (!wasAdClickedToday(currentDate))
            loadAdBanner()
    }

    fun loadAdBanner(){
        // The completion callback is empty, and the ad request below is sent without waiting for
        // initialisation to finish.
        MobileAds.initialize(this) {}
        // Gets the ad view defined in the layout
        mAdView = findViewById(R.id.adView)

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest)

        // The listener is attached after loadAd has already been called; only onAdClosed does
        // anything.
        mAdView.adListener = object : AdListener() {
            override fun onAdClicked() {
            }

            // Destroys and hides the banner and stores today's date, so later launches on the same
            // day skip loadAdBanner.
            override fun onAdClosed() {
                super.onAdClosed()
                mAdView.destroy()
                // INVISIBLE rather than GONE, so the banner's space stays in the layout.
                mAdView.visibility = View.INVISIBLE
                setDateClickedAd()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
            }

            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }
        }
    }

    //Destroy banner ad
    override fun onDestroy() {
        //Destroy AD Banner (only loaded when no ad was clicked today)
        if (::mAdView.isInitialized) {
            // Guards against the uninitialised lateinit property, which would throw if the banner
            // was never loaded.
            mAdView.destroy()
        }
        super.onDestroy()
    }

    private fun wasAdClickedToday(currentDate: String): Boolean {
        // Reads the date saved by setDateClickedAd; a date from any earlier day differs from
        // today's string, so the banner loads again.
        val sp = getSharedPreferences("sharedPrefs", MODE_PRIVATE)
        val readDateClicked = sp.getString("dateClicked", "")

        return readDateClicked == currentDate
    }

    fun setDateClickedAd(){

        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = sdf.format(Date())

        val sp = getSharedPreferences("sharedPrefs", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("dateClicked", currentDate)
        // apply writes the preference in the background without blocking the UI thread.
        editor.apply()
    }

    //Menu Options
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //get the menu bar
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mi_refresh -> {
                // Setup the same board again
                if (memoryGame.numMoves > 0 && !memoryGame.haveWonGame()) {
                    val message = getString(R.string.quit_current_game)
                    showAlertDialog(message, null, { setupBoard() }, { })
                } else {
                    setupBoard()
                }
                return true
            }

            R.id.mi_new_size -> {
                // Size selection is handled entirely inside the dialog's OK callback.
                showNewSizeDialog()
                return true
            }

            R.id.mi_rate -> {
                rateApp()
                return true
            }

            R.id.mi_share -> {
                shareApp()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The chooser lets the user pick any app that accepts plain text.
        val shareMessage =
            "${getString(R.string.hey_check_app_share)}: https://play.google.com/store/apps/details?id=com.cyreria.memorygame_animals"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareMessage
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)))
    }

    private fun rateApp() {
        // The market scheme opens the store listing of this package.
        val uri: Uri =
            Uri.parse("market://details?id=com.cyreria.memorygame_animals")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun showNewSizeDialog() {
        // Inflated with no parent, since AlertDialog attaches the view itself.
        val boardSizeView = LayoutInflater.from(this).inflate(R.layout.dialog_board_size, null)
        val radioGroupSize = boardSizeView.findViewById<RadioGroup>(R.id.radioGroup)
        //Set the checked radio button!!
        when (boardSize) {
            BoardSize.EASY -> radioGroupSize.check(R.id.rbEasy)
            BoardSize.NORMAL -> radioGroupSize.check(R.id.rbNormal)
            BoardSize.MEDIUM -> radioGroupSize.check(R.id.rbMedium)
            BoardSize.HARD -> radioGroupSize.check(R.id.rbHard)
            BoardSize.EXTREME -> radioGroupSize.check(R.id.rbExtreme)
        }

        val message = getString(R.string.choose_new_size)
        // The checked button is read when OK is clicked, not when the dialog opens.
        showAlertDialog(message, boardSizeView, {
            //Set a new value for memory Game
            boardSize =
                when (radioGroupSize.checkedRadioButtonId) {
                    // Any id other than these four, including no selection, falls through to
                    // EXTREME.
                    R.id.rbEasy -> BoardSize.EASY
                    R.id.rbHard -> BoardSize.HARD
                    R.id.rbMedium -> BoardSize.MEDIUM
                    R.id.rbNormal -> BoardSize.NORMAL
                    else -> BoardSize.EXTREME
                }

            setupBoard()
        }, { })
    }

    private fun showCongratulationsDialog() {
        val congratsView = LayoutInflater.from(this).inflate(R.layout.dialog_congratulations, null)
        val tvCongrats = congratsView.findViewById<TextView>(R.id.tvCongratMessage)
        val gifCongrats = congratsView.findViewById<GifImageView>(R.id.gifCongratulations)

        // Shows the final move count, read from memoryGame at the moment of the win.
        tvCongrats.text = "${getString(R.string.congratulations_ended_with)} (${getString(R.string.moves)}: ${memoryGame.numMoves})"
        //Choose a random gif and Show it in the GIF Drawable
        val randomImg = CONGRAT_IMGS.shuffled().take(1)
        gifCongrats.setImageDrawable(GifDrawable(resources, randomImg[0]))
        //Choose a random audio of congrats and play it
        val randomAudio = CONGRAT_AUDIOS.shuffled().take(1)
        // The sound starts before the dialog is shown and keeps playing until a button is pressed.
        val audioMPCongrats = MediaPlayer.create(this, randomAudio[0])
        audioMPCongrats.start()

        // Both buttons stop and release the player and then advance a level; the dialog is not
        // cancelable, so these buttons are its only exits.
        showAlertDialog("", congratsView, {
            audioMPCongrats.stop()
            audioMPCongrats.release()
            loadNextLevel()
        }, {
            audioMPCongrats.stop()
            audioMPCongrats.release()
            loadNextLevel()})
    }

    private fun loadNextLevel() {
        // Must run before the extra is written so the next activity gets the raised size.
        increaseLevelDifficulty()

        // The size travels as the same "boardSizeLabel" extra key that onCreate reads.
        val intent = Intent(this, Level3Activity::class.java)
        //Send the difficulty level through the activities
        intent.putExtra("boardSizeLabel", this.boardSize.getBoardSizeLabel())
        startActivity(intent)

        // Finishing removes this board from the back stack, so Back does not return to the won
        // game.
        finish()
    }

    private fun increaseLevelDifficulty() {
        // Steps through the sizes in order, for example NORMAL becomes MEDIUM; EXTREME wraps back
        // to EASY.
        boardSize = when (boardSize) {
            BoardSize.EASY -> BoardSize.NORMAL
            BoardSize.NORMAL -> BoardSize.MEDIUM
            BoardSize.MEDIUM -> BoardSize.HARD
            BoardSize.HARD -> BoardSize.EXTREME
            BoardSize.EXTREME -> BoardSize.EASY
        }
    }

    /**
     * Adapts dialog buttons to View.OnClickListener callbacks; since no View exists, each is
     * invoked with null.
     */
    private fun showAlertDialog(
        title: String,
        view: View?,
        positiveClickListener: View.OnClickListener,
        cancelClickListener: View.OnClickListener) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(view)
            .setCancelable(false) //If Cancelable true, the user can close the dialog using the display area boundaries
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                cancelClickListener.onClick(null)
            }
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                positiveClickListener.onClick(null)
            }
            .show()
    }

    /**
     * Resets the header to the size name with its grid and "0 / N" pairs, then starts a fresh
     * game, which discards any previous progress.
     */
    private fun setupBoard() {
        when (boardSize) {
            BoardSize.EASY -> {
                // This label stays until the first flip, when updateGameWithFlip replaces it with
                // the move count.
                tvNumMoves.text = "${getString(R.string.easy)}: 4 x 2"
                tvNumPairs.text = "${getString(R.string.pairs)}: 0 / 4"
            }
            BoardSize.NORMAL -> {
                tvNumMoves.text = "${getString(R.string.normal)}: 4 x 3"
                tvNumPairs.text = "${getString(R.string.pairs)}: 0 / 6"
            }
            BoardSize.MEDIUM -> {
                tvNumMoves.text = "${getString(R.string.medium)}: 5 x 4"
                tvNumPairs.text = "${getString(R.string.pairs)}: 0 / 10"
            }
            BoardSize.HARD -> {
                tvNumMoves.text = "${getString(R.string.hard)}: 6 x 4"
                tvNumPairs.text = "${getString(R.string.pairs)}: 0 / 12"
            }
            BoardSize.EXTREME -> {
                tvNumMoves.text = "${getString(R.string.extreme)}: 8 x 5"
                tvNumPairs.text = "${getString(R.string.pairs)}: 0 / 20"
            }
        }

        //------> Set the progress color text to none(since the game is just starting)
        tvNumPairs.setTextColor(ContextCompat.getColor(this, R.color.color_progress_none))

        // A new game is created for each setup, so moves and pairs start again from zero.
        memoryGame = MemoryGame(boardSize)

        // The adapter gets the same cards list as memoryGame, and every tap is routed to
        // updateGameWithFlip.
        adapter =
            MemoryBoardAdapter(
                this,
                boardSize,
                memoryGame.cards,
                object : MemoryBoardAdapter.CardClickListener {
                    override fun onCardClicked(position: Int) {
                        updateGameWithFlip(position)
                    }

                })

        rvBoard.adapter = adapter
        // Item changes never alter the RecyclerView's size, which lets it skip some layout passes.
        rvBoard.setHasFixedSize(true)
        // The column count comes from boardSize.getWidth().
        rvBoard.layoutManager = GridLayoutManager(this, boardSize.getWidth())
    }

    /**
     * Applies one tap: ignores it after a win or on a face-up card, otherwise flips and refreshes
     * the texts and the board.
     */
    private fun updateGameWithFlip(position: Int) {
        // Error handling : Game Already won the full game
        if (memoryGame.haveWonGame()) {
            return
        }
        // Error handling : Card is already face Up
        if (memoryGame.isCardFaceUp(position)) {
            return
        }
        // flipCard returns true when the flip completes a matching pair, as the log message shows.
        if (memoryGame.flipCard(position)) {
            Log.i(TAG, "Found a Match! Num Pairs found: ${memoryGame.numPairsFound}")

            //Play Audio
            val audioMediaPlayer = MediaPlayer.create(this, R.raw.card_match)
            // Releases the player when the sound ends, since no reference to it is kept.
            audioMediaPlayer.setOnCompletionListener { it.release() }
            audioMediaPlayer.start()

            //------> Change text of progress(Pairs)
            val colorEvaluator = ArgbEvaluator()
            // Colour fraction is pairs found over total pairs; for HARD with 6 of 12 found it is
            // 0.5, halfway between the two colours, and all pairs give the full colour.
            val colorProgress = colorEvaluator.evaluate(
                memoryGame.numPairsFound.toFloat() / boardSize.getNumPairs(),
                ContextCompat.getColor(this, R.color.color_progress_none),
                ContextCompat.getColor(this, R.color.color_progress_full)
            ) as Int

            tvNumPairs.setTextColor(colorProgress)
            tvNumPairs.text =
                "${getString(R.string.pairs)}: ${memoryGame.numPairsFound} / ${boardSize.getNumPairs()}"

            //Congratulate the User if Won the Game!
            if (memoryGame.haveWonGame()) {
                // Checked right after a match, because only a match can complete the game.
                showCongratulationsDialog()
            }
        }
        // Runs for every flip that passed the guards, match or not, and overwrites the size label
        // set by setupBoard.
        tvNumMoves.text = "${getString(R.string.moves)}: ${memoryGame.numMoves}"
        // Redraws every card, because a flip can change more than one card at once.
        adapter.notifyDataSetChanged()
    }
}
