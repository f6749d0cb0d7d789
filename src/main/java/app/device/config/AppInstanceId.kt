/*
 * Wraps an app instance identifier string; equality, hash and text form all use only that string,
 * and Jackson serializes it as the bare string and rebuilds it through create.
 */
package app.device.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

import java.util.UUID

/**
 * Model class used to identify app instances
 */
class AppInstanceId(@JsonValue val value: String) {

    companion object Factory {
        @JsonCreator
        @JvmStatic
        fun create(value: String): AppInstanceId {
            return AppInstanceId(value)
        }
    }

    /**
     * Generates a new random value prefixed with APP:.
     */
    constructor(): this("APP:${UUID.randomUUID()}")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInstanceId) return false
        return value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

}
