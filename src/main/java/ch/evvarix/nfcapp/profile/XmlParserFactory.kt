/*
 * Opens the byte source, closes it after XmlParser has parsed it, and returns the root element;
 * every failure is rethrown as EepromOnlyParameterException naming the profile.
 */
package ch.evvarix.nfcapp.profile

import com.google.common.io.ByteSource
import org.w3c.dom.Element

/**
 * Opens a profile file and gives its root element.
 */
class XmlParserFactory(private val xmlParser: XmlParser) {

    @Throws(EepromOnlyParameterException::class)
    fun parseRoot(name: String, source: ByteSource): Element = try {
        source.openBufferedStream().use { xmlParser.parse(it).documentElement }
    } catch (e: Exception) {
        throw EepromOnlyParameterException("failure reading device profile '$name': $e", e)
    }
}
