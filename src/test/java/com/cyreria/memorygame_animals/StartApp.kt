/*
 * A single test that works as a launcher: it reports the opening screen as text and as an image
 * instead of asserting anything, so it fails only if start-up or drawing throws. Native graphics
 * mode makes the drawn window real pixels rather than an empty canvas.
 */
package com.cyreria.memorygame_animals

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher would, with Robolectric as its host: prints what the screen shows
 * and writes it to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs the posted layout, so the board has its holders and the window has its size
        // before anything is read or drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val board = activity.findViewById<RecyclerView>(R.id.rvBoard)
        println("Title: ${activity.supportActionBar!!.title}")
        println(activity.findViewById<TextView>(R.id.tvNumMoves).text)
        println(activity.findViewById<TextView>(R.id.tvNumPairs).text)
        println("Board: ${board.adapter!!.itemCount} cards in ${(board.layoutManager as GridLayoutManager).spanCount} columns")

        val window = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if target does
        // not exist. Quality 100 is ignored for PNG, which is lossless.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start.png")
    }
}
