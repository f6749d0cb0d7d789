package ch.evvarix.nfcapp.model.ui

/**
 * Everything the UI profiles read so far have defined (parameters, strings, configured workflows),
 * with the files that defined it, so that later files can refer to it by name and duplicates
 * across files are found.
 */
class UiProfileImportRegistry(private val unitTranslationProvider: UnitResourceMapper) {

    private val parameters = LinkedHashMap<String, DisplayParameter>()
    private val workflows = LinkedHashMap<String, ConfigurableWorkflowConfiguration>()
    private val parameterSources = LinkedHashMap<String, MutableList<String>>()
    private val stringSources = LinkedHashMap<String, MutableList<String>>()
    private val workflowSources = LinkedHashMap<String, MutableList<String>>()

    /** The file being read; what is registered now is recorded as defined there. */
    var currentSource: String = ""

    init {
        registerUnitNames()
    }

    /** The display names of the units are predefined strings; a UI profile string of the same name is a duplicate. */
    private fun registerUnitNames() {
        unitTranslationProvider.getAllTranslations().mapNotNull { it.name }
            .forEach { stringSources.getOrPut(it) { mutableListOf() }.add(PREDEFINED_UNITS) }
    }

    fun register(displayParameter: DisplayParameter) {
        val name = displayParameter.name ?: return
        parameters[name] = displayParameter
        parameterSources.getOrPut(name) { mutableListOf() }.add(currentSource)
    }

    fun findByName(name: String): DisplayParameter? = parameters[name]

    fun registerWorkflow(workflow: ConfigurableWorkflowConfiguration) {
        workflows[workflow.name] = workflow
        workflowSources.getOrPut(workflow.name) { mutableListOf() }.add(currentSource)
    }

    fun findWorkflow(name: String): ConfigurableWorkflowConfiguration? = workflows[name]

    fun registerStrings(strings: Collection<TranslatedString>) {
        strings.mapNotNull { it.name }.forEach { stringSources.getOrPut(it) { mutableListOf() }.add(currentSource) }
    }

    /** Names defined in more than one file (or twice in one), with the files. */
    fun findDuplicateStrings(): Map<String, List<String>> = duplicates(stringSources)

    fun findDuplicateParameters(): Map<String, List<String>> = duplicates(parameterSources)

    fun findDuplicateConfiguredWorkflows(): Map<String, List<String>> = duplicates(workflowSources)

    /** Forgets everything, before all profiles are read again. */
    fun clear() {
        parameters.clear(); workflows.clear()
        parameterSources.clear(); stringSources.clear(); workflowSources.clear()
        registerUnitNames()
    }

    companion object {
        private const val PREDEFINED_UNITS = "predefined units"
    }

    private fun duplicates(sources: Map<String, List<String>>): Map<String, List<String>> =
        sources.filterValues { it.size > 1 }.mapValues { it.value.toList() }
}
