/*
 * Robolectric tests that start each game screen through an Intent and play it with taps, menu
 * clicks and dialog buttons, then read the results back from the views. The parameterised runner
 * runs every test twice, each time with one screen as screen and the other as otherScreen, which a
 * won game must start next. Helpers read the screen's memoryGame field by reflection to learn
 * where each pair lies. They idle the main looper after every action so posted work and dialogs
 * have run before the asserts.
 */
package com.cyreria.memorygame_animals

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyreria.memorygame_animals.models.MemoryGame
import com.cyreria.memorygame_animals.utils.CONGRAT_AUDIOS
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Each feature of the two game screens, driven as a player would, for MainActivity and Level3Activity alike. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class GameScreensTest(private val screen: Class<out AppCompatActivity>, private val otherScreen: Class<*>) {

    /**
     * The name pattern {0} labels each run with its screen class.
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun screens() = listOf(
            arrayOf<Any>(MainActivity::class.java, Level3Activity::class.java),
            arrayOf<Any>(Level3Activity::class.java, MainActivity::class.java)
        )
    }

    @Before
    fun registerSounds() {
        // ShadowMediaPlayer cannot prepare a data source it holds no media info for, so each sound
        // is registered with a 500 ms length and no preparation delay before any screen plays it.
        for (sound in CONGRAT_AUDIOS + R.raw.card_match) {
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.cyreria.memorygame_animals/$sound"),
                ShadowMediaPlayer.MediaInfo(500, 0)
            )
        }
    }

    /**
     * The size label travels in the boardSizeLabel extra. Without it the screen starts at its
     * default size, which the asserts below show is EASY.
     */
    private fun start(label: String? = null): AppCompatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        if (label != null) intent.putExtra("boardSizeLabel", label)
        // setup drives the screen to resumed, and idling then runs the posted first layout so the
        // card holders exist.
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val AppCompatActivity.board get() = findViewById<RecyclerView>(R.id.rvBoard)

    /**
     * findViewHolderForAdapterPosition gives null for a card that is not laid out, and the !! then
     * throws, so this works only for cards shown after idle.
     */
    private fun AppCompatActivity.card(position: Int) =
        board.findViewHolderForAdapterPosition(position)!!.itemView as ImageButton

    /**
     * Idling after each tap lets the screen's click handling and any work it posts finish before
     * the next tap.
     */
    private fun AppCompatActivity.tap(vararg positions: Int) = positions.forEach {
        card(it).performClick()
        idle()
    }

    /**
     * createdFromResId tells which resource the button shows, either card_back or a face id.
     */
    private fun AppCompatActivity.shownImage(position: Int) = shadowOf(card(position).drawable).createdFromResId

    // Where each image lies, read from the screen's game as a player with a perfect memory knows it.
    private fun AppCompatActivity.pairs(): List<List<Int>> {
        // The field named memoryGame is read directly, so renaming it breaks every test that uses
        // pairs.
        val field = javaClass.getDeclaredField("memoryGame").apply { isAccessible = true }
        val cards = (field.get(this) as MemoryGame).cards
        // groupBy keeps first-appearance order, so identifiers a, b, a, b give [[0, 2], [1, 3]].
        return cards.indices.groupBy { cards[it].identifier }.values.toList()
    }

    private fun AppCompatActivity.win(): AlertDialog {
        // Tapping each pair's two positions in turn never misses, so a board of n cards is won in
        // exactly n moves, which is 8 on EASY.
        pairs().forEach { tap(it[0], it[1]) }
        // The latest dialog is the congratulations one the screen shows on the final match.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AppCompatActivity.menu(id: Int) {
        shadowOf(this).clickMenuItem(id)
        idle()
    }

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    private fun assertBoard(activity: AppCompatActivity, cards: Int, columns: Int) {
        assertEquals(cards, activity.board.adapter!!.itemCount)
        assertEquals(columns, (activity.board.layoutManager as GridLayoutManager).spanCount)
        // The whole grid fits the board: the last card is laid out inside it.
        assertTrue(activity.card(cards - 1).bottom <= activity.board.height)
    }

    @Test
    fun startsOnTheSizeItsExtraNames() {
        // start() sets no extra, so the easy layout is expected. HUGE names no size, and the
        // screen falls back to 4 pairs.
        val easy = start()
        // Before any move, the moves view shows the size name instead of a count.
        assertEquals("Easy: 4 x 2", easy.text(R.id.tvNumMoves))
        assertEquals("Pairs: 0 / 4", easy.text(R.id.tvNumPairs))
        assertBoard(easy, 8, 2)

        val extreme = start("EXTREME")
        assertEquals("Pairs: 0 / 20", extreme.text(R.id.tvNumPairs))
        // The 40 EXTREME cards must fit 5 columns within the board's height, which assertBoard
        // checks by the last card's bottom.
        assertBoard(extreme, 40, 5)

        assertEquals("Pairs: 0 / 4", start("HUGE").text(R.id.tvNumPairs))
    }

    @Test
    fun tappedCardsShowTheirImagesAndCountMovesAndPairs() {
        val activity = start()
        val players = mutableListOf<ShadowMediaPlayer>()
        // The listener collects every MediaPlayer created from here on, so the final check sees
        // only the match sound's player.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val pairs = activity.pairs()
        // first and match share an image and other has a different one, so tapping first and then
        // other is a miss.
        val (first, match) = pairs[0]
        val other = pairs[1][0]

        activity.tap(first, other)
        assertTrue(activity.shownImage(first) != R.drawable.card_back)
        assertTrue(activity.shownImage(other) != R.drawable.card_back)
        assertTrue(activity.shownImage(first) != activity.shownImage(other))
        assertEquals("Moves: 2", activity.text(R.id.tvNumMoves))
        assertEquals("Pairs: 0 / 4", activity.text(R.id.tvNumPairs))

        // Tapping match opens a new turn, which turns the earlier miss face down; tapping first
        // then completes the pair.
        activity.tap(match)
        assertEquals(R.drawable.card_back, activity.shownImage(other))
        assertEquals(R.drawable.card_back, activity.shownImage(first))
        activity.tap(first)
        assertEquals(activity.shownImage(first), activity.shownImage(match))
        // 0.4 is the alpha the adapter gives matched cards.
        assertEquals(0.4f, activity.card(match).alpha)
        assertEquals("Moves: 4", activity.text(R.id.tvNumMoves))
        assertEquals("Pairs: 1 / 4", activity.text(R.id.tvNumPairs))
        // The match sound's player is released once it has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
    }

    @Test
    fun winShowsTheMovesAndEitherButtonStartsTheOtherScreenAtTheNextSize() {
        // win never misses, so 8 moves on EASY is one per card.
        val easy = start()
        val dialog = easy.win()
        assertTrue(dialog.findViewById<TextView>(R.id.tvCongratMessage)!!.text.endsWith("(Moves: 8)"))
        assertNotNull(dialog.findViewById<ImageView>(R.id.gifCongratulations)!!.drawable)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        // The started Intent must name otherScreen and carry the next size, which is NORMAL after
        // EASY.
        val next = shadowOf(easy).nextStartedActivity
        assertEquals(otherScreen.name, next.component!!.className)
        assertEquals("NORMAL", next.getStringExtra("boardSizeLabel"))
        // The won screen finishes itself instead of staying on the back stack.
        assertTrue(easy.isFinishing)

        val extreme = start("EXTREME")
        // After EXTREME the next size is EASY, so the size order wraps around past the largest
        // board.
        extreme.win().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("EASY", shadowOf(extreme).nextStartedActivity.getStringExtra("boardSizeLabel"))
    }

    @Test
    fun refreshAsksFirstOnlyWhileAGameIsUnderWay() {
        // A new adapter object on the board shows the game was rebuilt, and the same object shows
        // it was kept.
        val activity = start()
        var adapter = activity.board.adapter
        activity.menu(R.id.mi_refresh)
        // With no moves made, refresh rebuilds at once and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        assertNotSame(adapter, activity.board.adapter)

        activity.tap(0)
        adapter = activity.board.adapter
        activity.menu(R.id.mi_refresh)
        (ShadowDialog.getLatestDialog() as AlertDialog).press(AlertDialog.BUTTON_NEGATIVE)
        // The negative button keeps the game, so the single move still counts.
        assertSame(adapter, activity.board.adapter)
        assertEquals("Moves: 1", activity.text(R.id.tvNumMoves))
        activity.menu(R.id.mi_refresh)
        (ShadowDialog.getLatestDialog() as AlertDialog).press(AlertDialog.BUTTON_POSITIVE)
        // The positive button rebuilds, and the moves view returns to the size name.
        assertNotSame(adapter, activity.board.adapter)
        assertEquals("Easy: 4 x 2", activity.text(R.id.tvNumMoves))

        val congratulations = activity.win()
        adapter = activity.board.adapter
        activity.menu(R.id.mi_refresh)
        // Once the game is won, refresh shows no new dialog, since the latest is still the
        // congratulations one, yet it still rebuilds the board.
        assertSame(congratulations, ShadowDialog.getLatestDialog())
        assertNotSame(adapter, activity.board.adapter)
    }

    @Test
    fun newSizeDialogChecksTheCurrentSizeAndRebuildsAtTheChosenOne() {
        val activity = start()
        activity.menu(R.id.mi_new_size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val sizes = dialog.findViewById<RadioGroup>(R.id.radioGroup)!!
        // The dialog opens with the current size checked, which is rbEasy after a default start.
        assertEquals(R.id.rbEasy, sizes.checkedRadioButtonId)
        sizes.check(R.id.rbMedium)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Medium: 5 x 4", activity.text(R.id.tvNumMoves))
        assertEquals("Pairs: 0 / 10", activity.text(R.id.tvNumPairs))
        // Medium deals 10 pairs, so 20 cards fill 4 columns.
        assertBoard(activity, 20, 4)
    }

    @Test
    fun rateOpensTheAppsStorePage() {
        val activity = start()
        activity.menu(R.id.mi_rate)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.cyreria.memorygame_animals"), intent.data)
    }

    @Test
    fun shareSendsTheAppsStoreLink() {
        val activity = start()
        activity.menu(R.id.mi_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // Only the end of the text is checked, so the words before the colon may change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith(": https://play.google.com/store/apps/details?id=com.cyreria.memorygame_animals"))
    }

    @Test
    fun closedBannerStaysUnloadedForTheRestOfTheDay() {
        val banner = start().findViewById<AdView>(R.id.adView)
        // The test calls onAdClosed itself, standing in for a player closing the banner.
        banner.adListener!!.onAdClosed()
        assertEquals(View.INVISIBLE, banner.visibility)
        // The saved date uses dd-MM-yyyy in the default locale, so today is formatted the same way
        // before comparing.
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        assertEquals(today, prefs.getString("dateClicked", null))

        val later = Robolectric.buildActivity(screen).setup()
        // A second start on the same day finds the saved date and sets no listener on its banner.
        assertNull(later.get().findViewById<AdView>(R.id.adView).adListener)
        // destroy runs the screen's teardown, which must complete with no ad loaded.
        later.destroy()
        assertTrue(later.get().isDestroyed)
    }
}
