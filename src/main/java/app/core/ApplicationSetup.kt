package app.core

import di.AppComponent

/**
 * What the concrete Application adds to BaseApplication: building the DI component.
 */
interface ApplicationSetup {

    fun initializeComponent()

    val appComponent: AppComponent
}
