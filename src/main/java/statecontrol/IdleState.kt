/*
 * Holds INIT, the StateHandler's starting and reset state, which keeps every ControllerState
 * default.
 */
package statecontrol

enum class IdleState: ControllerState<DeviceScreenController> {
    INIT,
}
