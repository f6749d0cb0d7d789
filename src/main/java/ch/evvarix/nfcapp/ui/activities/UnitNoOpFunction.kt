/*
 * Private singleton Unit function whose invocation only calls an empty helper.
 */
package ch.evvarix.nfcapp.ui.activities

private object UnitNoOpFunction : () -> Unit {
  private fun noOp() {}

  override fun invoke() {
    noOp()
  }
}
