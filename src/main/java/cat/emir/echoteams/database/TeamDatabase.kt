/*
 * Keeps an in-memory map of teams keyed by id and mirrors it to a SQL table that holds one row per
 * team. load creates the table if it is absent and then reads every row into Team objects, so it
 * must run before anything relies on teams. insertTeam and deleteTeam change the map at once on
 * the calling thread, while each database write is queued as an asynchronous scheduler task. The
 * update methods write only their column and leave the in-memory Team to the caller. Admins,
 * members and allies are stored as JSON string arrays, with allies kept as team ids and relinked
 * to Team objects after loading.
 */
package cat.emir.echoteams.database

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.database.FileDatabase
import cat.emir.echoteams.teams.Team
import com.google.gson.Gson
import io.leangen.geantyref.TypeToken
import net.kyori.adventure.text.format.TextColor
import java.sql.PreparedStatement
import java.time.Instant
import java.util.UUID

class TeamDatabase(val plugin: EchoTeams) : FileDatabase(plugin, "database") {

    private val gson = Gson()
    /**
     * Only loadAllTeams, insertTeam and deleteTeam add or remove entries here.
     */
    private val internalTeams = mutableMapOf<String, Team>()

    /**
     * Each read builds a fresh copy, so callers cannot add or remove teams through it, though the
     * Team objects inside are the same instances.
     */
    val teams: Map<String, Team>
        get() = internalTeams.toMap()

    // ===========================================
    // SQL Statements
    // ===========================================

    private val CREATE_TABLE = """
        CREATE TABLE IF NOT EXISTS teams (
            id VARCHAR(36) PRIMARY KEY,
            name VARCHAR(64) NOT NULL,
            owner VARCHAR(36) NOT NULL,
            admins TEXT NOT NULL,
            members TEXT NOT NULL,
            level INTEGER NOT NULL,
            xp BIGINT NOT NULL,
            tag VARCHAR(64) NOT NULL,
            tag_color VARCHAR(16) NOT NULL,
            tag_style VARCHAR(32) NOT NULL,
            tag_enabled BOOLEAN NOT NULL,
            max_members INTEGER NOT NULL,
            pvp_enabled BOOLEAN NOT NULL,
            allies TEXT NOT NULL,
            created_at BIGINT NOT NULL
        );
    """.trimIndent()

