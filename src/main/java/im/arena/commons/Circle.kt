/*
 * Shows a placeholder at once, then swaps in the photo cut to a circle, keeping the placeholder if
 * loading fails.
 */
package im.arena.commons

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.net.URL

/** Shows the placeholder, then the photo, once loaded, cut to a circle. */
fun ImageView.circle(photo: String?, placeholder: Drawable?) {
  setImageDrawable(placeholder)
  if (photo != null) Thread {
    // A failed download or an undecodable stream both give null, so nothing replaces the
    // placeholder.
    runCatching { URL(photo).openStream().use(BitmapFactory::decodeStream) }.getOrNull()?.let {
      // post runs the swap on the main thread, where views must be changed.
      post { setImageDrawable(RoundedBitmapDrawableFactory.create(resources, it).apply { isCircular = true }) }
    }
  }.start()
}
