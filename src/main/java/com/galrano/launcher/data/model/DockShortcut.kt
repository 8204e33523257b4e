/*
 * Models a dock entry as an installed app, a built-in tool or a system action. Each one turns into
 * a "type:value" storage key, and parse turns such a key back into a shortcut.
 */
package com.galrano.launcher.data.model

sealed interface DockShortcut {
    val storageKey: String

    data class App(val packageName: String) : DockShortcut {
        override val storageKey: String
            get() = "app:$packageName"
    }

    data class Tool(val tool: DockTool) : DockShortcut {
        override val storageKey: String
            get() = "tool:${tool.storageId}"
    }

    data class System(val action: DockSystemAction) : DockShortcut {
        override val storageKey: String
            get() = "sys:${action.storageId}"
    }

    companion object {
        val DEFAULTS: List<DockShortcut> = listOf(
            System(DockSystemAction.PHONE),
            System(DockSystemAction.MESSAGES),
            System(DockSystemAction.CAMERA),
            System(DockSystemAction.SETTINGS)
        )

        fun parse(raw: String?): DockShortcut? {
            if (raw.isNullOrBlank()) return null
            val separator = raw.indexOf(':')
            // Rejects a key with no colon, with an empty type or with an empty value. Only the
            // first colon splits the key, so "app:a:b" keeps "a:b" as the package name.
            if (separator <= 0 || separator == raw.lastIndex) return null
            val type = raw.substring(0, separator)
            val value = raw.substring(separator + 1)
            // An unknown type, or a tool or system id with no matching entry, gives null instead
            // of throwing.
            return when (type) {
                "app" -> App(value)
                "tool" -> DockTool.entries.firstOrNull { it.storageId == value }?.let(::Tool)
                "sys" -> DockSystemAction.entries.firstOrNull { it.storageId == value }?.let(::System)
                else -> null
            }
        }
    }
}
