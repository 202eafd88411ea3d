/*
 * Maps attribute integers to sizes; unknown or null values give LARGE.
 */
package im.arena.profile

enum class ProfileSize(val value: Int) {
  SMALL(5234), LARGE(6526);

  companion object {
    fun safeValueOf(key: Int?) = values().firstOrNull { it.value == key } ?: LARGE
  }
}
