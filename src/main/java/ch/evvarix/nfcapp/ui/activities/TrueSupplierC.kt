/*
 * Private singleton function object whose invocation always returns true.
 */
package ch.evvarix.nfcapp.ui.activities

private object TrueSupplierC : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
