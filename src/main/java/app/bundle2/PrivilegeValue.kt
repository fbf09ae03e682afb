/*
 * Wraps a Privilege name that matches no Privileges constant. The companion indexes the constants
 * by name for ValueLookup.
 */
package app.bundle2

import io.renbeza.client.Privilege
import io.renbeza.client.Privileges

class PrivilegeValue(name: String) : NamedValue(name), Privilege {
    companion object : ByNameIndex<Privilege> {
        override val byName: Map<String, Privileges> =
            Privileges.values().associateBy { it.name }
    }
}
