/*
 * Holds one shared constant: the permission node string named for admin access.
 */
package cat.emir.echoteams

object Constants {
    const val ADMIN_PERMISSION = "echoteams.admin"
}
