/*
 * The root of the stored data: groups keyed by their root key, groupId.name.
 */
package reusable.text

data class ReusableTextComponents(val groups: MutableMap<String, ReusableTextComponentGroup> = mutableMapOf())
