package ch.evvarix.nfcapp.profile

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Resolves the `imports` of a UI profile: files holding strings, parameters and configured
 * workflows that several UI profiles share. Their definitions are put before the profile's own, so
 * the profile can refer to them by name; an import may itself import others (each file is read once).
 */
class UiProfileImportManager(private val fileLoader: ProfileFileLoader) {

    companion object {
        const val IMPORTS = "imports"
        private val MERGED_LISTS = listOf("strings", "parameters", "configurableWorkflows")
    }

    @Throws(EepromOnlyParameterException::class)
    fun resolveImports(
        mapper: ObjectMapper,
        profile: ObjectNode,
        source: DeviceProfile.ProfileSource,
        warnings: MutableList<ProfileWarning>,
        alreadyImported: MutableSet<String> = mutableSetOf(),
    ): ObjectNode {
        val imports = profile.remove(IMPORTS) ?: return profile
        val importedLists = MERGED_LISTS.associateWith { mapper.createArrayNode() }
        for (importNode in imports) {
            val importName = importNode.asText()
            if (!alreadyImported.add(importName)) continue
            val importTree = try {
                fileLoader.load(importName, source, ProfileFileLoader.LoadMode.LENIENT, warnings)
                    .openBufferedStream().use { mapper.readTree(it) }
            } catch (e: EepromOnlyParameterException) {
                throw e
            } catch (e: Exception) {
                throw EepromOnlyParameterException("failure reading UI profile import '$importName': $e", e)
            }
            if (importTree !is ObjectNode) {
                throw ProfileMessageException("UI profile import '$importName' is not a mapping")
            }
            val resolved = resolveImports(mapper, importTree, source, warnings, alreadyImported)
            MERGED_LISTS.forEach { list -> resolved.get(list)?.let { importedLists.getValue(list).addAll(it as ArrayNode) } }
        }
        // The imported definitions come first, before anything that refers to them.
        val result = mapper.createObjectNode()
        MERGED_LISTS.forEach { list ->
            val merged = importedLists.getValue(list)
            profile.get(list)?.let { own: JsonNode -> merged.addAll(own as ArrayNode) }
            if (merged.size() > 0 || profile.has(list)) result.set<JsonNode>(list, merged)
        }
        profile.fields().forEach { (name, value) -> if (name !in MERGED_LISTS) result.set<JsonNode>(name, value) }
        return result
    }
}
