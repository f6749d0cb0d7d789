/*
 * Keeps the most recently entered values of grouped parameters, keyed by a root parameter's value.
 * refreshGroup records these values, getRootValues lists the stored root values, and restore
 * writes one snapshot back into the model. The data is loaded from the store on first use. Every
 * change schedules a delayed save of the same in-memory object.
 */
package reusable.text

import app.device.config.ConfigurationUi
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/** Provides reusable text component group values for configuration parameters. */
class ReusableTextComponentProvider(
    private val persistence: ReusableTextComponentStore,
    private val coroutineScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) {

    companion object {
        private val persistDelay = 2.seconds
    }

    /**
     * limitedParallelism(1) lets only one save run on this dispatcher at a time.
     */
    constructor(persistence: ReusableTextComponentStore) : this(persistence, GlobalScope, Dispatchers.IO.limitedParallelism(1))

    /**
     * Loading happens on first access, not on construction.
     */
    private val components: ReusableTextComponents by lazy { persistence.load() }
    /**
     * This reads the live map of components, so any change here is what the next save writes.
     */
    private val groups: MutableMap<String, ReusableTextComponentGroup> get() = components.groups
    private var pendingPersist: Job? = null

    private fun getOrCreateGroup(rootId: String): ReusableTextComponentGroup {
        return groups.getOrPut(rootId) { ReusableTextComponentGroup() }
    }

    private fun rootKey(displayParameter: DisplayParameter): String? {
        val name = displayParameter.name ?: return null
        val groupId = displayParameter.reusableTextComponentGroupId ?: return null
        if (!displayParameter.isReusableTextComponentGroupRoot) return null
        // For example, group g1 with parameter name title gives the key g1.title.
        return "$groupId.$name"
    }

    private fun persistDelayed() {
        // Cancelling the previous job makes a burst of changes within two seconds produce one
        // save.
        pendingPersist?.cancel()
        pendingPersist = coroutineScope.launch(dispatcher) {
            kotlinx.coroutines.delay(persistDelay)
            persistence.save(components)
        }
    }

    fun restore(rootParameter: DisplayParameter, rootValue: String, model: ConfigurationUi) {
        val rootKey = rootKey(rootParameter) ?: return
        val group = getOrCreateGroup(rootKey)
        // If there is no snapshot for this root value, nothing is touched or saved.
        val values = group.lastValues[rootValue] ?: return
        group.touch(rootValue)
        persistDelayed()
        values.applyValues(model)
    }

    fun clear() {
        groups.clear()
        persistDelayed()
    }

    fun getRootValues(displayParameter: DisplayParameter): List<String> {
        val rootKey = rootKey(displayParameter) ?: return emptyList()
        // Reading creates an empty group if none exists. The keys are sorted case-insensitively,
        // so apple comes before Banana.
        return getOrCreateGroup(rootKey).lastValues.keys.sortedWith(String.CASE_INSENSITIVE_ORDER)
    }

    fun refreshGroup(groupId: String, model: ConfigurationUi) {
        // This list includes the group's non-root members, so each root's snapshot records all of
        // them.
        val parameters = model.uiProfile.parameters.filter { it.reusableTextComponentGroupId == groupId }
        for (rootParameter in parameters.filter { it.isReusableTextComponentGroupRoot }) {
            val key = rootKey(rootParameter) ?: continue
            // A null root value is skipped. A blank one reaches update, which ignores it.
            val rootValue = model.getDisplayValue(rootParameter) ?: continue
            getOrCreateGroup(key).update(rootValue.toString(), parameters, model)
        }
        persistDelayed()
    }

}
