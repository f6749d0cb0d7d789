/*
 * Declares a package-level logger tagged with the CloudInitializer class.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.ergon.android.util.LogManager

val logger = LogManager.TagLogger(CloudInitializer::class.java)
