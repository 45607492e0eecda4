/*
 * Defines the team error type, its factory methods grouped by action, and a runner that turns a
 * thrown team error into a themed chat message for the sender. Game logic throws a TeamException
 * carrying a Reason, and command code wraps the call in handle. handle returns SUCCESS with the
 * call's result or, on a TeamException, sends the localized message and returns ERROR with no
 * data. The Reason name, lowercased, is the language key, so messages live in the lang file and
 * the exception text is only a fallback.
 */
package cat.emir.echoteams.teams

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.theme.ThemeManager

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver

import org.bukkit.command.CommandSender

/**
 * reason picks the language key, and message is the English fallback text used when no key is
 * found.
 */
class TeamException(val reason: Reason, message: String) : Exception(message) {

    companion object {

        /**
         * This overload has no placeholders, so the message gets only the theme resolver.
         */
        fun <T> handle(sender: CommandSender, function: () -> T): HandleResult<T> {
            // Only TeamException is caught; any other exception from function passes to the
            // caller.
            return try {
                HandleResult(HandleResult.Status.SUCCESS, function())
            } catch (error: TeamException) {
                // For Reason.INVITE_TEAM_FULL the key is errors.invite_team_full; if the lang has
                // no such entry, the exception's own text is sent, and the fatal line is sent only
                // if that text is null.
                val message = EchoTeams.instance.lang.getOrNull("errors.${error.reason.name.lowercase()}") ?: error.message
                ?: "<fatal>Missing message for error ${error.reason.name}.</fatal>"

                val tagResolverList = mutableListOf(ThemeManager.instance.createTagResolver())

                sender.sendRichMessage(message, TagResolver.resolver(tagResolverList))
                HandleResult(HandleResult.Status.ERROR, null)
            }
        }

        /**
         * Works like the overload above, but each pair becomes a placeholder named by its first
         * value and filled with its second.
         */
        fun <T> handle(sender: CommandSender, data: List<Pair<String, String>>, function: () -> T): HandleResult<T> {
            return try {
                HandleResult(HandleResult.Status.SUCCESS, function())
            } catch (error: TeamException) {
                val message = EchoTeams.instance.lang.getOrNull("errors.${error.reason.name.lowercase()}") ?: error.message
                ?: "<fatal>Missing message for error ${error.reason.name}.</fatal>"

                val tagResolverList = mutableListOf(ThemeManager.instance.createTagResolver())
                // The placeholders are unparsed, so values such as player or team names are
                // inserted as plain text and any tags in them are not rendered.
                data.forEach { pair -> tagResolverList.add(Placeholder.unparsed(pair.first, pair.second)) }

                sender.sendRichMessage(message, TagResolver.resolver(tagResolverList))
                HandleResult(HandleResult.Status.ERROR, null)
            }
        }

        /**
         * Each factory fixes a Reason and its fallback text, and callers throw the returned
         * exception.
         */
        fun notInTeam(): TeamException {
            return TeamException(Reason.NOT_IN_TEAM, "target is not a part of this team")
        }

        fun alreadyInATeam(): TeamException {
            return TeamException(Reason.ALREADY_IN_A_TEAM, "target is already in a team")
        }

        fun cannotExecuteOnOwner(): TeamException {
            return TeamException(Reason.CANNOT_EXECUTE_ON_OWNER, "cannot execute this action on target as they are the owner of this team")
        }

        fun cannotExecuteOnAdmin(): TeamException {
            return TeamException(Reason.CANNOT_EXECUTE_ON_ADMIN, "cannot execute this action on target as they are an admin of this team")
        }

        fun cannotExecuteOnMember(): TeamException {
            return TeamException(Reason.CANNOT_EXECUTE_ON_MEMBER, "cannot execute this action on target as they are a member of this team")
        }

        fun cannotExecuteOnAdminAsAdmin(): TeamException {
            return TeamException(Reason.CANNOT_EXECUTE_ON_ADMIN_AS_ADMIN, "cannot execute this action on target as they are also an admin")
        }

        fun requiresOwner(): TeamException {
            return TeamException(Reason.REQUIRES_OWNER, "this action requires the owner of this team")
        }

        fun requiresAdminOrOwner(): TeamException {
            return TeamException(Reason.REQUIRES_ADMIN_OR_OWNER, "this action requires the owner or an admin of this team")
        }

        fun nameAlreadyExists(): TeamException {
            return TeamException(Reason.NAME_ALREADY_EXISTS, "a team with this name already exists")
        }

    }

