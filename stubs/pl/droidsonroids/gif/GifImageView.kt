// Stand-in for android-gif-drawable's GifImageView: a plain ImageView that layouts can hold.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
