/*
 * Shows a profile photo by passing it and a size-specific placeholder drawable to circle. The
 * profile_size attribute, read once at construction, picks the placeholder. Callers chain opacity
 * and photo, then call build to apply them. Photo and size are kept across saved state, and
 * restoring calls build again.
 */
package im.arena.profile

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import im.arena.commons.circle
import im.arena.profile.ProfileSize.Companion.safeValueOf
import im.arena.profile.ProfileSize.LARGE
import im.arena.profile.ProfileSize.SMALL

class Profile @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr) {
  private var opacity: Float = 1f
  private var photo: String? = null
  private var profileSize: ProfileSize = LARGE
  private var placeholder: Drawable? = null

  init {
    val array = context.obtainStyledAttributes(
        attributeSet,
        R.styleable.Profile,
        defStyleAttr,
        0
    )
    // An attribute value matching no size, or an absent attribute, resolves to LARGE.
    profileSize = safeValueOf(
        array.getInt(
            R.styleable.Profile_profile_size,
            LARGE.value
        )
    )
    array.recycle()

    adjustViewBounds = true

    // The placeholder is chosen only here, so a size restored later does not change it.
    val placeholderRes = when (profileSize) {
      SMALL -> R.drawable.profile_vector_profile_small
      LARGE -> R.drawable.profile_vector_profile_large
    }
    placeholder = AppCompatResources.getDrawable(context, placeholderRes)
    setImageDrawable(placeholder)
  }

  override fun onSaveInstanceState(): Bundle {
    return Bundle().let {
      it.putParcelable(INSTANCE_STATE_KEY, super.onSaveInstanceState())
      it.putString(INSTANCE_STATE_PHOTO, photo)
      // Size is stored by ordinal, so restoring depends on the enum order staying SMALL, LARGE.
      it.putInt(INSTANCE_STATE_PROFILE_SIZE, profileSize.ordinal)
      it
    }
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    val bundle = state as? Bundle

    if (bundle != null) {
      photo = bundle.getString(INSTANCE_STATE_PHOTO)
      profileSize = ProfileSize.values()[bundle.getInt(INSTANCE_STATE_PROFILE_SIZE)]
      super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_KEY))
    }

    // build runs even when state is not a Bundle, reapplying opacity and the current photo.
    build()
  }

  /**
   * Setters only store values and return this for chaining; nothing shows until build.
   */
  fun opacity(opacity: Float) = apply {
    this.opacity = opacity
  }

  fun photo(photo: String?) = apply {
    this.photo = photo
  }

  fun build() {
    alpha = opacity
    circle(photo, placeholder)
  }

  companion object {
    private const val INSTANCE_STATE_KEY = "instanceState"
    private const val INSTANCE_STATE_PHOTO = "instanceStatePhoto"
    private const val INSTANCE_STATE_PROFILE_SIZE = "instanceStateProfileSize"
  }
}
