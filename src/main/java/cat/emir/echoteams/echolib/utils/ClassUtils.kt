/*
 * Scans one package, through the plugin's class loader, with ClassGraph and passes every class
 * that meets the condition to the callback.
 */
package cat.emir.echoteams.echolib.utils

import cat.emir.echoteams.echolib.EchoPlugin

import io.github.classgraph.ClassGraph
import io.github.classgraph.ClassInfo

class ClassUtils {

    companion object {

        fun findClasses(plugin: EchoPlugin, pkg: String, condition: (ClassInfo) -> Boolean, function: (ClassInfo) -> Unit) {
            ClassGraph()
                .acceptPackages(pkg)
                .addClassLoader(plugin.javaClass.classLoader)
                .enableClassInfo().scan().use {
                    it.allClasses.forEach { classInfo ->
                        if (condition(classInfo)) {
                            function(classInfo)
                        }
                    }
                }
        }

    }

}
