/*
 * Base for H2 file databases in the plugin's data folder, pooled through Hikari; subclasses supply
 * load.
 */
package cat.emir.echoteams.echolib.database

import cat.emir.echoteams.echolib.EchoPlugin
import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import java.nio.file.Path
import java.sql.Connection

abstract class FileDatabase(plugin: EchoPlugin, name: String) {
    
    val file: Path = plugin.dataFolder.toPath().resolve(name)
    
    val dataSource = HikariConfig().apply {
        driverClassName = "org.h2.Driver"
        jdbcUrl = "jdbc:h2:./$file"
        maximumPoolSize = 10
    }.let { HikariDataSource(it) }
    
    /**
     * Each access borrows a pooled connection, which the caller must close.
     */
    val connection: Connection get() = dataSource.connection
    
    abstract fun load()
}
