package ch.evvarix.nfcapp.profile

import org.w3c.dom.Document
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Parses XML documents (the device profiles). External entities are not loaded.
 */
class XmlParser {
    private val documentBuilderFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = false
        isExpandEntityReferences = false
    }

    fun parse(input: InputStream): Document = synchronized(documentBuilderFactory) {
        documentBuilderFactory.newDocumentBuilder()
    }.parse(input)
}
