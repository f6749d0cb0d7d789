package app.network

import N3.r_2
import T3.g_2

import okhttp3.Response

object ProfileInterceptor : r_2 {

    override fun a(chain: r_2.a_2): Response {
        // Throws ClassCastException if the chain passed in is not a g_2.
        val interceptorChain = chain as g_2
        // Proceeds with a copy of the chain built from the value its call returns
        return g_2.c(interceptorChain, 0, interceptorChain.e().v(interceptorChain), null, 0, 0, 0, 61, null)
            .a(interceptorChain.i())
    }
}
