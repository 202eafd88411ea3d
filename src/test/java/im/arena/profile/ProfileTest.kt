/*
 * Robolectric tests that attach Profile views to a live activity and check what drawable they
 * show. A temporary 4x4 PNG file acts as the photo URL. Because the photo loads on a background
 * thread, loaded() polls the main looper until a rounded drawable shows up.
 */
package im.arena.profile

import android.app.Activity
import android.os.Looper.getMainLooper
import android.os.Parcelable
import android.util.SparseArray
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val photo = File.createTempFile("photo", ".png").apply {
    deleteOnExit()
    ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this)
  }.toURI().toString()

  /**
   * The profile_size attribute is set only when a size is given; otherwise the view gets null
   * attributes.
   */
  private fun attached(size: String? = null) = Profile(activity, size?.let {
    Robolectric.buildAttributeSet().addAttribute(R.attr.profile_size, it).build()
  }).also(activity::setContentView)

  /**
   * Makes up to 100 tries of 20 ms. Each sleep lets the worker thread finish, and idle() runs its
   * posted drawable swap. The result is null if no rounded drawable appears.
   */
  private fun Profile.loaded() = (1..100).firstNotNullOfOrNull {
    Thread.sleep(20)
    shadowOf(getMainLooper()).idle()
    drawable as? RoundedBitmapDrawable
  }

  @Test fun placeholderFollowsProfileSize() {
    assertTrue(attached("small").drawable.intrinsicWidth < attached().drawable.intrinsicWidth)
  }

  @Test fun buildShowsPhotoInCircleAtOpacity() {
    val profile = attached()
    profile.opacity(0.5f).photo(photo).build()
    assertEquals(0.5f, profile.alpha)
    assertTrue(profile.loaded()!!.isCircular)
  }

  @Test fun restoredProfileShowsPhotoAgain() {
    val state = SparseArray<Parcelable>()
    // Both views share id 1 so that restoreHierarchyState hands the saved state to the second
    // view.
    attached().apply { id = 1; photo(photo).build(); saveHierarchyState(state) }
    assertTrue(attached().apply { id = 1; restoreHierarchyState(state) }.loaded()!!.isCircular)
  }

  @Test fun unloadablePhotoLeavesPlaceholder() {
    val profile = attached()
    val placeholder = profile.drawable
    // Renaming the file makes the URL point at nothing. loaded() then times out, and the drawable
    // must still be the same placeholder.
    profile.photo(photo.replace("photo", "missing")).build()
    profile.loaded()
    assertEquals(placeholder, profile.drawable)
  }
}
