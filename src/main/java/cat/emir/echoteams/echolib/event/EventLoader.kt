/*
 * Passes ClassUtils.findClasses a filter for EchoEvent subclasses and a callback that builds each
 * match with the plugin and registers it with Bukkit's plugin manager.
 */
package cat.emir.echoteams.echolib.event

import cat.emir.echoteams.echolib.EchoPlugin
import cat.emir.echoteams.echolib.utils.ClassUtils
import io.github.classgraph.ClassInfo
import org.bukkit.Bukkit

class EventLoader {
    
    companion object {
        
        fun registerEvents(plugin: EchoPlugin, pkg: String) {
            ClassUtils.findClasses(plugin, pkg, { info: ClassInfo ->
                info.extendsSuperclass(EchoEvent::class.java)
            }, { info: ClassInfo ->
                val constructor = info.loadClass().constructors[0]
                // The first public constructor gets the plugin as its only argument.
                val event = constructor.newInstance(plugin) as EchoEvent
                
                Bukkit.getPluginManager().registerEvents(event, plugin)
            })
        }
    }
}
