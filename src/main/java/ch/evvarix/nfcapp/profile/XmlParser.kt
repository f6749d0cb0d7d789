package ch.evvarix.nfcapp.profile

import org.w3c.dom.Document
import org.xml.sax.InputSource
import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Parses XML documents (the device profiles). External entities and DTDs are not loaded: each
 * resolves to empty text.
 */
class XmlParser {
    private val documentBuilderFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance().apply {
        isNamespaceAware = false
        isExpandEntityReferences = false
    }

    fun parse(input: InputStream): Document = synchronized(documentBuilderFactory) {
        documentBuilderFactory.newDocumentBuilder()
    }.apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }.parse(input)
}