    /**
     * The fifteen placeholders are bound by insertTeam in the same order as this column list.
     */
    private val INSERT_TEAM = """
        INSERT INTO teams (
            id, name, owner, admins, members, level, xp, tag, tag_color, 
            tag_style, tag_enabled, max_members, pvp_enabled, allies, created_at
        ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimIndent()

    private val DELETE_TEAM = "DELETE FROM teams WHERE id = ?"

    /**
     * Every UPDATE_ statement takes the new value as parameter 1 and the team id as parameter 2,
     * which executeUpdateAsync depends on.
     */
    private val UPDATE_NAME = "UPDATE teams SET name = ? WHERE id = ?"
    private val UPDATE_OWNER = "UPDATE teams SET owner = ? WHERE id = ?"
    private val UPDATE_LEVEL = "UPDATE teams SET level = ? WHERE id = ?"
    private val UPDATE_XP = "UPDATE teams SET xp = ? WHERE id = ?"

    private val UPDATE_TAG = "UPDATE teams SET tag = ? WHERE id = ?"
    private val UPDATE_TAG_COLOR = "UPDATE teams SET tag_color = ? WHERE id = ?"
    private val UPDATE_TAG_STYLE = "UPDATE teams SET tag_style = ? WHERE id = ?"
    private val UPDATE_TAG_ENABLED = "UPDATE teams SET tag_enabled = ? WHERE id = ?"

    private val UPDATE_MAX_MEMBERS = "UPDATE teams SET max_members = ? WHERE id = ?"
    private val UPDATE_PVP_ENABLED = "UPDATE teams SET pvp_enabled = ? WHERE id = ?"

    private val UPDATE_ADMINS = "UPDATE teams SET admins = ? WHERE id = ?"
    private val UPDATE_MEMBERS = "UPDATE teams SET members = ? WHERE id = ?"
    private val UPDATE_ALLIES = "UPDATE teams SET allies = ? WHERE id = ?"

    private val SELECT_ALL_TEAMS = "SELECT * FROM teams"

    // ===========================================
    // Database Lifecycle
    // ===========================================

    override fun load() {
        // The table has to exist before the select in loadAllTeams can run.
        createTable()
        loadAllTeams()
    }

    private fun createTable() = connection.use { connection ->
        connection.prepareStatement(CREATE_TABLE).execute()
    }

    private fun loadAllTeams() {
        // Ally ids are set aside per team id because a row may name a team whose row comes later
        // in the result set.
        val alliesData = mutableMapOf<String, List<String>>()

        // Gson needs the full generic type to decode a JSON array into List<String>.
        val type = object : TypeToken<List<String>>() {}.type

        connection.use { conn ->
            conn.prepareStatement(SELECT_ALL_TEAMS).use { stmt ->
                val rs = stmt.executeQuery()
                while (rs.next()) {
                    val id = rs.getString("id")
                    val name = rs.getString("name")
                    val owner = UUID.fromString(rs.getString("owner"))
                    val level = rs.getInt("level")
                    val xp = rs.getLong("xp")
                    val tag = rs.getString("tag")
                    val tagEnabled = rs.getBoolean("tag_enabled")
                    val maxMembers = rs.getInt("max_members")
                    val pvpEnabled = rs.getBoolean("pvp_enabled")

                    // tag_color is read as two hex colors separated by a semicolon, and each part
                    // that fromHexString cannot parse falls back to a fixed color.
                    val colorParts = rs.getString("tag_color").split(";")
                    val tagColor = Team.TagColor(
                        TextColor.fromHexString(colorParts[0]) ?: TextColor.color(0xFFD59D),
                        TextColor.fromHexString(colorParts[1]) ?: TextColor.color(0xF4A261)
                    )

                    // An unknown style key falls back to ROUND.
                    val tagStyle = Team.TagStyle.fromKey(rs.getString("tag_style")) ?: Team.TagStyle.ROUND
                    val createdAt = Instant.ofEpochMilli(rs.getLong("created_at"))

                    // A column holding JSON null decodes to null and becomes an empty list; every
                    // entry must be a valid UUID string or fromString throws.
                    val admins = (gson.fromJson<List<String>>(rs.getString("admins"), type) ?: emptyList())
                        .map { UUID.fromString(it) }
                        .toMutableSet()
                    val members = (gson.fromJson<List<String>>(rs.getString("members"), type) ?: emptyList())
                        .map { UUID.fromString(it) }
                        .toMutableSet()

                    val allies = gson.fromJson<List<String>>(rs.getString("allies"), type) ?: emptyList()
                    alliesData[id] = allies

                    // Allies start empty here and are filled in once all rows are read.
                    internalTeams[id] = Team(
                        id, name, owner, admins, members,
                        level, xp, tag, tagColor, tagStyle, tagEnabled, maxMembers,
                        pvpEnabled, mutableSetOf(), createdAt
                    )
                }

            }
        }

        // Allies are linked only after every team is loaded, since they reference each other
        alliesData.forEach { (teamId, allyIds) ->
            val team = internalTeams[teamId] ?: return@forEach
            // Ally ids with no loaded team are skipped, so a row listing ids a and b where only a
            // was loaded ends up with one ally.
            allyIds.forEach { allyId ->
                val ally = internalTeams[allyId] ?: return@forEach
                team.allies.add(ally)
            }
        }

        plugin.logger.info("Loaded ${internalTeams.size} teams.")
    }

    // ===========================================
    // Core Team Operations
    // ===========================================

    fun insertTeam(team: Team) {
        // The map is updated first, so the team is visible to callers before its row is written.
        internalTeams[team.id] = team

        // The three collections are encoded now on the calling thread, so the row gets their
        // contents as of this call, while the scalar fields are read when the task runs.
        val admins = gson.toJson(team.admins.map { it.toString() })
        val members = gson.toJson(team.members.map { it.toString() })
        val allies = gson.toJson(team.allies.map { it.id })

        plugin.server.scheduler.runTaskAsynchronously(plugin, Runnable {
            dataSource.connection.use { connection ->
                connection.prepareStatement(INSERT_TEAM).use { statement ->
                    statement.setString(1, team.id)
                    statement.setString(2, team.name)
                    statement.setString(3, team.owner.toString())
                    statement.setString(4, admins)
                    statement.setString(5, members)
                    statement.setInt(6, team.level)
                    statement.setLong(7, team.xp)
                    statement.setString(8, team.tag)
                    // The same toString form is stored by updateTagColor and split on a semicolon
                    // by loadAllTeams.
                    statement.setString(9, team.tagColor.toString())
                    statement.setString(10, team.tagStyle.key)
                    statement.setBoolean(11, team.tagEnabled)
                    statement.setInt(12, team.maxMembers)
                    statement.setBoolean(13, team.pvpEnabled)
                    statement.setString(14, allies)
                    statement.setLong(15, team.createdAt.toEpochMilli())
                    statement.executeUpdate()
                }
            }
        })
    }

    fun deleteTeam(teamId: String) {
        // An unknown id returns without touching any ally or the database.
        val team = internalTeams.remove(teamId) ?: return

        // Each ally drops its back-reference, and only allies that actually listed this team get
        // their allies column rewritten.
        for (allyTeam in team.allies) {
            if (allyTeam.allies.remove(team)) {
                updateAllies(allyTeam)
            }
        }

        plugin.server.scheduler.runTaskAsynchronously(plugin, Runnable {
            dataSource.connection.use { connection ->
                connection.prepareStatement(DELETE_TEAM).use { statement ->
                    statement.setString(1, teamId)
                    statement.executeUpdate()
                }
            }
        })
    }

    // ===========================================
    // Team Property Updates
    // ===========================================

    private fun executeUpdateAsync(sql: String, teamId: String, bindValues: (PreparedStatement) -> Unit) {
        // The statement runs inside a scheduler task, so the call returns before the row changes
        // and any SQL error is thrown in that task, not to the caller.
        plugin.server.scheduler.runTaskAsynchronously(plugin, Runnable {
            connection.use { conn ->
                conn.prepareStatement(sql).use { stmt ->
                    bindValues(stmt)
                    // The binder sets parameter 1, and the team id always fills parameter 2.
                    stmt.setString(2, teamId)
                    stmt.executeUpdate()
                }
            }
        })
    }

    /**
     * Each of these single-column updaters writes only the database row; none of them changes the
     * Team passed in.
     */
    fun updateName(team: Team, newName: String) =
        executeUpdateAsync(UPDATE_NAME, team.id) { it.setString(1, newName) }

    fun updateOwner(team: Team, newOwner: UUID) =
        executeUpdateAsync(UPDATE_OWNER, team.id) { it.setString(1, newOwner.toString()) }

    fun updateLevel(team: Team, level: Int) =
        executeUpdateAsync(UPDATE_LEVEL, team.id) { it.setInt(1, level) }

    fun updateXP(team: Team, xp: Long) =
        executeUpdateAsync(UPDATE_XP, team.id) { it.setLong(1, xp) }

    fun updateTag(team: Team, newTag: String) =
        executeUpdateAsync(UPDATE_TAG, team.id) { it.setString(1, newTag) }

    fun updateTagEnabled(team: Team, isEnabled: Boolean) =
        executeUpdateAsync(UPDATE_TAG_ENABLED, team.id) { it.setBoolean(1, isEnabled) }

    fun updateMaxMembers(team: Team, newMax: Int) =
        executeUpdateAsync(UPDATE_MAX_MEMBERS, team.id) { it.setInt(1, newMax) }

    fun updatePvpEnabled(team: Team, isEnabled: Boolean) =
        executeUpdateAsync(UPDATE_PVP_ENABLED, team.id) { it.setBoolean(1, isEnabled) }

    fun updateTagColor(team: Team, newColor: Team.TagColor) =
        executeUpdateAsync(UPDATE_TAG_COLOR, team.id) { it.setString(1, newColor.toString()) }

    fun updateTagStyle(team: Team, newStyle: Team.TagStyle) =
        executeUpdateAsync(UPDATE_TAG_STYLE, team.id) { it.setString(1, newStyle.key) }

    // ===========================================
    // Member and Role Management
    // ===========================================

    fun updateAdmins(team: Team) {
        // The whole admins set is re-encoded, so team.admins must already hold the new state.
        val json = gson.toJson(team.admins.map { it.toString() })
        executeUpdateAsync(UPDATE_ADMINS, team.id) { it.setString(1, json) }
    }

    fun updateMembers(team: Team) {
        // Like updateAdmins, this rewrites the full member list from team.members.
        val json = gson.toJson(team.members.map { it.toString() })
        executeUpdateAsync(UPDATE_MEMBERS, team.id) { it.setString(1, json) }
    }

    // ===========================================
    // Ally Management
    // ===========================================

    fun updateAllies(team: Team) {
        // Allies are saved as ids rather than objects, matching how loadAllTeams relinks them
        // after every team is loaded.
        val alliedIds = team.allies.map { it.id }
        val json = gson.toJson(alliedIds)
        executeUpdateAsync(UPDATE_ALLIES, team.id) { it.setString(1, json) }
    }
}