    /**
     * data holds the function's result on SUCCESS and is null on ERROR; it can also be null on
     * SUCCESS when T is nullable.
     */
    class HandleResult<T>(val status: Status, val data: T?) {
        fun isSuccessful(): Boolean {
            return status == Status.SUCCESS
        }

        val isError: Boolean
            get() = status == Status.ERROR

        enum class Status {
            SUCCESS, ERROR
        }
    }

    /**
     * Renaming a constant changes the language key errors.<name> that it reads, so the lang
     * entries must be renamed with it.
     */
    enum class Reason {
        NOT_IN_TEAM,
        ALREADY_IN_A_TEAM,
        CANNOT_EXECUTE_ON_OWNER,
        CANNOT_EXECUTE_ON_ADMIN,
        CANNOT_EXECUTE_ON_MEMBER,
        CANNOT_EXECUTE_ON_ADMIN_AS_ADMIN,
        REQUIRES_OWNER,
        REQUIRES_ADMIN_OR_OWNER,
        NAME_ALREADY_EXISTS,
        CREATE_TOO_SHORT,
        CREATE_TOO_LONG,
        CREATE_INVALID_CHARACTERS,
        LEAVE_CANNOT_OWNER,
        INVITE_ALREADY_INVITED,
        INVITE_NOT_INVITED,
        INVITE_TEAM_FULL,
        ALLY_ALREADY_ALLIED,
        ALLY_ALREADY_REQUESTED,
        ALLY_NOT_ALLIED,
        ALLY_CANNOT_SELF
    }

    /**
     * Factories for errors raised by checks on a new team's name.
     */
    class Create {
        companion object {
            fun tooShort(): TeamException {
                return TeamException(Reason.CREATE_TOO_SHORT, "team name too short")
            }

            fun tooLong(): TeamException {
                return TeamException(Reason.CREATE_TOO_LONG, "team name too long")
            }

            fun invalidCharacters(): TeamException {
                return TeamException(Reason.CREATE_INVALID_CHARACTERS, "team name contains invalid characters")
            }
        }
    }

    /**
     * Holds the one error raised when an owner tries to leave.
     */
    class Leave {
        companion object {
            fun cannotLeaveAsOwner(): TeamException {
                return TeamException(Reason.LEAVE_CANNOT_OWNER, "owner of the team cannot leave the team")
            }
        }
    }

    class Invite {
        companion object {
            fun alreadyInvited(): TeamException {
                return TeamException(Reason.INVITE_ALREADY_INVITED, "target is already invited")
            }

            fun notInvited(): TeamException {
                return TeamException(Reason.INVITE_NOT_INVITED, "target is not invited")
            }

            fun teamFull(): TeamException {
                return TeamException(Reason.INVITE_TEAM_FULL, "target team is full")
            }
        }
    }

    /**
     * Ally factories cover repeated requests, existing or missing alliances, and a team targeting
     * itself.
     */
    class Ally {
        companion object {
            fun alreadyAllied(): TeamException {
                return TeamException(Reason.ALLY_ALREADY_ALLIED, "targets are already allied")
            }

            fun alreadyRequested(): TeamException {
                return TeamException(Reason.ALLY_ALREADY_REQUESTED, "already sent ally request to target")
            }

            fun notAllied(): TeamException {
                return TeamException(Reason.ALLY_NOT_ALLIED, "targets are not allied")
            }

            fun cannotAllySelf(): TeamException {
                return TeamException(Reason.ALLY_CANNOT_SELF, "targets cannot be same")
            }
        }
    }

}
