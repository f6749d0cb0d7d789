/*
 * Private singleton Unit function whose invocation only calls an empty helper.
 */
package ch.evvarix.nfcapp.ui.activities

private object UnitNoOpAction : () -> Unit {
  private fun noOp() {}

  override fun invoke() {
    noOp()
  }
}
