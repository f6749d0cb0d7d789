/*
 * Private singleton function object whose invocation always returns false.
 */
package ch.evvarix.nfcapp.ui.activities

private object FalseSupplierB : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
