package ch.evvarix.nfcapp.application

import ch.evvarix.nfcapp.profile.DemoModeProfileDescriptor

/**
 * The demo profile stored under name, or null when none is (or "__none__" is) stored.
 */
fun getDemoModeProfileDescriptor(profiles: List<DemoModeProfileDescriptor>, name: String?): DemoModeProfileDescriptor? =
    profiles.firstOrNull { it.name == name }
