package cat.emir.echoteams.echolib

import org.spongepowered.configurate.CommentedConfigurationNode
import org.spongepowered.configurate.yaml.YamlConfigurationLoader
import java.io.File

/**
 * A YAML file in the data folder, copied from the bundled default of the same name when missing.
 */
class PluginConfig(private val plugin: EchoPlugin, private val name: String) {

    /**
     * Set by load(); reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var rootNode: CommentedConfigurationNode private set

    /**
     * Reads the file again, so edits made in the data folder take effect.
     */
    fun load() {
        val file = File(plugin.dataFolder, name)
        if (!file.exists()) plugin.saveResource(name, false)
        rootNode = YamlConfigurationLoader.builder().path(file.toPath()).build().load()
    }
}
