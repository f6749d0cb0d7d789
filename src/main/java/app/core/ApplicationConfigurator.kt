/*
 * Single hook handed a Context to perform application-wide setup work.
 */
package app.core

import android.content.Context

interface ApplicationConfigurator {

    fun configure(context: Context)
}
