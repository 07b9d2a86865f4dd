// Stand-in for android-gif-drawable, whose native decoder cannot load on this JVM: shows the GIF's
// first frame, decoded by Android's BitmapFactory.
package pl.droidsonroids.gif

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

/**
 * A resource that cannot be decoded gives an empty drawable here, where the library throws.
 */
class GifDrawable(res: Resources, id: Int) : BitmapDrawable(res, BitmapFactory.decodeResource(res, id))
