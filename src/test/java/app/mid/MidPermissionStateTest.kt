package app.mid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import quatador.QuataDorState
import app.zalvenix.ZalveNixState
import java.lang.reflect.Proxy

/**
 * The MID permission check (MidScreenState.resolveState) of both MID screens: granted goes on to
 * the state after the check, probably granted to the step with its forward action disabled.
 */
class MidPermissionStateTest {

    private val calls = mutableListOf<String>()

    private fun controller(signedIn: Boolean, authorization: MidAuthorization) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MidController::class.java)) { _, method, args ->
            when (method.name) {
                "isInformationShown" -> true
                "doCheck" -> signedIn
                "resolveAfterCheck" -> authorization
                "setSubtitle" -> calls.add("login").let { null }
                "setMessageVisible" -> calls.add("message ${args[0]} ${args[1]}").let { null }
                "setLoadingVisible", "setNavigationVisible" -> null
                else -> throw UnsupportedOperationException(method.name)
            }
        } as MidController

    @Test
    fun grantedGoesToTheStepAfterTheCheckAndProbablyGrantedToTheDisabledStep() {
        val activation = quatador.MidPermissionState.MID_PERMISSION_UNKNOWN
        assertSame(QuataDorState.MID_ACTIVATION_CONFIGURATION, activation.getEnterState(controller(true, MidAuthorization.YES)))
        assertSame(QuataDorState.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
            activation.getEnterState(controller(true, MidAuthorization.YES_OR_PROBABLY_YES)))

        val report = app.zalvenix.MidPermissionState.INITIAL_MID_PERMISSION_UNKNOWN
        assertSame(ZalveNixState.SELECT_TEMPLATE_BUTTONS_ENABLED, report.getEnterState(controller(true, MidAuthorization.YES)))
        assertSame(ZalveNixState.SELECT_TEMPLATE_BUTTONS_DISABLED,
            report.getEnterState(controller(true, MidAuthorization.YES_OR_PROBABLY_YES)))
    }

    @Test
    fun refusedUnknownAndSignedOutStayOrEndInTheRoleError() {
        val state = quatador.MidPermissionState.MID_PERMISSION_UNKNOWN
        assertSame(MidErrorState.ERROR_HAS_NO_ROLE, state.getEnterState(controller(true, MidAuthorization.NO)))

        // without internet the state stays and tells the user to connect; re-entering checks again
        assertSame(state, state.getEnterState(controller(true, MidAuthorization.UNKNOWN)))
        assertEquals(listOf("message true ${ch.evvarix.nfcapp.R.string.mid_connect_to_internet}"), calls)

        // signed out: the login screen is opened and the state waits for its result
        calls.clear()
        assertSame(state, state.getEnterState(controller(false, MidAuthorization.YES)))
        assertEquals(listOf("login"), calls)
    }
}
